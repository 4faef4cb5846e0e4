/*
 * Holds a general SAP query as three clause strings and turns them into a
 * GeneralQuerySAPDataModel. createDataModel passes each clause with the resolved parameters to the
 * inherited rightString, which returns an array. It then rewrites alias prefixes in the select
 * entries using aliases declared in the from entries, adjusts the where entries with
 * rightWhereString, and passes all three arrays on. The clauses are stored as the text elements
 * SCSV6, FCSV6 and WCSV6.
 */
package com.fr.data.impl.sap;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeneralQuerySAPTableData extends SAPTableData {

	private String selectClausV6;
	private String fromClausV6;
	private String whereClausV6;

	public String getSelectClausV6() {
		return selectClausV6;
	}

	public void setSelectClausV6(String clause) {
		this.selectClausV6 = clause;
	}

	public String getFromClausV6() {
		return fromClausV6;
	}

	public void setFromClausV6(String clause) {
		this.fromClausV6 = clause;
	}

	public String getWhereClausV6() {
		return whereClausV6;
	}

	public void setWhereClausV6(String clause) {
		this.whereClausV6 = clause;
	}

	/**
	 * 创建数据模型.
	 * @param cal 计算器
	 */
	public DataModel createDataModel(Calculator cal) {
		// Without a select or from clause there is nothing to query, so no model is built.
		if (StringUtils.isBlank(selectClausV6) || StringUtils.isBlank(fromClausV6)) {
			return null;

		}
		
		ParameterProvider[] parmdara = processParameters(cal);
		String[] selectdara = rightString(selectClausV6, parmdara);
		String[] fromdara = rightString(fromClausV6, parmdara);

		if (!(fromdara == null || selectdara == null)) {
			Map map = new HashMap();
			for (int i = 0; i < fromdara.length; i++) {
				matchName(fromdara[i], map);
			}
			Iterator itr = map.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				for (int i = 0; i < selectdara.length; i++) {
					// The lookbehind keeps an alias from matching inside a longer word: with key
					// "a~" and value "MARA~", "a~MATNR" becomes "MARA~MATNR" but "xa~F" is
					// unchanged. The key is used as a regular expression pattern and the value as
					// a replacement string.
					selectdara[i] = selectdara[i].replaceAll(
							"(?<!\\w)" + entry.getKey(), (String) entry.getValue());
				}
			}
		}
		String[] wheredara = rightString(whereClausV6, parmdara);
		rightWhereString(wheredara);

		return new GeneralQuerySAPDataModel(connectionName, selectdara,
				fromdara, wheredara);
	}

	/**
	 * Collects table aliases from one from entry: for each " AS " in any case, it maps the word
	 * after it plus "~" to the word before it plus "~". Tracing "MARA AS a": " AS " is at 4, the
	 * word before is "MARA" and the word after is "a", so "a~" maps to "MARA~".
	 */
	private void matchName(String key, Map map) {
		int index = -1;
		String temp = key.toUpperCase();
		// A match at position 0 ends the loop, since indexOf must return more than 0.
		while ((index = temp.indexOf(" AS ", 0)) > 0) {
			String previousColError = null;
			String afterColError = null;
			int chPrevious = index - 1;
			int wrdEndPos = -1;
			while (chPrevious >= 0) {
				if (key.charAt(chPrevious) == ' ') {
					// Spaces next to " AS " are skipped; once a word has started, the next space
					// ends it.
					if (wrdEndPos > 0) {
						break;
					}
					chPrevious--;
					continue;
				}
				if (wrdEndPos < 0) {
					wrdEndPos = chPrevious;
				}
				chPrevious--;
			}
			if (wrdEndPos > 0) {
				previousColError = key.substring(chPrevious + 1,
						wrdEndPos + 1);
			}

			int chAfter = index + 4;
			wrdEndPos = -1;
			int len = key.length();
			while (chAfter < len) {
				if (key.charAt(chAfter) == ' ') {
					if (wrdEndPos > 0) {
						break;
					}
					chAfter++;
					continue;
				}
				if (wrdEndPos < 0) {
					wrdEndPos = chAfter;
				}
				chAfter++;
			}
			if (wrdEndPos > 0) {
				afterColError = key.substring(wrdEndPos, chAfter);
			}
			if (previousColError != null && afterColError != null) {
				map.put(afterColError + "~", previousColError + "~");
			}
			// Both strings are cut at the same point, so indexes found in temp stay valid in key.
			temp = temp.substring(index + 4);
			key = key.substring(index + 4);
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (!reader.isChildNode()) {
			// 什么也不做
		} else {
			String tagName = reader.getTagName();
			if ("SCSV6".equals(tagName)) {
				// 来自于一个select子句的对象
				String clause = reader.getElementValue();
				if (clause != null) {
					setSelectClausV6(clause);
				}
			} else if ("WCSV6".equals(tagName)) {
				// 来自于一个where子句的对象
				String clause = reader.getElementValue();
				if (clause != null) {
					setWhereClausV6(clause);
				}
			} else if ("FCSV6".equals(tagName)) {
				// 来自于一个from子句的对象
				String clause = reader.getElementValue();
				if (clause != null) {
					setFromClausV6(clause);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// Null clauses are not written, so they read back as null.
		if (selectClausV6 != null) {
			writer.startTAG("SCSV6");
			writer.textNode(selectClausV6);
			writer.end();
		}
		if (fromClausV6 != null) {
			writer.startTAG("FCSV6");
			writer.textNode(fromClausV6);
			writer.end();
		}
		if (whereClausV6 != null) {
			writer.startTAG("WCSV6");
			writer.textNode(whereClausV6);
			writer.end();
		}

	}

}
