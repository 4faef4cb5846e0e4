package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.stable.CoreGraphHelper;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 复选框.
 */
public class CheckBox extends ToggleButton {

	/**
	 * 默认选中图片.
	 */
	public static final Image CHECK_ON = BaseUtils.readImage("/com/fr/web/images/checkon.gif");
	/**
	 * 默认取消选中的图片.
	 */
	public static final Image CHECK_OFF = BaseUtils.readImage("/com/fr/web/images/checkoff.gif");
	/**
	 * 默认图片宽度.
	 */
	public static final int IMAGE_WIDTH = 13;

	public CheckBox(){
		
	}
	
	
	/***
	 * xtype.
	 * @return checkbox
	 */
	public String getXType() {
		return "checkbox";
	}
	

	public boolean equals(Object obj){
		return super.equals(obj) && obj instanceof CheckBox;
	}
	

  	/**
  	 * 转换成图形,生成excel批注时使用.
  	 * @param value 控件值.
  	 * @param w	批注图片宽度.
  	 * @param h 批注图片高度.
  	 * @param style 格式单元格样式.
  	 * @return	图片.
  	 */
  	public BufferedImage toImage(Object value, int w, int h, Style style){
		
	    BufferedImage image = CoreGraphHelper.createBufferedImage(w, h);
	    Graphics g = image.getGraphics();
	    Rectangle rect = new Rectangle(0, 0, w, h);

        Image im = CHECK_OFF;
        if(checkValue(value)){
        	im = CHECK_ON;
        }
        
        GraphHelper.paintImageMoved(g, getPreferedWidth(BaseUtils.getAlignment4Horizontal(style), rect), rect.height, im, 1);
        
	    return image;
	}

	/**
	 * 根据报表要求获取默认宽度.
	 * @param hintAlignment 报表水平对齐方式.
	 * @param rect  矩形大小
	 * @return 默认宽度.
	 */
	private int  getPreferedWidth(int hintAlignment, Rectangle rect){
		// Alignment 0 gives the full width, 4 gives twice the space left beside the image, and
		// anything else gives twice the image width. For w = 50 these are 50, (50 - 13) * 2 = 74,
		// or 26.
		switch(hintAlignment){
		  case 0:
		    return rect.width;
		  case 4:
		    return (rect.width - IMAGE_WIDTH) * 2;
		  default:
		    return 2*IMAGE_WIDTH;
		}
	}

	/**
	 * 判断值的字符串形式是否为true，为true则代表选中.
	 * @param value  注释值
	 * @return 是否值为选中.
	 */
	private boolean checkValue(Object value){
		// Boolean.valueOf ignores case, so only the text "true" in any case means checked. Null,
		// "1" or "yes" draw the unchecked image.
		return value != null && Boolean.valueOf(value.toString()).booleanValue();
	}
}
