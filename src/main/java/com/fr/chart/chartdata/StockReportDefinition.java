/*
 * Adds five untyped stock fields to a report data definition: volume, open, high, low and close.
 * writeXML emits the inherited content, then one child tag per field wrapping its serialized
 * object. readXML is called per node: it lets the superclass read first, then routes a matching
 * child tag to that field's setter. clone gives its own copy to each field whose object implements
 * FCloneable and leaves the rest as super.clone produced them.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseStockReportDefinition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Stock reportDefiniton.
 */
public class StockReportDefinition extends ReportDataDefinition implements BaseStockReportDefinition {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 2088049607066557648L;

	public static final String XML_TAG = "StockReportDefinition";

	/**
	 * Each of the five stock fields pairs with a child tag of the same name in writeXML and
	 * readXML.
	 */
	private Object stockVolumn;

	private Object stockOpen;

	private Object stockHigh;

	private Object stockLow;

	private Object stockClose;

	/**
	 * 设置交易量
	 */
	public void setStockVolumn(Object stockVolumn) {
		this.stockVolumn = stockVolumn;
	}

	/**
	 * 获取定义的股票数量的值
	 */
	public Object getStockVolumn() {
		return this.stockVolumn;
	}

	/**
	 * 设置交易的开盘价
	 */
	public void setStockOpen(Object stockOpen) {
		this.stockOpen = stockOpen;
	}

	/**
	 * 获取定义的股票最开始的价格值
	 */
	public Object getStockOpen() {
		return this.stockOpen;
	}

	/**
	 * 设置交易的最高价格
	 */
	public void setStockHigh(Object stockHigh) {
		this.stockHigh = stockHigh;
	}

	/**
	 * 获取期间内定义的股票最高的价格值
	 */
	public Object getStockHigh() {
		return this.stockHigh;
	}

	/**
	 * 设置期间内交易最低价格
	 */
	public void setStockLow(Object stockLow) {
		this.stockLow = stockLow;
	}

	/**
	 * 获取期间内定义的股票最低的价格值
	 */
	public Object getStockLow() {
		return this.stockLow;
	}

	/**
	 * 设置股票最后的收盘价
	 */
	public void setStockClose(Object stockClose) {
		this.stockClose = stockClose;
	}

	/**
	 * 获取定义的股票最后的收盘的价格值
	 */
	public Object getStockClose() {
		return this.stockClose;
	}

	/**
	 * Load Definition from xml.
	 * @param reader - this is a reader which reads XML file
	 */
	public void readXML(XMLableReader reader) {
		// The superclass reads on every call before the stock tags are checked, so its own tags
		// are handled first.
		super.readXML(reader);
		// Stock fields come only from child nodes; for any other node only the superclass reads.
		if (reader.isChildNode()) {
			// The tag chain is else-if, so one child tag sets at most one stock field.
			String tagName = reader.getTagName();
			if ("stockVolumn".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// Any node named "O" met while reading the stock tag is taken as that
						// field's value; the isChildNode test is not repeated here.
						if ("O".equals(reader.getTagName())) {
							setStockVolumn(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockOpen".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							setStockOpen(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockHigh".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							setStockHigh(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockLow".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							setStockLow(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockClose".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							setStockClose(GeneralXMLTools.readObject(reader));
						}
					}
				});
			}
		}
	}

	/**
	 * Save Definition to xml.
	 * @param writer - this is a writer which writer Object To XML file
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The outer tag opens before the superclass writes, so the inherited content nests inside
		// StockReportDefinition.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// All five tags are written even when a field is null; GeneralXMLTools.writeObject
		// receives the null value.
		writer.startTAG("stockVolumn");
		GeneralXMLTools.writeObject(writer, this.getStockVolumn());
		writer.end();

		writer.startTAG("stockOpen");
		GeneralXMLTools.writeObject(writer, this.getStockOpen());
		writer.end();

		writer.startTAG("stockHigh");
		GeneralXMLTools.writeObject(writer, this.getStockHigh());
		writer.end();

		writer.startTAG("stockLow");
		GeneralXMLTools.writeObject(writer, this.getStockLow());
		writer.end();

		writer.startTAG("stockClose");
		GeneralXMLTools.writeObject(writer, this.getStockClose());
		writer.end();
		// Closes the outer StockReportDefinition tag opened at the start.
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		StockReportDefinition constantClone = (StockReportDefinition) super.clone();

		// instanceof is false for null, so only non-null FCloneable values are copied; any other
		// value stays as super.clone produced it.
		if (this.getStockVolumn() instanceof FCloneable) {
			constantClone.setStockVolumn(((FCloneable) this.getStockVolumn()).clone());
		}

		if (this.getStockOpen() instanceof FCloneable) {
			constantClone.setStockOpen(((FCloneable) this.getStockOpen()).clone());
		}

		if (this.getStockHigh() instanceof FCloneable) {
			constantClone.setStockHigh(((FCloneable) this.getStockHigh()).clone());
		}

		if (this.getStockLow() instanceof FCloneable) {
			constantClone.setStockLow(((FCloneable) this.getStockLow()).clone());
		}

		if (this.getStockClose() instanceof FCloneable) {
			constantClone.setStockClose(((FCloneable) this.getStockClose()).clone());
		}

		return constantClone;
	}

}
