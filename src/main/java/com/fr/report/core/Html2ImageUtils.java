/*
 * Measures and rasterises HTML through a Swing JEditorPane at 96 dpi. Content is wrapped in a div
 * with a fixed pixel width or height, pt sizes are rewritten to px, and the pane's preferred size
 * is read. For measuring, the free dimension is scaled by the same ratio that maps the preferred
 * size onto the fixed one. For images, the pane is painted into a bitmap, scaled so its preferred
 * width fills the rectangle's width.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;

public class Html2ImageUtils {
	
	/**
	 * 根据指定宽度计算HTML的高度
	 * @param htmlString HTML内容
	 * @param w 指定宽度
	 * @return 高度
	 */
	public static UNIT getHtmlHeight(String htmlString , UNIT w){
		//宽度单位统一为设备像素
        double width = w.toPixD(96);
        
        StringBuffer html = new StringBuffer("<div style=");
        html.append("'width:");
        html.append(width);
        html.append("px;height:100%;'>");
        Dimension dim = getHtmlContentDimension(htmlString, html);
        //计算实际呈像需要的高度
        double scalX = width / dim.getWidth();
        // Example: a 200 px target width and a preferred size of 400×100 give a scale of 0.5 and a
        // height of 50 px.
        double htRectHeight = scalX * dim.getHeight();
		// The height is truncated to whole pixels before conversion back to a unit.
		return FU.valueOfPix((int)htRectHeight, 96);
	}
	
	/**
	 * 根据指定高度计算HTML的宽度
	 * @param htmlString HTML内容
	 * @param h 指定高度
	 * @return 宽度
	 */
	public static UNIT getHtmlWidth(String htmlString , UNIT h){
		//高度单位统一为设备像素
        double height = h.toPixD(96);
        StringBuffer html = new StringBuffer("<div style=");
        html.append("'height:");
        html.append(height);
        html.append("px;width:100%;'>");
        Dimension dim = getHtmlContentDimension(htmlString, html);
        //计算实际呈像需要的宽度
        double scalY = height / dim.getHeight();
        // Mirrors getHtmlHeight: for example, a 50 px height with a preferred size of 400×100
        // gives a scale of 0.5 and a width of 200 px.
        double htRectWidth = scalY * dim.getWidth();
		return FU.valueOfPix((int)htRectWidth, 96);
	}

    /**
     * Appends the converted content and the closing div to the caller's buffer, so the caller must
     * have already written the opening div with its style.
     */
    private static Dimension getHtmlContentDimension(String htmlString, StringBuffer html) {
		// 将HTML设置为JEditorPane的值
         html.append(convertPt2Px(htmlString));
         html.append("</div>");
         JEditorPane htEditor = new JEditorPane();
         htEditor.setContentType("text/html");
         htEditor.setText(html.toString());
        
         //获得JEditorPane的PreferredSize
         Dimension dim = htEditor.getPreferredSize();
         return dim;
     }
	
	/**
	 * 把 3pt 这样的表达方式转换成bufferedImage能够识别的px(96DPI)
	 * @param html HTML内容
	 * @return 转换后的HTML
	 */
	private static String convertPt2Px(String html){
		int lastIndex = 0;
		int index = 0;
		char temp = '0';
		int flag = 0;
		int startPos = 0;
		try{
			// Each "pt" found is rewritten, and later loops search the changed text again; when no
			// number is found before a "pt", lastIndex stays 0 and the conversion stops there.
			while(html != null && ((index = html.indexOf("pt")) != -1)) {
				// Walks back up to nine characters before "pt" to find a space or colon. For
				// "font-size:12pt" it stops at ':', giving ":12", which becomes "12" and is
				// converted by PT.pt2pix at 96 dpi.
				for (flag = 0; flag < 10; flag ++){
					lastIndex = index - flag;
					if (lastIndex > 0){
						temp = html.charAt(lastIndex);
						if ((temp == ' ') ||(temp == ':')){
							break;
						}
					}
				}
				if (lastIndex != 0){
					startPos = index;
					String str = html.substring(lastIndex,startPos);
					str = str.replaceAll(":", "");
					str = str.trim();
					double sizeDouble = Double.parseDouble(str);
					sizeDouble = PT.pt2pix(sizeDouble, 96);
					String replaceStr = str + "pt";
					// Every occurrence of that number followed by "pt" is replaced at once, and
					// the next search starts again from the beginning of the rewritten text.
					html = html.replaceAll(replaceStr, sizeDouble + "px");
				} else {
					break;
				}
			}
		}catch(Exception e){
			// A number that fails to parse is only logged; the text is returned with whatever
			// conversions were done before the failure.
			FRContext.getLogger().error(e.getMessage());
		}
		return html;
	}
    
    /**
     * 创建HTML图片
     * 
     * @param htmlString HTML内容
     * @param rect 图片区域
     * @param x 横向偏移
     * @param y 纵向偏移
     * @return 绘制了HTML内容的图片
     */
    public static BufferedImage createHTMLContentBufferedImage(String htmlString , Rectangle rect , int x , int y) {
    	// The image is created at the rectangle's size before the width check, so a zero width
    	// returns that empty image and never reaches the scale division.
    	BufferedImage imageBuffer = CoreGraphHelper.createBufferedImage( rect.width , rect.height , BufferedImage.TYPE_4BYTE_ABGR);
    	if (rect.width == 0){
    		return imageBuffer;
    	}
        //将HTML的CSS设置为宽度自动适合报表浮动的宽度
        StringBuffer html = new StringBuffer("<div style=");
        html.append("'width:");
        html.append(rect.width);
        html.append("px;height:100%;'>");
        //将HTML设置为JEditorPane的值
        html.append(convertPt2Px(htmlString));
        html.append("</div>");
        JEditorPane htEditor = new JEditorPane();
        htEditor.setContentType("text/html");
        htEditor.setText(html.toString());
        
        //获得JEditorPane的PreferredSize
        Dimension dim = htEditor.getPreferredSize();

        //绘制图形
        Graphics2D g2d = imageBuffer.createGraphics();
        // Translating by (x, y) and then scaling by rect.width / preferred width makes the content
        // fill the image width; height is scaled by the same factor, so tall content is cut off at
        // rect.height.
        g2d.translate(x, y);
        g2d.setPaint(Color.WHITE);
        //计算缩放比例
        double scalX = rect.width / ((double)dim.width * 1.0D);
        g2d.scale(scalX, scalX);
        // A new pane has zero size, so it is given its preferred size before painting, or nothing
        // would be laid out.
        htEditor.setSize(dim);
        htEditor.paint(g2d);
        imageBuffer.flush();
        imageBuffer.flush();
        // The translation is undone before dispose, leaving the graphics state as it was.
        g2d.translate(-x, -y);
        g2d.dispose();
        
        return imageBuffer;
    }
}
