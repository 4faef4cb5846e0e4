/*
 * Paints a number string as a row of fixed-width digit columns with separator lines. The
 * constructor checks that the text is not empty and takes the integer and decimal digit counts
 * from a CurrencyLineAttr. draw() then strips a leading minus, which switches the digits to red.
 * It pads the text to intPart+deciPart characters, either with formatText (split on '.') or, if
 * the text contains CJK ideographs, with chineseText (plain right padding). Each character is
 * centred in its own column, and a coloured line is drawn on the column's right edge. draw()
 * changes data and negative in place, and formatText leaves intPart for draw to use when colouring
 * separators.
 */
package com.fr.report.core;

import com.fr.general.FRFont;
import com.fr.report.cell.cellattr.CurrencyLineAttr;
import com.fr.report.cell.painter.barcode.BarcodeException;
import com.fr.report.cell.painter.barcode.env.EnvironmentFactory;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * 货币条
 * 
 */
public class CurrencyLineImpl {
    // 单位
    private static final String UNITS[] = { "in", "px", "cm", "mm" };
    // Default bar height
    private static final double DEFAULT_BAR_HEIGHT = 50.0;

    protected double barWidth; // Bar width

    protected double barHeight; // Bar height

    protected String data; // Data to be encoded

    private Font font;
    
    private Color foreground;

    private Color background;

    /**
     * Placeholder values only; the constructor always overwrites both digit counts from the
     * CurrencyLineAttr.
     */
    private int defaultIntPart = 9;

    private int defaultDeciPart = 3;
    
    /**
     * Set by draw when it finds a leading '-', and never reset, so once set it stays true for
     * later draws of the same object.
     */
    private boolean negative = false; //是否是负数
    
	//格式化后的整数部分和小数部分
	private String intPart = "";
	/**
	 * Filled by formatText through appending; both are cleared at the start of each formatText call,
	 * so a second call on the same object starts from empty parts.
	 */
	private String deciPart  = "";

	/**
	 * Constructor
	 * @param data The text to encode in the bar
	 * @param currencyLine 整数位数与小数位数的设置
	 * @throws BarcodeException if the supplied text is empty
	 * */
	public CurrencyLineImpl(String data, CurrencyLineAttr currencyLine) throws BarcodeException {
        this.barWidth = 1;
        this.defaultIntPart = currencyLine.intPart;
        this.defaultDeciPart = currencyLine.deciPart;
        
        // Empty or null text is rejected here, which is what lets draw call substring(0, 1) safely
        // on the first call.
        if ((data == null) || (data.length() == 0)) {
            throw new BarcodeException("Data to encode cannot be empty");
        } else {
        	this.data = data;
        }

        this.barHeight = DEFAULT_BAR_HEIGHT;
        this.font = EnvironmentFactory.getEnvironment().getDefaultFont();
        this.background = Color.white;
        this.foreground = Color.black;
        // The call only checks "in" against UNITS and stores nothing, so it cannot fail for this
        // fixed argument.
        this.setSVGScalar("in");
	}
	
    /**
     * @param background
     *            The background to set.
     */
    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * @return Returns the background.
     */
    public Color getBackground() {
        return background;
    }

    /**
     * @param foreground
     *            The foreground to set.
     */
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * @return Returns the foreground.
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * @param font
     *            The font to set.
     */
    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * 画图
     */
    public void draw(Graphics2D g, int jp, int rp) {
        String text = null;
        
        // Example: "-12.5" becomes "12.5" with negative set to true. Because data is overwritten,
        // a second draw no longer sees the minus sign.
        if (data.substring(0, 1).equals("-")){
        	String str = "";
        	negative = true;
            for ( int i = 1; i < data.length(); i++) {
            	 str += data.subSequence(i, i+1);
            }
            data = str;
        }
        //字体信息
        FontMetrics fms = g.getFontMetrics();
		// The CJK path skips formatText, so intPart keeps whatever an earlier formatText call left
		// in it (empty at first), and separator colouring follows that.
		if(containChinese(data)){
			text = chineseText(data);
		}else{
			text = formatText(data);
		}
		
        //单体宽度
        int point = jp/(defaultIntPart + defaultDeciPart);
        //绘制分割线间隔
        int count = 3 - defaultIntPart % 3;
        
        // The column width is jp split evenly over all digits, and count shifts the grouping. With
        // jp=120 and 9+3 digits, each column is 10 px and count is 3 - 0 = 3.
        g.setFont(font);
        g.setBackground(background);
        //先画数字
        for ( int i = 0 ;i < defaultIntPart + defaultDeciPart; i++){
	        // Digits are black, or red for a negative value. Each character is centred
	        // horizontally via xPoint; its baseline comes from yPoint using rp and the character's
	        // width.
	        g.setColor(Color.black);
	        if (negative)
	        	g.setColor(Color.red);
	        //文本在单元格中居中显示
	        g.drawString(text.substring(i,i+1), xPoint(point*i,point,fms.stringWidth(text.substring(i,i+1))),
	        		yPoint(rp,fms.stringWidth(text.substring(i,i+1))));

    		// With 9 integer digits (count 3), green lines fall after columns 3 and 6. The line
    		// after column 9 is then turned red by the next check, marking the decimal boundary;
    		// all other lines are gray.
    		if (i < intPart.length() && (i+1 + count)%3 == 0){
    			g.setColor(Color.green);
    		}else{
    			g.setColor(Color.gray);
    		}
    		if (i == defaultIntPart - 1)
    			g.setColor(Color.RED);
    		// i stops one below the total, so this test always passes and every column, including
    		// the last, gets a line at x = point*(i+1).
    		if (i != defaultIntPart + defaultDeciPart)
    			g.drawLine(point*(i+1), 0, point*(i+1), rp);
        }
    }
    
    /**
     * 变为指定的位数
     */
    private String  formatText(String text){
    	// Example with 9+3 digits: "123.4" gives intPart "      123" (six spaces, then 123) and
    	// deciPart "4  " (4, then two spaces), 12 characters in all. Parts longer than their
    	// limits are kept, not truncated, and draw only paints the first 12 characters.
    	int len = 0;
    	intPart = "";
    	deciPart = "";
    	// A null text is turned into a single space, which formats as an all-blank field.
    	if (text == null)
    		text =  " ";
   		len = text.indexOf(".") == -1?text.length():text.indexOf(".");
		for (int i = 0; i < len; i++ ){
			intPart += text.substring(i,i+1);
		}
		
		if (text.indexOf(".") == -1){
			for (int i = 0; i < defaultDeciPart; i ++)
				deciPart += " ";
		}else{
			for(int i = text.indexOf(".") + 1 ; i < text.length() ; i++){
				deciPart += text.substring(i,i+1);
			}
		}
    	if (intPart.length() < defaultIntPart){
    		String str = "";
    		for(int i = 0; i < defaultIntPart - intPart.length(); i++){
    			str += " ";
    		}
    		intPart = str + intPart;
    	}
    	if (deciPart.length() < defaultDeciPart){
    		String str = deciPart;
    		// The bound reads deciPart.length(), which does not change while str grows, so exactly
    		// the missing number of trailing spaces is added.
    		for(int i = 0; i < defaultDeciPart - deciPart.length(); i++){
    			str += " ";
    		}
    		deciPart = str;
    	}
		return intPart+deciPart;
    }
    
    private String chineseText(String text){
    	// CJK text is only padded with trailing spaces up to the total digit count; no decimal
    	// split takes place.
    	if ( text.length() < defaultIntPart + defaultDeciPart ){
    		for ( int i = text.length() ; i< defaultIntPart + defaultDeciPart;i++)
    			text += " ";
    	}
    	return text;
    }
    
    private int xPoint(int point, int base, int word){
    	// Centres a string in its column: column start plus half the spare width. For example,
    	// start 20, column width 10 and string width 6 give x = 22.
    	return point + (base - word)/2;
    }
    
    private int yPoint(int width, int word){
    	return (width + word)/2;
    }
    

    /**
     * Check if all SVG Units are valid.
     */
    private void setSVGScalar(String units) {
        // The loop stops at the first match; scale_units collects the units scanned so far and is
        // used only in the error message.
        int i = 0;
        String scale_units = "";
        boolean found = false;

        while (!found && (i < UNITS.length)) {
            if (units.equals(UNITS[i])) {
                found = true;
            }
            if (i != 0) {
                scale_units += ", ";
            }
            scale_units += UNITS[i];
            i++;
        }

        if (!found) {
            throw new IllegalArgumentException("SVG Units must be one of "
                    + scale_units);
        }
    }
    
    /**
     * 是否含有中文的判断
     */
    private static boolean containChinese(String text){
    	// Blank text counts as non-Chinese. Otherwise the regex fails, and the method returns
    	// true, as soon as any character lies in U+4E00–U+9FA5.
    	if(StringUtils.isBlank(text))return false;
    	return !text.matches("[^\u4E00-\u9FA5]*");
    }
    
}
