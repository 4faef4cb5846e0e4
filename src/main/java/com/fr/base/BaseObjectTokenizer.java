/*
 * Turns the current XML element into a Java value chosen by its type tag. Short and long names map
 * to wrapper types, and big numbers and dates parse the element text. Formula, widget-name and
 * generic XMLable tags instantiate a class named by the "class" attribute and let the reader fill
 * it. Image, page-calculation and attachment tags read nested or keyed content, and an unknown tag
 * yields null.
 */
package com.fr.base;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.DateUtils;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.PageCalObj;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 基础模块，解析对象xmlTag 中的class
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

	public Object tokenizerObject(XMLableReader reader, boolean formulaAtr,
			String xmlTag, ThreadLocal reportThreadLocal) {
		// "NULL" maps to the Primitive.NULL marker rather than Java null, which this method
		// returns for unknown tags and failed object reads.
		if ("NULL".equals(xmlTag)) {
			return Primitive.NULL;
		} else if (StringUtils.isBlank(xmlTag) || "S".equals(xmlTag)
				|| "String".equals(xmlTag)) {
			String str = "";
			try {
				str = StableUtils.readSpecailString(GeneralXMLTools.elementValue(reader));
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}

			// 如果需要解析公式属性，必须以"="开头，并且不能全部为"="
			if (formulaAtr && str != null && str.startsWith("=") && !str.matches("^[\\=]+$")) {    
				FormulaProvider result = (FormulaProvider) StableFactory.createXmlObject("Formula"); 
				result.setContent(str);
				return result;
			} else {
				return str;
			}
		} else if ("D".equals(xmlTag) || "Double".equals(xmlTag)) {
			try {
				return Double.valueOf(GeneralXMLTools.elementValue(reader));
			} catch (NumberFormatException ne) {
				FRLogger.getLogger().error(ne.getMessage(), ne);
				// A malformed double is logged and yields 0, but the integer, long, float and
				// big-number branches below have no catch and let NumberFormatException propagate.
				return 0d;
			}
		} else if ("B".equals(xmlTag) || "Boolean".equals(xmlTag)) {
			return Boolean.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("I".equals(xmlTag) || "Inteter".equals(xmlTag)) {
			return Integer.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("L".equals(xmlTag) || "Long".equals(xmlTag)) {
			return Long.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("F".equals(xmlTag) || "Float".equals(xmlTag)) {
			return Float.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("BigInteger".equals(xmlTag)) {
			return new BigInteger(GeneralXMLTools.elementValue(reader));
		} else if ("BigDecimal".equals(xmlTag)) {
			return new BigDecimal(GeneralXMLTools.elementValue(reader));
		} else if ("Date".equals(xmlTag)) {
			return DateUtils.object2Date(GeneralXMLTools.elementValue(reader),
					true);
		} else if ("FARRAY".equals(xmlTag)) {
			return reader.readXMLObject(new FArray());
		} else if ("RFormula".equals(xmlTag)) {
			String className = reader.getAttrAsString("class", null);
			// Without a class attribute, or when the attribute repeats the tag name, the default
			// class is used; Formula and WidgetName follow the same rule. A failure is logged and
			// returns null, or the instance if reading it threw.
			if (className == null || "RFormula".equals(className)) {
				className = "com.fr.base.ResultFormula";
			}
			XMLable result = null;
			try {
				result = (XMLable) GeneralUtils.classForName(className).newInstance();
				reader.readXMLObject(result);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return result;
		} else if ("Formula".equals(xmlTag)) {
			String className = reader.getAttrAsString("class", null);
			if (className == null || "Formula".equals(className)) {
				className = "com.fr.base.Formula";
			}
			XMLable result = null;
			try {
				result = (XMLable) GeneralUtils.classForName(className).newInstance();
				reader.readXMLObject(result);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return result;
		} else if ("WidgetName".equals(xmlTag)) {
			String className = reader.getAttrAsString("class", null);
			if (className == null || "WidgetName".equals(className)) {
				className = "com.fr.stable.js.WidgetName";
			}
			XMLable result = null;
			try {
				result = (XMLable) GeneralUtils.classForName(className).newInstance();
				reader.readXMLObject(result);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return result;
		} else if ("Image".equals(xmlTag)) {
			// The holder reads an IM child with the current image reader and an older Image child
			// with the deprecated one, ignoring all other children.
			XMLObject xmlObject = new XMLObject(null) {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						if (reader.getTagName().equals("IM")) {
							obj = GeneralXMLTools.readImage(reader);
						// 兼容旧格式的图片节点
						} else if ("Image".equals(reader.getTagName())) {
							obj = GeneralXMLTools.deprecatedReadImage(reader);
						}
					}
				}

			};
			reader.readXMLObject(xmlObject);
			return xmlObject.getObject();
		} else if ("Parameter".equals(xmlTag)) {
			return StableXMLUtils.readParameter(reader);
		} else if ("Attachment".equals(xmlTag)) {
			String attachmentKey = GeneralXMLTools.elementValue(reader);
			Attachment attach = AttachmentSource.getAttachment(attachmentKey);
			return attach;
		} else if ("Attachments".equals(xmlTag)) {
			String str = GeneralXMLTools.elementValue(reader);
			// Keys are split on commas without trimming and looked up one by one, so the result
			// keeps their order and count.
			String[] attachmentKeys = str.split(",");
			FArray result = new FArray();
			for (int i = 0; i < attachmentKeys.length; i++) {
				result.add(AttachmentSource.getAttachment(attachmentKeys[i]));
			}
			return result;
		} else if ("Encrypt".equals(xmlTag)) {
			String value = GeneralXMLTools.elementValue(reader);
			return new Decrypt(value, "655");
		} else if ("PCOBJ".equals(xmlTag)) {
			XMLObject xmlObject = new XMLObject(null) {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && reader.getTagName().equals("PCOBJ")) {
						obj = reader.readXMLObject(new PageCalObj(null));
					}
				}

			};
			reader.readXMLObject(xmlObject);
			return xmlObject.getObject();
		} else if ("XMLable".equals(xmlTag)) {
			XMLable xmlObject = null;
			String str = null;
			// Unlike the branches above, the generic XMLable branch has no default class, so a
			// missing class attribute returns null.
			if ((str = reader.getAttrAsString("class", null)) != null) {
				try {
					xmlObject = (XMLable) GeneralUtils.classForName(str).newInstance();
					reader.readXMLObject(xmlObject);
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}

			return xmlObject;
		}

		return null;
	}

}
