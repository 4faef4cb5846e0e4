package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.StyleUtils;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;

import java.awt.Color;

 /**
  * Holds the styles for each report region plus default sizes. Styles are immutable, so every
  * change reassigns the field with a derived copy.
  */
 public abstract class AbstractADHOCStyle
   implements ADHOCStyle
 {
   protected Style topStyle = Style.getInstance();
   protected Style titleStyle = Style.getInstance();
   protected Style subTitleStyle = Style.getInstance();
   protected Style reportHeaderStyle = Style.getInstance();
   protected Style rowHeaderStyle = Style.getInstance();
   protected Style columnHeaderStyle = Style.getInstance();
   protected Style reportCotentStyle = Style.getInstance();
   protected Style summaryStyle = Style.getInstance();
   
   /**
    * Defaults are 40 OLDPIX for title row height and 96 for column width.
    */
   protected UNIT rowTitleHeight = new OLDPIX(40.0F);
   protected UNIT columnWidth = new OLDPIX(96.0F);
   
   /**
    * Gives every region except the titles a thin black border; the header gets a light blue
    * background and the titles are centred at 25 and 20 points. Subclasses call this before
    * applying their own colours, which then override it.
    */
   protected void initStyles() {
     this.topStyle = this.topStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
     


     this.titleStyle = StyleUtils.setReportFontSize(this.titleStyle, 25.0F);
     

     this.titleStyle = this.titleStyle.deriveHorizontalAlignment(0);
     
     this.subTitleStyle = this.subTitleStyle.deriveHorizontalAlignment(0);
     
     this.subTitleStyle = StyleUtils.setReportFontSize(this.subTitleStyle, 20.0F);
     
 
     this.reportHeaderStyle = this.reportHeaderStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
     

 
     this.reportHeaderStyle = this.reportHeaderStyle.deriveBackground(ColorBackground.getInstance(new Color(153, 204, 255)));
     
     this.rowHeaderStyle = this.rowHeaderStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
     

     this.columnHeaderStyle = this.columnHeaderStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
     

     this.reportCotentStyle = this.reportCotentStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
     

     this.summaryStyle = this.summaryStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
   }
   









   public Style getTitleStyle()
   {
     return this.titleStyle;
   }
   
   public Style getSubTitleStyle() {
     return this.subTitleStyle;
   }
   
   public Style getReportHeaderStyle() {
     return this.reportHeaderStyle;
   }
   
   /**
    * Colours all three header regions together.
    */
   protected void setHeaderBackgroud(Color headerColor) {
     this.reportHeaderStyle = this.reportHeaderStyle.deriveBackground(ColorBackground.getInstance(headerColor));
     

     this.columnHeaderStyle = this.columnHeaderStyle.deriveBackground(ColorBackground.getInstance(headerColor));
     

     this.rowHeaderStyle = this.rowHeaderStyle.deriveBackground(ColorBackground.getInstance(headerColor));
   }
   
   /**
    * Also resets the header borders to thin lines in the given colour.
    */
   protected void setHeaderBorder(Color borderColor)
   {
     this.reportHeaderStyle = this.reportHeaderStyle.deriveBorder(1, borderColor, 1, borderColor, 1, borderColor, 1, borderColor);
     

 
     this.columnHeaderStyle = this.columnHeaderStyle.deriveBorder(1, borderColor, 1, borderColor, 1, borderColor, 1, borderColor);
     

     this.rowHeaderStyle = this.rowHeaderStyle.deriveBorder(1, borderColor, 1, borderColor, 1, borderColor, 1, borderColor);
   }
   
   public Style getRowHeaderStyle()
   {
     return this.rowHeaderStyle;
   }
   
   public Style getColumnHeaderStyle() {
     return this.columnHeaderStyle;
   }
   
   public Style getReportCotentStyle() {
     return this.reportCotentStyle;
   }
   
   /**
    * Keeps the thin line width and changes only the colour.
    */
   protected void setContentBorderColor(Color border) {
     this.reportCotentStyle = this.reportCotentStyle.deriveBorder(1, border, 1, border, 1, border, 1, border);
   }
   
   protected void setContentBackground(Color backgroud)
   {
     this.reportCotentStyle = this.reportCotentStyle.deriveBackground(ColorBackground.getInstance(backgroud));
   }
   
   public Style getSummaryStyle() {
     return this.summaryStyle;
   }
   
   public UNIT getRowTitleHeight() {
     return this.rowTitleHeight;
   }
   
   public UNIT getColumnWidth() {
     return this.columnWidth;
   }
   
   public void setColumnWidth(UNIT width) {
     this.columnWidth = width;
   }
 }
