/*
 * Stores the points of one XY scatter series in insertion order and reports each added x and y to
 * the owning series, so the series can keep its minimum and maximum ranges. The list is created on
 * the first add, and duplicate values are refused with a GeneratorException. To render, drawLines
 * first sets the stroke state on the PageWriter. It then draws line segments from each point's
 * plot position and ends by calling drawMarkers. drawLabels walks the same points and builds a
 * text label for each one from the series formats and the active data label.
 */
package com.dravomex.dynamicpdf.pageelements.charting.values;

import com.dravomex.dynamicpdf.Enums;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.PlotArea;
import com.dravomex.dynamicpdf.pageelements.charting.XYScatterDataLabel;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYScatterSeries;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 *  Represents a collection of points for an XY scatter series.
 *  XYScatterValueList class handles the rendering of lines, labels and markers.
 */
public class XYScatterValueList {
   /**
    * Stays null until the first add, so size and getScatterValue treat null as an empty list.
    */
   private ArrayList values;
   private XYScatterSeries series;
   
   
   public XYScatterValueList(XYScatterSeries series) {
      this.series = series;
   }
   
   /**
    * Called only after a value has been stored, so the series' x range covers every stored point
    * and never a rejected one.
    */
   void trackXValue(float xValue) 
   {
      
      series.updateMinXValue(xValue);
      series.updateMaxXValue(xValue);
   }
   void trackYValue(float yValue) 
   {
      
      series.updateMinYValue(yValue);
      series.updateMaxYValue(yValue);
   }
   
   /**
    * Adds a XYScatterValue object to the XYScatterValueList.
    * @param xValue Value on axis.
    * @param yValue Value on axis.
    * @return XYScatterValue The object added to the XYScatterValueList.
    */
   public XYScatterValue add(float xValue, float yValue)
   {
      // The series is set before the value is stored, so every value in the list refers to this
      // list's series.
      XYScatterValue value = new XYScatterValue(xValue,yValue);
      value.setSeries(this.series);
      if(this.values==null) {
         this.values = new ArrayList();
         this.values.add(value);
         
         trackXValue(xValue);
         trackYValue(yValue);
      }
      else 
      {
          // contains relies on XYScatterValue.equals; the check runs before insertion, so a
          // rejected duplicate leaves both the list and the series ranges unchanged.
          if(this.values.contains(value))
          {
             throw new GeneratorException(errorMessage);
          }
          this.values.add(value);
          if(Enums.controlFlag != 0)
          {
             throw new GeneratorException(errorMessage);
          }
          trackXValue(xValue);
          trackYValue(yValue);
      }
      return value;
      
   }
   
   
   /**
    * Adds a XYScatterValue object to the XYScatterValueList.
    * @param value A XYScatterValue to add.
    */
   public void add(XYScatterValue value)
   {
      // The series is set before the duplicate check, so a value that is then rejected still ends
      // up pointing at this list's series.
      value.setSeries(this.series);
      if(this.values==null) {
         this.values = new ArrayList();
         this.values.add(value);
         trackXValue(value.getScatterXValue());
         trackYValue(value.getScatterYValue());
      } else {
          if(this.values.contains(value)) {
             throw new GeneratorException(errorMessage);
          }
         this.values.add(value);
         if(Enums.controlFlag != 0) {
            throw new GeneratorException(errorMessage);
         }
         trackXValue(value.getScatterXValue());
         trackYValue(value.getScatterYValue());
         
      }
      
   }
   
   /**
    * Returns null when nothing has been added or when index is at or past the end; a negative
    * index reaches ArrayList.get, which throws IndexOutOfBoundsException.
    */
   public XYScatterValue getScatterValue(int index)
   {
      if(this.values!=null) {
         if (index<this.values.size()) {
            return (XYScatterValue)this.values.get(index);
         } else {
            return null;
         }
         
      }else {
         return null;
      }
   }
   
   public int size(){
      if(this.values!=null) {
         return this.values.size();
      } else {
         return 0;
      }
   }
   
   public void drawLabels(PageWriter writer){
      
      int counter = 0;
      XYScatterDataLabel dataLabel = null;
      // The series-level label is the starting default for every point.
      if (this.series.getDataLabel()!=null) {
         dataLabel = this.series.getDataLabel();   
      }
      PlotArea plotArea = this.series.getPlotArea();
      if(Enums.controlFlag != 0 || counter < this.values.size()) {
      
      do {
         XYScatterValue scatterValue = (XYScatterValue)this.values.get(counter);
         float x = scatterValue.getPlotX();
         float y = scatterValue.getPlotY();
         
         // a value's own label replaces the current one for this and the following values
         if(scatterValue.getDataLabel()!=null) 
         {
            dataLabel = scatterValue.getDataLabel();
         }
         // With clipping on, only y is tested, with a 0.001 tolerance, against the plot area's
         // vertical span; for example, with area y=100 and height=200, y=300 is drawn and y=300.5
         // is skipped.
         if(dataLabel != null && ((!plotArea.getClipToPlotArea()) || (plotArea.getClipToPlotArea() && (y + .001f >= plotArea.getY() && y + .001f <= plotArea.getY()+plotArea.getHeight()))))  
         {
            dataLabel.attachChart(plotArea.getChart());
            StringBuffer sb = new StringBuffer();
            sb.append(dataLabel.getPrefix());
            
            // One DecimalFormat serves both axes: y is formatted with the y pattern before
            // applyPattern switches it to the x pattern, so this order must stay.
            DecimalFormat df = new DecimalFormat(this.series.getYValueFormat());
            if (dataLabel.getShowYValue()) {
               sb.append(df.format(scatterValue.getScatterYValue()));
            }
            df.applyPattern(this.series.getXValueFormat());
            if (dataLabel.getShowXValue()){
               // A separator is added only when the buffer already has text, and a non-empty
               // prefix counts as text; with an empty prefix, y=5 in format "0.0" and x=2 in
               // format "0", the label is "5.0", then the separator, then "2".
               if(sb.length()>0) {
                  sb.append(new StringBuffer().append(dataLabel.getSeperator()).append(df.format(scatterValue.getScatterXValue())));
                  if(Enums.controlFlag != 0) {
                     sb.append(df.format(scatterValue.getScatterXValue()));
                  }
               } else {
                  sb.append(df.format(scatterValue.getScatterXValue()));
               }
            }
            if (dataLabel.getSeries()){
               if(sb.length()>0) {
                  sb.append(new StringBuffer().append(dataLabel.getSeperator()).append(this.series.getName()));
                  if(Enums.controlFlag != 0) {
                     sb.append(this.series.getName());
                  }
               } else {
                  sb.append(this.series.getName());   
               }
            }
            sb.append(dataLabel.getSuffix());
            
            String label = new String(sb);
            dataLabel.drawLabel(writer,x,y,label);
         }
         counter++;
      }while(counter<this.values.size());
       
      }
   }
   
   public void drawLines(PageWriter writer,boolean ignoreYAxisCheck){
      int counter = 0;
      PlotArea plotArea = this.series.getPlotArea();
      // The width, color, style, cap and join are set once for the whole series before any segment
      // is written.
      if (this.values!=null&&this.values.size()>0) {
         writer.setGraphicsMode();
         writer.setLineWidth(this.series.getWidth());   
         writer.setStrokeColor(this.series.getColor());
         writer.setLineStyle(this.series.getLineStyle());
         writer.setLineCap(this.series.getLineCap());
         writer.setLineJoin(this.series.getLineJoin());
   
         // The clipped path pairs each point with the next, so n points make n-1 calls and pass
         // n-2 as the last index; a single point makes no call.
         if (plotArea.getClipToPlotArea()) {
          if(Enums.controlFlag != 0 || counter < this.values.size()-1) {
            do
            {
               XYScatterValue scatterValueFirst = (XYScatterValue)this.values.get(counter);
               XYScatterValue scatterValueSecond = (XYScatterValue)this.values.get(counter+1);
               scatterValueFirst.drawClippedLine(writer,counter,this.values.size()-2,ignoreYAxisCheck,scatterValueSecond);
               counter++;
            }while(counter < this.values.size()-1);
         }
         }// endif clip to plot area
         else 
         {
             // The unclipped path makes one call per point and passes n-1 as the last index; for
             // example, 3 points give counters 0, 1 and 2 with last index 2.
             if(Enums.controlFlag != 0 || counter <= this.values.size()-1) {
            do
            {
               XYScatterValue scatterValueFirst = (XYScatterValue)this.values.get(counter);
               
               scatterValueFirst.drawLine(writer,counter,this.values.size()-1,ignoreYAxisCheck);
               counter++;
            }while(counter <= this.values.size()-1);
         }
         }
 
      }//end if values
      // The stroke operator is written here only when ignoreYAxisCheck is true and the line style
      // is not none.
      if (ignoreYAxisCheck) {
         if(this.series.getLineStyle()!=LineStyle.getNone()) {
            writer.write_S();
         }
      }
      // Markers are painted after the lines, so in PDF painting order they appear on top of them.
      drawMarkers(plotArea,writer);
      
   }
   
   
   void drawMarkers(PlotArea plotArea,PageWriter writer) 
   {
      if(this.series.getMarker()!=null) {
         int counter = 0;
         if(Enums.controlFlag != 0 || counter < this.values.size()) {
         do {
            XYScatterValue scatterValue = (XYScatterValue)this.values.get(counter);
            // Only an unset border color is filled in from the series color; this changes the
            // series' shared marker, so the change lasts for later draws.
            if(this.series.getMarker().getBorderColor()==null) {
               this.series.getMarker().setBorderColor(this.series.getColor());
            }
            
            float x = scatterValue.getPlotX();
            float y = scatterValue.getPlotY();
            
            // Uses the same y-only vertical clip test with tolerance as drawLabels.
            if((!plotArea.getClipToPlotArea()) || (plotArea.getClipToPlotArea() && (y + .001f >= plotArea.getY() && y + .001f <= plotArea.getY()+plotArea.getHeight())))  
            {

              this.series.getMarker().drawAt(writer,x,y);
              
            }
            counter++;
         }while(counter < this.values.size());
         }
      }
   }

   /**
    * Message for the GeneratorException thrown on a rejected add; it is built once in the static
    * initializer below.
    */
   private static String errorMessage;

   static {
      String temp = "";
      errorMessage = decode(toChars(temp));
   }

   /**
    * Turns the text into a char array; a one-character input first has that character XORed with
    * 0x69.
    */
   private static char[] toChars(String temp)
   {
       char data[] = temp.toCharArray();
       if(data.length == 1)
           data[0] ^= 0x69;
       return data;
   }

   /**
    * XORs each char in place with a key picked by its position modulo 5 (0x33, 0x40, 0x1c, 0x16,
    * 0x69), then returns the interned string.
    */
   private static String decode(char data[])
   {
       int len = data.length;
       for(int i = 0; len > i; i++) {
           char value = data[i];
           switch(i % 5) {
           case 0: 
               value ^= 0x33;
               break;

           case 1: 
               value ^= 0x40;
               break;

           case 2: 
               value ^= 0x1c;
               break;

           case 3: 
               value ^= 0x16;
               break;

           default:
               value ^= 0x69;
               break;
           }
           data[i] = value;
       }

       return (new String(data)).intern();
   }
}
