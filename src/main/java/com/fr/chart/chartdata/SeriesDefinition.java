/*
 * Holds one series as a name object and a value object and reads and writes them as XML. writeXML
 * nests each object under its own child tag, and readXML picks the object up from an "O" child
 * inside that tag. clone replaces each non-null object with a BaseUtils.cloneObject result.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SeriesDefinition implements XMLable, BaseSeriesDefinition {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = -7194015019052733956L;

	public static final String XML_TAG = "SeriesDefinition";

	protected Object seriesName;

	protected Object value;

	public SeriesDefinition() {

	}

	public SeriesDefinition(Object nameObj, Object valueObj) {
		this.seriesName = nameObj;
		this.value = valueObj;
	}

	public void setSeriesName(Object nameObj) {
		this.seriesName = nameObj;
	}

	public Object getSeriesName() {
		return this.seriesName;
	}

	public void setValue(Object valueObj) {
		this.value = valueObj;
	}

	public Object getValue() {
		return this.value;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			// readXML is called once per node; the two tag checks are separate ifs, and a given
			// tag name sets at most one of the fields.
			if ("SeriesName".equals(reader.getTagName())) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// Only an "O" child inside the tag is read into the field; any other child
						// is ignored.
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							seriesName = GeneralXMLTools.readObject(reader);
						}
					}
				});
			}

			if ("SeriesValue".equals(reader.getTagName())) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							value = GeneralXMLTools.readObject(reader);
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The outer SeriesDefinition tag is written here, while readXML handles only the
		// SeriesName and SeriesValue children inside it.
		writer.startTAG(XML_TAG);
		writer.startTAG("SeriesName");
		GeneralXMLTools.writeObject(writer, seriesName);
		writer.end();

		writer.startTAG("SeriesValue");
		GeneralXMLTools.writeObject(writer, value);
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		SeriesDefinition constantClone = (SeriesDefinition) super.clone();

		// A null field is left as super.clone produced it; a non-null one is replaced with the
		// result of BaseUtils.cloneObject.
		if (seriesName != null) {
			constantClone.seriesName = BaseUtils.cloneObject(seriesName);
		}

		if (value != null) {
			constantClone.value = BaseUtils.cloneObject(value);
		}

		return constantClone;
	}

}
