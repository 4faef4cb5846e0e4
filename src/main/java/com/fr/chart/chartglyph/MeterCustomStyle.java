/*
 * A meter style that adds four colors (arrow, tick, background and border) to the settings
 * inherited from MeterStyle. In XML, the inherited attributes are written first, then a
 * MeterCustomAttr child that holds each non-null color as a packed ARGB integer. Reading passes
 * every child node to the superclass and then picks up MeterCustomAttr, filling in a default for
 * any color that is missing. JSON output adds the four colors as CSS color strings.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * Meter 自定义样式
 */
public class MeterCustomStyle extends MeterStyle {

	private static final long serialVersionUID = -2998673876776080292L;
	public static final String XML_TAG = "MeterCustomStyle";
	/**
	 * These are read defaults and differ from the field initialisers: a new object has border
	 * (66,111,179), but a MeterCustomAttr read without borderColor gives (3,129,204).
	 */
	public static final Color BC = new Color(3, 129, 204);
	public static final Color BackColor = Color.blue;
	public static final Color ArrowC = Color.white;
	public static final Color TickC = new Color(85, 85, 85);
	private Color tickColor = new Color(85, 85, 85);
	private Color borderColor = new Color(66, 111, 179);
	private Color backgroundColor = new Color(255, 255, 255);
	private Color arrowColor = new Color(128, 128, 128);

	/**
	 * Always true for this class.
	 */
	public boolean isCustomMeter () {
		return true;
	}

	/**
	 * 设置刻度颜色
	 * @param tickColor 刻度颜色
	 */
	public void setTickColor(Color tickColor) {
		this.tickColor = tickColor;
	}

	/**
	 * 获得刻度颜色
	 * @return 刻度颜色
	 */
	public Color getTickColor() {
		return tickColor;
	}


	/**
	 * 设置边界颜色
	 * @param borderColor 边界颜色
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * 获得边界颜色
	 * @return 边界颜色
	 */
	public Color getBorderColor() {
		return borderColor;
	}


	/**
	 * 设置背景颜色
	 * @param backgroundColor 背景颜色
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	/**
	 * 获得背景颜色
	 * @return 背景颜色
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}


	/**
	 * 设置箭头颜色
	 * @param arrowColor 箭头颜色
	 */
	public void setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
	}


	/**
	 * 获得箭头颜色
	 * @return 箭头颜色
	 */
	public Color getArrowColor() {
		return arrowColor;
	}

	/**
	 * 写入Xml
	 * @param writer XML写入对象
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The inherited writerAttr is called before the MeterCustomAttr child is written.
		writerAttr(writer);
		writer.startTAG("MeterCustomAttr");
		// A null color is left out, so reading it back gives the default in readXML rather than
		// null.
		if(arrowColor != null) {
			// getRGB packs alpha and RGB into one int; opaque white becomes -1.
			writer.attr("arrowColor", arrowColor.getRGB());
		}
		if(tickColor != null) {
			writer.attr("tickColor", tickColor.getRGB());
		}
		if(backgroundColor != null) {
			writer.attr("backgroundColor", backgroundColor.getRGB());
		}
		if(borderColor != null) {
			writer.attr("borderColor", borderColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	/**
	 * 读取XML文件
	 * @param reader XML读取对象
	 */
	public void readXML(XMLableReader reader) {
		// The superclass handles each child node first, and then this method checks the same node
		// for MeterCustomAttr.
		super.readXML(reader);
		if(reader.isChildNode()) {
			String tag = reader.getTagName();
			if("MeterCustomAttr".equals(tag)) {
				this.setArrowColor(reader.getAttrAsColor("arrowColor", ArrowC));
				// A missing tick color reads as (105,105,105), which differs from both TickC and
				// the (85,85,85) field initialiser.
				this.setTickColor(reader.getAttrAsColor("tickColor", new Color(105, 105, 105)));
				this.setBackgroundColor(reader.getAttrAsColor("backgroundColor", BackColor));
				this.setBorderColor(reader.getAttrAsColor("borderColor", BC));
			}
		}
	}

	/**
	 * 比较是否相同
	 * @param obj 比较对象
	 * @return 相同返回true
	 */
	public boolean equals(Object obj) {
		// Equal only when all four colors match, compared null-aware, and the inherited settings
		// are equal too.
		return (obj instanceof MeterCustomStyle)
		&& (ComparatorUtils.equals(((MeterCustomStyle) obj).arrowColor, arrowColor))
		&& (ComparatorUtils.equals(((MeterCustomStyle) obj).tickColor, tickColor))
		&& (ComparatorUtils.equals(((MeterCustomStyle) obj).backgroundColor, backgroundColor))
		&& (ComparatorUtils.equals(((MeterCustomStyle) obj).borderColor, borderColor))
		&& super.equals(obj);
	}

	/**
	 * 将对象转换为JSONObject
	 * @return 返回JSON
	 * @throws JSONException JSON异常
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();

        jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));

        jo.put("backgroundColor", StableUtils.javaColorToCSSColor(backgroundColor));

        jo.put("arrowColor", StableUtils.javaColorToCSSColor(arrowColor));

        jo.put("tickColor", StableUtils.javaColorToCSSColor(tickColor));

		return jo;
	}

    @Override
    public String getMeterStyleType() {
        // The style type string is the same as the XML tag.
        return XML_TAG;
    }
}
