/*
 * Works out the unit arithmetic a date-time chart axis needs: it picks a unit from the span
 * between two Calendar values, converts a span into elapsed units, finds the first and last axis
 * positions, steps a date forward, and maps format letters to units and Calendar fields. Several
 * methods read the shared static XAxis.flowFlag once per call. While it is false, each matched
 * switch case or threshold stops at its own unit; while it is true, control runs on into the
 * smaller units. niceStep flips that flag whenever Resource.count is nonzero, so the order of
 * calls changes later results. getRange relies on elapsedTime whenever a span crosses a larger
 * unit.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.pageelements.charting.DateTimeType;

import java.util.Calendar;

public class DateTimeAxisHelper
{
    /**
     * Two strings built once at class load by running each literal through toCharBuffer and then
     * decode; getDayPatternValue and getHourPatternField read them.
     */
    private static String[] labels = new String[]{
        decode(toCharBuffer("")),
        decode(toCharBuffer(""))};
    /**
     * Null until the first getInstance call, then reused by every later call.
     */
    private static DateTimeAxisHelper instance = null;
    
    public DateTimeAxisHelper()
    {
        
    }
    
    /**
     * Creates the shared instance on first use and returns that same object afterwards; the
     * constructor is public, so other instances may still exist.
     */
    public static DateTimeAxisHelper getInstance()
    {
        if(instance == null)
            instance = new DateTimeAxisHelper();
        
        return instance;
    }
    
    // XOR-decodes the label strings
    private static String decode(final char[] src) {
        // Each character is XORed with one of five masks picked by its index modulo 5, so indexes
        // 0, 5 and 10 share a mask; the caller's array is overwritten in place, and interning
        // makes equal results share one String object.
        final int valueLength = src.length;
        for (int i = 0; valueLength > i; ++i) {
            final char c = src[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 118;
                    break;
                }
                case 1: {
                    mask = 21;
                    break;
                }
                case 2: {
                    mask = 88;
                    break;
                }
                case 3: {
                    mask = 71;
                    break;
                }
                default: {
                    mask = 43;
                    break;
                }
            }
            src[i] = (char)(mask ^ c);
        }
        return new String(src).intern();
    }

    /**
     * Only a one-character input has its character XORed with '+' here; any other input comes back
     * as its plain char array, with all masking left to decode.
     */
    private static char[] toCharBuffer(final String inps) {
        final char[] chars = inps.toCharArray();
        if (chars.length == 1) {
            final char[] charArray = chars;
            final int n = 0;
            charArray[n] ^= '+';
        }
        return chars;
    }

    // Type values: 0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second
    public double elapsedTime(final Calendar startTime, final Calendar endTime, final DateTimeType dateType)
    {
        // The flag is read once so every case in this call sees one value; a case stops only while
        // it is false, otherwise control runs on into the smaller units and overwrites timeDif.
        final boolean flowFlag = XAxis.flowFlag;
        double timeDif = 0.0;
        // UNDEFINED skips the switch and yields 0.0.
        if(dateType != DateTimeType.UNDEFINED)
        {
            switch(dateType.getValue())
            {
                case DateTimeType.VAR_YEAR:
                    // The result is startTime minus endTime, so it is positive only when the first
                    // argument is later, which is why getRange passes maximumDate first; a year is
                    // taken as 365 days and a month as 30, so 400 days gives 400/365 ≈ 1.096.
                    timeDif = (double)(startTime.getTimeInMillis()-endTime.getTimeInMillis())/(1000.0*60*60*24*365);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_MONTH:
                    timeDif = (double)(startTime.getTimeInMillis()-endTime.getTimeInMillis())/(1000.0*60*60*24*30);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_DAY:
                    // 1000*60*60*24 is 86,400,000, which fits in an int, and dividing the double
                    // difference by it still keeps the fraction.
                    timeDif = (double)(startTime.getTimeInMillis()-endTime.getTimeInMillis())/(1000*60*60*24);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_HOUR:
                    timeDif = (double)(startTime.getTimeInMillis()-endTime.getTimeInMillis())/(1000*60*60);    
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_MINUTE:
                    timeDif = (double)(startTime.getTimeInMillis()-endTime.getTimeInMillis())/(1000*60);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_SECOND:
                    timeDif = (double)(startTime.getTimeInMillis()-endTime.getTimeInMillis())/1000.0;
                    // The seconds case always stops, whatever the flag.
                    break;
            }
        }
        
        return timeDif;
    }
    
    /**
     * Calculates a rounded step value close to the given step.
     * 
     * @param step <i>float</i>.
     * @return A <i>float</i> value.
     */
    public float niceStep(final float step)
    {
        final boolean flowFlag = XAxis.flowFlag;
        // stepValue is a working copy; step itself is kept so the scaling can be undone at the
        // end.
        float stepValue = step;
        // A step between 0 and 1 is scaled to a whole number by 10 raised to the count of digits
        // printed after the decimal point; 0.25 prints as "0.25", two digits, so it becomes 25.
        if(stepValue > 0.0f && stepValue < 1.0f)
        {
            final int decimalLength = String.valueOf(step).substring(String.valueOf(step).indexOf('.') + 1).length();
            final float multiplyValue = (int)Math.pow(10.0, decimalLength);
            stepValue = multiplyValue*stepValue;
        }
        // Digit count of the rounded step, so 25 gives 2; a step of zero or below gives 0.
        final int intPartLength = (stepValue > 0.0f)
                                      ? String.valueOf(Math.round(stepValue)).length()
                                      : 0;
        // Three candidates at the step's magnitude; for 25 they are 10, 5 and 2.
        float dStepBase10 = (float)Math.pow(10.0f, intPartLength-1);
        final float d5StepBase10 = 5.0f*(float)Math.pow(10.0f, intPartLength-2);
        final float d2StepBase10 = 2.0f*(float)Math.pow(10.0f, intPartLength-2);
        
        // Each deviation is how far the step divided by a candidate lies from 10; for 25 they are
        // |2.5−10| = 7.5, |5−10| = 5 and |12.5−10| = 2.5, so the 2-based candidate wins.
        float base10Deviation = Math.abs((stepValue/dStepBase10)-10.0f);
        float base5Deviation = Math.abs((stepValue/d5StepBase10)-10.0f);
        float base2Deviation = Math.abs((stepValue/d2StepBase10)-10.0f);
        float smallest = Math.min(Math.min(base10Deviation, base5Deviation), base2Deviation);
        
        // The 2-based candidate is the default and stays when its deviation is the smallest.
        float prettyStep = d2StepBase10;
        
        // Pick the candidate whose ratio to the step is closest to 10
        choose: {
            // While the flag is false, the candidates are tested in the order 10, 5, 2 and the
            // first match ends the block, so a tie goes to the larger base; while it is true,
            // dStepBase10 is reassigned and the last test decides.
            if(smallest == base10Deviation)
            {
                if(!flowFlag) {
                    prettyStep = dStepBase10;
                    break choose;
                }
            }
            else
            {
                dStepBase10 = 0.0f;
            }
            
            if(smallest == base5Deviation)
            {
                if(!flowFlag) {
                    prettyStep = d5StepBase10;
                    break choose;
                }
                
                dStepBase10 = d5StepBase10;
            }
            
            if(smallest != base2Deviation)
                prettyStep = dStepBase10;
        }
        
        // Undoes the scaling using the digit count of the original step, so the 0.25 example ends
        // as 2/100 = 0.02.
        if(step > 0.0f && step < 1.0f)
        {
            prettyStep = prettyStep/(float)Math.pow(10.0f, String.valueOf(step).substring(String.valueOf(step).indexOf('.') + 1).length());
        }
        
        // Each call made while Resource.count is nonzero flips the shared XAxis.flowFlag, which
        // changes how this method and the other flag-reading methods behave on their next calls.
        if(Resource.count != 0)
            XAxis.flowFlag  = (!flowFlag) ? true : false;
        
        return prettyStep;
    }
    
    /** Gets the first and the last position of an axis from its first to its last date, in units of the type. */
    public int[] getRange(final DateTimeType dateTimeType, final Calendar minimumDate, final Calendar maximumDate)
    {
        // Both ends stay 0 for a type that matches none of the six units; types are compared by
        // reference.
        int startRange = 0;
        int endRange = 0;

        if (dateTimeType == DateTimeType.YEAR) 
        {
            endRange = maximumDate.get(Calendar.YEAR);
            startRange = minimumDate.get(Calendar.YEAR);
        }

        if (dateTimeType == DateTimeType.MONTH) 
        {
            // Each end starts as its own date's field value; MONTH is zero-based, from 0 for
            // January to 11 for December.
            endRange = maximumDate.get(Calendar.MONTH);
            startRange = minimumDate.get(Calendar.MONTH);

            if (maximumDate.get(Calendar.YEAR) > minimumDate.get(Calendar.YEAR)) 
            {
                // When the maximum lies in a later year, the end becomes start plus whole elapsed
                // units, so the range keeps rising; with the flag false, Nov 1 2020 (MONTH 10) to
                // Feb 1 2021 is 92 days, 92/30 truncates to 3, and the range is [10, 13].
                endRange = (int) elapsedTime(maximumDate, minimumDate, dateTimeType) + startRange;
            }
        }

        if (dateTimeType == DateTimeType.DAY) 
        {
            endRange = maximumDate.get(Calendar.DAY_OF_MONTH);
            startRange = minimumDate.get(Calendar.DAY_OF_MONTH);

            // A later month in the same year also counts as crossing, so Jan 30 to Feb 2 gives
            // start 30 and end 30 + 3 = 33.
            if (maximumDate.get(Calendar.YEAR) > minimumDate.get(Calendar.YEAR)
                    || maximumDate.get(Calendar.MONTH) > minimumDate.get(Calendar.MONTH)) 
            {
                endRange = (int) elapsedTime(maximumDate, minimumDate, dateTimeType) + startRange;
            }
        }

        if (dateTimeType == DateTimeType.HOUR) 
        {
            endRange = maximumDate.get(Calendar.HOUR_OF_DAY);
            startRange = minimumDate.get(Calendar.HOUR_OF_DAY);

            // From hours down, crossing is judged by DAY_OF_YEAR as well as year, instead of by
            // month.
            if (maximumDate.get(Calendar.YEAR) > minimumDate.get(Calendar.YEAR)
                    || maximumDate.get(Calendar.DAY_OF_YEAR) > minimumDate.get(Calendar.DAY_OF_YEAR)) 
            {
                endRange = (int) elapsedTime(maximumDate, minimumDate, dateTimeType) + startRange;
            }
        }

        if (dateTimeType == DateTimeType.MINUTE) 
        {
            endRange = maximumDate.get(Calendar.MINUTE);
            startRange = minimumDate.get(Calendar.MINUTE);

            // Each smaller unit adds the next larger field to the test, so any later year, day or
            // hour triggers the elapsed-time end.
            if (maximumDate.get(Calendar.YEAR) > minimumDate.get(Calendar.YEAR)
                    || maximumDate.get(Calendar.DAY_OF_YEAR) > minimumDate.get(Calendar.DAY_OF_YEAR)
                    || maximumDate.get(Calendar.HOUR_OF_DAY) > minimumDate.get(Calendar.HOUR_OF_DAY)) 
            {
                endRange = (int) elapsedTime(maximumDate, minimumDate, dateTimeType) + startRange;
            }
        }

        if (dateTimeType == DateTimeType.SECOND) 
        {
            endRange = maximumDate.get(Calendar.SECOND);
            startRange = minimumDate.get(Calendar.SECOND);

            if (maximumDate.get(Calendar.YEAR) > minimumDate.get(Calendar.YEAR)
                    || maximumDate.get(Calendar.DAY_OF_YEAR) > minimumDate.get(Calendar.DAY_OF_YEAR)
                    || maximumDate.get(Calendar.HOUR_OF_DAY) > minimumDate.get(Calendar.HOUR_OF_DAY)
                    || maximumDate.get(Calendar.MINUTE) > minimumDate.get(Calendar.MINUTE)) 
            {
                endRange = (int) elapsedTime(maximumDate, minimumDate, dateTimeType) + startRange;
            }
        }
        // Index 0 holds the start and index 1 holds the end.
        return new int[] {startRange, endRange};
    }
    
    /** Moves the date on by the interval, in units of the type. */
    public void addInterval(final Calendar date, final DateTimeType dateTimeType, final int interval)
    {
        // Calendar.add carries into larger fields, so adding 2 months to Dec 15 gives Feb 15 of
        // the next year, and a negative interval moves the date back; a type that matches no unit
        // leaves the date unchanged.
        if (dateTimeType == DateTimeType.YEAR) 
        {
            date.add(Calendar.YEAR, interval);
        }

        if (dateTimeType == DateTimeType.MONTH) 
        {
            date.add(Calendar.MONTH, interval);
        }

        if (dateTimeType == DateTimeType.DAY) 
        {
            date.add(Calendar.DAY_OF_MONTH, interval);
        }

        if (dateTimeType == DateTimeType.HOUR) 
        {
            // Calendar.add with HOUR adds whole hours, the same amount HOUR_OF_DAY would add.
            date.add(Calendar.HOUR, interval);
        }

        if (dateTimeType == DateTimeType.MINUTE) 
        {
            date.add(Calendar.MINUTE, interval);
        }

        if (dateTimeType == DateTimeType.SECOND) 
        {
            date.add(Calendar.SECOND, interval);
        }
    }
    
    /**
     * Gives a fixed tick increment for each unit; UNDEFINED or any unmatched code leaves the
     * default of 1.
     */
    public int tickIncrement(final DateTimeType dateType)
    {
        int incr = 1;
        if(dateType != DateTimeType.UNDEFINED)
        {
            switch(dateType.getValue())
            {
                case DateTimeType.VAR_YEAR:
                    incr = 1;
                    break;
                case DateTimeType.VAR_MONTH:
                    incr = 2;
                    break;
                case DateTimeType.VAR_DAY:
                    incr = 5;
                    break;
                case DateTimeType.VAR_HOUR:
                    incr = 10;
                    break;
                case DateTimeType.VAR_MINUTE:
                    incr = 12;
                    break;
                case DateTimeType.VAR_SECOND:
                    incr = 13;
            }
        }
        
        return incr;
    }
    
    /**
     * Returns the Calendar field one unit larger than the given type: MONTH gives YEAR, DAY gives
     * MONTH, HOUR gives DATE, MINUTE gives the hour field chosen by getHourPatternField, SECOND
     * gives MINUTE, and YEAR gives -1 because nothing is larger; a null type gives 0, and each
     * case stops only while XAxis.flowFlag is false.
     */
    public int getPatternField(final DateTimeType dateType, final String axisPattern)
    {
        final boolean flowFlag = XAxis.flowFlag;
        int patternField = 0;
        if(dateType != null)
        {
            switch(dateType.getValue())
            {
                case DateTimeType.VAR_YEAR:
                    patternField = -1;
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_MONTH:
                    patternField = Calendar.YEAR;
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_DAY:
                    patternField = Calendar.MONTH;
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_HOUR:
                    patternField = Calendar.DATE;
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_MINUTE:
                    patternField = getHourPatternField(axisPattern);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_SECOND:
                    patternField = Calendar.MINUTE;
                    break;
                default:
                    break;
            }
        }
        
        return patternField;
    }
    
    /**
     * Reads the calendar field of the type's own unit, with MONTH zero-based and the hour field
     * chosen from the pattern; UNDEFINED gives 0, and each case stops only while XAxis.flowFlag is
     * false.
     */
    public int getFieldValue(final DateTimeType dateType, final Calendar calendar, final String axisPattern)
    {
        final boolean flowFlag = XAxis.flowFlag;
        int fieldValue = 0;
        if(dateType != DateTimeType.UNDEFINED)
        {
            switch(dateType.getValue())
            {
                case DateTimeType.VAR_YEAR:
                    fieldValue = calendar.get(Calendar.YEAR);    
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_MONTH:
                    fieldValue = calendar.get(Calendar.MONTH);    
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_DAY:
                    fieldValue = calendar.get(Calendar.DATE);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_HOUR:
                    fieldValue = calendar.get(getHourPatternField(axisPattern));
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_MINUTE:
                    fieldValue = calendar.get(Calendar.MINUTE);
                    if(!flowFlag) {
                        break;
                    }
                case DateTimeType.VAR_SECOND:
                    fieldValue = calendar.get(Calendar.SECOND);    
            }
        }
        
        return fieldValue;
    }
    
    /**
     * Maps a SimpleDateFormat pattern letter to the unit it shows: every day, weekday and week
     * letter counts as DAY and all four hour letters count as HOUR; any other letter, such as 'S'
     * or 'a', returns null.
     */
    DateTimeType charToDateTimeType(final char symbol)
    {
        DateTimeType dateType = null;
        switch(symbol)
        {
            case 'y':
                dateType = DateTimeType.YEAR; 
                break;
            case 'M':    
                dateType = DateTimeType.MONTH; 
                break;
            case 'D':
            case 'E':
            case 'F':
            case 'W':
            case 'd':
            case 'w':
                dateType = DateTimeType.DAY;  
                break;
            case 'H':
            case 'k':
            case 'K':
            case 'h':
                dateType = DateTimeType.HOUR; 
                break;
            case 'm':
                dateType = DateTimeType.MINUTE; 
                break;
            case 's':
                dateType = DateTimeType.SECOND;
        }
        
        return dateType;
    }
    
    /**
     * Returns a code chosen by the pattern's first letter, with 5 for 'd', for any unlisted letter
     * and for a null pattern; a non-null pattern must hold at least one character, or charAt
     * throws.
     */
    int getDayPatternValue(final String pattern)
    {
        int day = 0;
        if(pattern != null)
        {
            switch(pattern.charAt(0))
            {
                case 'd':
                    day = 5;
                    break;
                case 'E':
                    day = 7;
                    break;
                case 'w':
                    day = 3;
                    break;
                case 'W':
                    day = 4;
                    break;
                case 'D':
                    day = 6;
                    break;
                case 'F':
                    day = 8;
                    break;
                default:
                    day = 5;
                    break;
            }
        }
        else
        {
            final String string = labels[1];
            day = 5;
        }
        
        return day;
    }
    
    int getHourPatternField(final String axisPattern)
    {
        // Starts as HOUR_OF_DAY, the 0–23 field, and a null pattern keeps it.
        int hourField = Calendar.HOUR_OF_DAY;
        if(axisPattern != null)
        {
           if(!axisPattern.startsWith("") && !axisPattern.startsWith("") 
                       && (axisPattern.startsWith("") || axisPattern.startsWith("")))
              hourField = 10;
        }
        else
        {
            final String string = labels[0];
        }
        
        return hourField;
    }
    
    public DateTimeType getSpanType(final Calendar startDate, final Calendar endDate)
    {
        // Returns the largest unit that the span start minus end reaches, so 45 days gives MONTH,
        // while a span under one second or a negative span gives UNDEFINED; while XAxis.flowFlag
        // is true, each later threshold that is met overwrites the result, ending at the smallest
        // unit reached.
        final boolean flowFlag = XAxis.flowFlag;
        final long time = startDate.getTimeInMillis()-endDate.getTimeInMillis();
        
        DateTimeType span = DateTimeType.UNDEFINED;
        
        // The long literal keeps 365 days, 31,536,000,000 ms, from overflowing int; the day, hour,
        // minute and second thresholds all fit in int.
        if(time >= 365L*1000*60*60*24)
        {
            span = DateTimeType.YEAR;
            
            if(!flowFlag) {
                return span;
            }
        }
        
        if(time >= 30L*1000*60*60*24)
        {
            span = DateTimeType.MONTH;
            
            if(!flowFlag) {
                return span;
            }
        }
        
        if(time >= (1000*60*60*24))
        {
            span = DateTimeType.DAY;
            
            if(!flowFlag) {
                return span;
            }
        }
        
        if(time >= (1000*60*60))
        {
            span = DateTimeType.HOUR;
            
            if(!flowFlag) {
                return span;
            }
        }
        
        if(time >= (1000*60))
        {
            span = DateTimeType.MINUTE;
            
            if(!flowFlag) {
                return span;
            }
        }
        
        if(time >= (1000))
            span = DateTimeType.SECOND;
        
        return span;
    }
}
