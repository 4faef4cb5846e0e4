/*
 * Base for SAP-backed table data that adds a connection name, stored in an extra SAPTableDataAttr
 * element after the superclass's XML. It also provides helpers that normalise typed field and
 * condition lists. rightString turns a comma list into trimmed, parameter-resolved entries split
 * further on line breaks. rightWhereString pads equals signs with spaces outside single quotes,
 * and getFormatString joins entries back with commas.
 */
package com.fr.data.impl.sap;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractParameterTableData;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SAPTableData extends AbstractParameterTableData implements XMLable {
	protected String connectionName;
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public String getConnectionName() {
		return connectionName;
	}
	
	/**
	 * 设置参数集合
	 * @param parameters 参数集合
	 */
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
	
	@Override
	public void readXML(XMLableReader reader) {
		// The superclass reads its own children first; this override only takes connectionName
		// from the SAPTableDataAttr element.
		super.readXML(reader);
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("SAPTableDataAttr")) {
				String connectionName = null;
				if((connectionName = reader.getAttrAsString("connectionName", null)) != null) {
					this.setConnectionName(connectionName);;
				}
			}
		}
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("SAPTableDataAttr");
		if(this.connectionName != null) {
			writer.attr("connectionName", this.getConnectionName());
		}
		writer.end();
	}
	
	/**
	 * Returns null for blank input. Example: "a,\tb\nc, " becomes "a", " b\nc" and " " after the
	 * tab swap and comma split. If parameter resolution leaves them unchanged, the result is "a",
	 * "b", "c". Blank pieces skip resolution and are then dropped by split.
	 */
	protected String [] rightString(String str, ParameterProvider[] parameter){
		if (StringUtils.isBlank(str)) {
			return null;
		}
        str = str.replaceAll("\t", " ");
        String[] strs = str.split(",");
		String[] newStrs = new String[strs.length];
		for (int i = 0; i < newStrs.length; i++) {
			if(StringUtils.isBlank(strs[i])){
				newStrs[i] = trimString(strs[i]);
			}else{
				newStrs[i] = trimString(ParameterHelper.analyzeCurrentContextTableData4Templatee(strs[i], parameter));
			}
		}
		List l = Arrays.asList(newStrs);
		l = split(l, "\n");
		l = split(l,"\r");
		return (String [])l.toArray(new String[l.size()]);

	}
	
	/**
	 * Rewrites the array in place and skips null entries. An equals sign outside single quotes
	 * gets a space before it unless preceded by a space, < or >, and a space after it unless one
	 * follows. So a=1 becomes a = 1, a>=1 becomes a>= 1, and x='a=b' becomes x = 'a=b'.
	 */
	protected void rightWhereString(String [] strs){
		if (strs == null) {
			return;
		}
		// pairSqu is 0 outside quotes and -1 inside, because each quote adds squStep, which flips
		// between -1 and +1. The counters are declared outside the loop, so an unclosed quote
		// carries into later array entries.
		int pairSqu = 0;//'' 单引号配对
		int squStep = -1;
		int pairDou = 0;//"" 双引号配对
		int douStep = -1;
		for (int i = 0; i < strs.length; i++) {
			if(strs[i] == null){
				continue;
			}
			StringBuffer newStr = new StringBuffer();
			for (int j = 0; j < strs[i].length(); j++) {
				char ch = strs[i].charAt(j);
				if(ch == '=' && pairSqu == 0){
					if(j > 0 && " <>".indexOf(strs[i].charAt(j - 1)) < 0){
						newStr.append(' ');
					}
					newStr.append(ch);
					if(j < strs[i].length() - 1 && strs[i].charAt(j + 1) != ' '){
						newStr.append(' ');
					}
					continue;	
				}else{
					if(ch == '\''){
						pairSqu = pairSqu + squStep;
						squStep = -squStep;
					}
					if(ch == '\"'){
						pairDou = pairDou + douStep;
						douStep = -douStep;
					}
					newStr.append(ch);
				}
			}
			strs[i] = newStr.toString();
		}

	}
	
	private List split(List strList,String ch){
		List newList = new ArrayList();
		for (int i = 0; i < strList.size(); i++) {
			String str = (String)strList.get(i);
			if(StringUtils.isNotBlank(str)){
				String [] strechildren = str.split(ch);
				for (int j = 0; j < strechildren.length; j++) {
					if(StringUtils.isNotBlank(strechildren[j])){
						newList.add(trimString(strechildren[j]));
					}
				}
				
			}
		}
		return newList;
	}
	
	
	protected String trimString(String str){
		if(str != null){
			return str.trim();
		}else{
			return null;
		}
	}
	
	protected String getFormatString(String[] strs){
		if (ArrayUtils.isEmpty(strs)) {
			return null;
		}
		String str = strs[0];
		if(strs.length > 1){
			for (int i = 1; i < strs.length; i++) {
				str += "," + strs[i];
			}
		}
		return str;
	}
	
}
