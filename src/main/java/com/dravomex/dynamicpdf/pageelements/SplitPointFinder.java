/*
 * Collects one-dimensional extents as (start, end) pairs, shifted by offset, and chooses a
 * coordinate near desiredSplit at which to split them. Each add method stores its first extent for
 * findBestEnd, raises maxBeforeSplit from values below desiredSplit, feeds trackTopEnds, and sets
 * hasSplitInside when desiredSplit lies strictly inside the whole span. getSplitPoint combines
 * these running values, so every range must be added before it is called.
 */
package com.dravomex.dynamicpdf.pageelements;

public class SplitPointFinder
{

    private SplitRange ranges[];
    /**
     * Largest value below desiredSplit among range ends, range starts and cell-span middles; 0
     * until one is seen.
     */
    private float maxBeforeSplit;
    private float secondMaxEnd;
    private float maxEnd;
    private boolean hasSplitInside;
    private int rangeCount;
    /**
     * Smallest stored start, Float.MAX_VALUE until the first range arrives; findBestEnd measures
     * from it.
     */
    private float minStart;
    private float desiredSplit;
    private float offset;
    /**
     * Ranges starting within 2 units of minStart count as the first group in findBestEnd.
     */
    private static float tolerance = 2F;

    /**
     * Furthest end among ranges starting no later than minStart + tolerance. Example: ranges
     * (0,10), (1.5,14) and (5,30) give 14, since 5 is past the limit of 2.
     */
    private float findBestEnd()
    {
        float best = Float.MIN_VALUE;
        float limit = minStart + tolerance;
        int i = 0;
        if (TaggablePageElement.strictTagging || i < rangeCount)
        {
            do
            {
                if (ranges[i].start <= limit && ranges[i].end > best)
                {
                    best = ranges[i].end;
                }
                i++;
            } while (i < rangeCount);
        }
        return best;
    }

    private void updateMaxBeforeSplit(float value)
    {
        if (value > maxBeforeSplit)
        {
            maxBeforeSplit = value;
        }
    }

    private void storeRange(float start, float end)
    {
        if (start < minStart)
        {
            minStart = start;
        }
        // Doubles capacity when full; the array starts with 8 slots.
        if (rangeCount == ranges.length)
        {
            SplitRange splitrange[] = ranges;
            ranges = new SplitRange[rangeCount * 2];
            System.arraycopy(splitrange, 0, ranges, 0, splitrange.length);
        }
        ranges[rangeCount++] = new SplitRange(this, start, end);
    }

    /**
     * A range ending past maxEnd becomes the new maxEnd, and secondMaxEnd takes its start if it
     * begins after the old maxEnd, else the old maxEnd. Any other range only raises secondMaxEnd
     * to its start. Example: (0,10) then (12,20) leave secondMaxEnd at 12 and maxEnd at 20.
     */
    private void trackTopEnds(float start, float end)
    {
        boolean strict = TaggablePageElement.strictTagging;
        if (end > maxEnd)
        {
            if (start > maxEnd)
            {
                secondMaxEnd = start;
                maxEnd = end;
                if (!strict)
                {
                    return;
                }
            }
            secondMaxEnd = maxEnd;
            maxEnd = end;
            if (!strict)
            {
                return;
            }
        }
        if (start > secondMaxEnd)
        {
            secondMaxEnd = start;
        }
    }

    /**
     * With no ranges, desiredSplit is returned as is. Example with desiredSplit 15 and ranges
     * (0,10), (12,20): findBestEnd gives 10 and the second range holds 15. maxBeforeSplit is 12,
     * not below 10 and not above secondMaxEnd 12, so the result is 12.
     */
    public float getSplitPoint(boolean force)
    {
        float f = 0.0F;
        if (rangeCount == 0)
        {
            f = desiredSplit;
        }
        else
        {
            f = findBestEnd();
            if (hasSplitInside)
            {
                // Nothing below desiredSplit reaches past the first group's end. Unforced, the
                // result is 0. Forced, it is f or secondMaxEnd when desiredSplit allows,
                // Float.MAX_VALUE when secondMaxEnd lies before f, and 0 otherwise.
                if (maxBeforeSplit < f)
                {
                    float split = 0.0F;
                    if (force)
                    {
                        if (secondMaxEnd >= f)
                        {
                            if (desiredSplit <= f)
                            {
                                split = f;
                            }
                            else
                            if (secondMaxEnd <= desiredSplit)
                            {
                                split = secondMaxEnd;
                            }
                        }
                        else
                        {
                            split = Float.MAX_VALUE;
                        }
                    }
                    f = split;
                }
                else
                if (maxBeforeSplit > secondMaxEnd)
                {
                    f = secondMaxEnd;
                }
                else
                {
                    f = maxBeforeSplit;
                }
            }
            else
            if (desiredSplit < f)
            {
                if (!force)
                {
                    f = 0.0F;
                }
            }
            else
            if ((desiredSplit < secondMaxEnd))
            {
                f = desiredSplit;
            }
            else
            {
                f = secondMaxEnd;
            }
        }
        return f;
    }

    public void addRange(float start, float end)
    {
        // offset is added to every incoming coordinate but not to desiredSplit.
        if (offset != 0.0F)
        {
            start += offset;
            end += offset;
        }
        // Strict bounds: a range that only touches desiredSplit at its start or end does not set
        // hasSplitInside.
        if ((desiredSplit > start) && (desiredSplit < end))
        {
            hasSplitInside = true;
        }
        storeRange(start, end);
        if (end < desiredSplit)
        {
            updateMaxBeforeSplit(end);
            // With the flag clear, a range ending before desiredSplit adds only its end to
            // maxBeforeSplit.
            if (!TaggablePageElement.strictTagging)
            {
                trackTopEnds(start, end);
                return;
            }
        }
        if ((start < desiredSplit))
        {
            updateMaxBeforeSplit(start);
        }
        trackTopEnds(start, end);
    }

    /**
     * Only (start, firstEnd) is stored for findBestEnd, (lastStart, end) goes to trackTopEnds, and
     * maxBeforeSplit is left unchanged.
     */
    public void addCell(float start, float firstEnd, float lastStart, float end)
    {
        if (offset != 0.0F)
        {
            start += offset;
            firstEnd += offset;
            lastStart += offset;
            end += offset;
        }
        if ((desiredSplit > start) && (desiredSplit < end))
        {
            hasSplitInside = true;
        }
        storeRange(start, firstEnd);
        trackTopEnds(lastStart, end);
    }

    public void addCellSpan(float start, float firstEnd, float middle, float lastStart, float end)
    {
        if (offset != 0.0F)
        {
            start += offset;
            firstEnd += offset;
            middle += offset;
            lastStart += offset;
            end += offset;
        }
        if ((desiredSplit > start) && (desiredSplit < end))
        {
            hasSplitInside = true;
        }
        storeRange(start, firstEnd);
        // Unlike addCell, the middle value counts toward maxBeforeSplit when it lies below
        // desiredSplit.
        if (middle < desiredSplit)
        {
            updateMaxBeforeSplit(middle);
        }
        trackTopEnds(lastStart, end);
    }

    /**
     * desiredSplit is already in offset coordinates: addRange adds offset to its inputs and
     * compares them with it, so it is returned as it is.
     */
    public float getDesiredSplitPoint()
    {
        return desiredSplit;
    }

    public float getOffset()
    {
        return offset;
    }

    public void setOffset(float f)
    {
        offset = f;
    }

    public SplitPointFinder(float desiredSplit)
    {
        offset = 0.0F;
        ranges = new SplitRange[8];
        rangeCount = 0;
        minStart = Float.MAX_VALUE;
        secondMaxEnd = 0.0F;
        maxEnd = 0.0F;
        maxBeforeSplit = 0.0F;
        hasSplitInside = false;
        this.desiredSplit = desiredSplit;
    }
}
