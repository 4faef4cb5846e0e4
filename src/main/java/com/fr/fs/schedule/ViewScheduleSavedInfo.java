/*
 * Pairs parameter maps with generated file names, keeps a show type and an optional parameter
 * array, and round-trips all of them through XML. addMapTemplateFileName appends to both lists
 * together, so index i of each describes the same output. The getExcelName, getWordName and
 * getPDFName lookups search these pairs by parameters and file extension. writeXML emits the
 * elements, and readXML, called once per child element, rebuilds the lists in document order.
 */
package com.fr.fs.schedule;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewScheduleSavedInfo implements Serializable, Cloneable, XMLWriter, XMLFileReader, XMLReadable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept index-aligned with templateFileNameList when filled through addMapTemplateFileName;
	 * readXML fills the two lists independently, so alignment then depends on the XML holding
	 * matching counts.
	 */
	private List mapList = new ArrayList();
	private List templateFileNameList = new ArrayList();
	private Parameter[] fArrayParameters=null;
	private int showType;
	
	public int getShowType() {
		return showType;
	}
	
	public void setShowType(int showType) {
		this.showType = showType;
	}	
	
	public Parameter[] getFArrayParameters() {
		return fArrayParameters;
	}

	public void setFArrayParameters(Parameter[] parameters) {
		fArrayParameters = parameters;
	}

	/**
	 * A null map or name is dropped entirely, so neither list grows alone.
	 */
	public void addMapTemplateFileName(Map mapPara, String templateFileName) {
		if (mapPara == null || templateFileName == null) {
			return;
		}
		mapList.add(mapPara);
		templateFileNameList.add(templateFileName);
	}

	public boolean containTemplateFileName(String templateName) {
		return templateFileNameList.contains(templateName);
	}

	/**
	 * Scans the stored pairs in insertion order and returns the first whose map agrees with every
	 * requested parameter and whose name ends with fileType, or an empty string if none does. An
	 * empty request falls back to the first name with that extension. Example: with stored pairs
	 * ({area=east}, a.pdf) and ({area=east}, b.xls), getExcelName({area=east}) returns b.xls,
	 * while getExcelName({area=west}) returns an empty string.
	 */
	private String getFileName(Map mapPara, String fileType) {
		if(mapPara.size()<1){
			return getSingleFileName(fileType);
		}

		String[] name = paraName(mapPara);
		int size = mapList.size();
		for (int i = 0; i < size; i++) {
			Map map = (Map) mapList.get(i);
			boolean equals = true;
			int size2 = mapPara.size();
			for (int j = 0; j < size2; j++) {
				Object value = map.get(name[j]);
				// a missing key in the stored map does not count as a mismatch
				if (map.get(name[j]) != null && !ComparatorUtils.equals(value, mapPara.get(name[j]))) {
					equals = false;
					break;
				}
			}
			if (equals && ((String) templateFileNameList.get(i)).endsWith(fileType)) {
				return (String)templateFileNameList.get(i);
			}
		}
		return "";
	}

	private String[] paraName(Map mapPara) {
		Set setName = mapPara.keySet();
		String[] name = new String[setName.size()];
		Iterator iter = setName.iterator();
		int i = 0;
		while (iter.hasNext()) {
			name[i] = (String) iter.next();
			i++;
		}
		return name;
	}
	
	public String getSingleFileName(String fileType) {
		int size = templateFileNameList.size();
		for (int i = 0; i < size; i++) {
			if(templateFileNameList.get(i).toString().endsWith(fileType))
			 return templateFileNameList.get(i).toString();
		}
		
		return "";
	}

	public String getExcelName(Map mapPara) {
		return getFileName(mapPara, ".xls");
	}

	public String getWordName(Map mapPara) {
		return getFileName(mapPara, ".doc");
	}

	public String getPDFName(Map mapPara) {
		return getFileName(mapPara, ".pdf");
	}

	/**
	 * Takes names only from the first stored map, so at least one map must have been added;
	 * ArrayList.get(0) throws on an empty list.
	 */
	public String[] getParameterNames() {
		List paraName = new ArrayList();
		Map map = (Map) mapList.get(0);
		Set set = map.keySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			paraName.add("" + iter.next());
		}
		String[] name = new String[paraName.size()];
		paraName.toArray(name);
		return name;
	}
	
	/**
	 * Returns one value per stored map in insertion order, with null where a map lacks the name,
	 * so the array length always equals the number of maps.
	 */
	public Object[] getParameterValues(String name) {
		List paraValue = new ArrayList();
		int count = mapList.size();
		for (int i = 0; i < count; i++) {
			paraValue.add(((Map)mapList.get(i)).get(name));
		}
		Object[] value = new Object[paraValue.size()];
		paraValue.toArray(value);
		return value;
	}

	/**
	 * Fills and returns a fresh instance and leaves this one untouched; errorHandler supplies an
	 * empty instance instead.
	 */
	public Object readFileContent(XMLableReader reader) {
		ViewScheduleSavedInfo info = new ViewScheduleSavedInfo();
		reader.readXMLObject(info);
		return info;
	}
	public Object errorHandler() {
		return new ViewScheduleSavedInfo();
	}

	/**
	 * Writes every Map, then every TemplateFileName, then showType, and Parameters only when
	 * present. Each Map also ends with an extra MapKV keyed showtype that holds showType as a
	 * string.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ViewScheduleSavedInfo");
		for (int i = 0; i < mapList.size(); i++){
			Map map = (Map) mapList.get(i);
			writer.startTAG("Map");
			Set set = map.keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				Object value = map.get(key);
				writer.startTAG("MapKV").attr("key", Utils.objectToString(key));
				GeneralXMLTools.writeObject(writer, value);
				writer.end();
			}
			writer.startTAG("MapKV").attr("key", "showtype");
			GeneralXMLTools.writeObject(writer, showType+"");
			writer.end();			
			writer.end();
		}
		for (int i = 0; i < templateFileNameList.size(); i++){
			String templateFileName = (String) templateFileNameList.get(i);
			writer.startTAG("TemplateFileName").textNode(templateFileName).end();
		}
		writer.startTAG("showType").textNode(showType + "").end();
		if (!ArrayUtils.isEmpty(fArrayParameters)) {
			BaseXMLUtils.writeParameters(writer, fArrayParameters);
		}
		writer.end();
	}
	/**
	 * A Map element builds a ListMap from its MapKV children, skipping any child without a key
	 * attribute and keeping only values found in O child tags. TemplateFileName elements are
	 * appended from their text, and showType is parsed from its text.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Map".equals(tagName)) {
				final Map map = new ListMap();
				mapList.add(map);
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "MapKV".equals(reader.getTagName())) {
							String key = reader.getAttrAsString("key", null);
							if (key == null) {
								return;
							}
							final String keyObj = key;
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()) {
										if ("O".equals(reader.getTagName())) {
											Object value = GeneralXMLTools.readObject(reader);
											map.put(keyObj, value);
										}
									}
								}
							});

						}
					}
				});
			} else
			if ("TemplateFileName".equals(tagName)) {
				String templateFileName = reader.getElementValue();
				if (templateFileName != null) {
					templateFileNameList.add(templateFileName);
				}
			}else
			if("showType".equals(tagName)){
				String showT = reader.getElementValue();
				if (showT != null) {
					// A non-numeric value makes Integer.parseInt throw NumberFormatException.
					showType= Integer.parseInt(showT.trim());
				}
				 
			} else
				if ("Parameters".equals(tagName)) {
					setFArrayParameters(BaseXMLUtils.readParameters(reader));
				}
		}
	}
	/**
	 * Object.clone is shallow, so the copy shares both lists and the parameter array with this
	 * instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
