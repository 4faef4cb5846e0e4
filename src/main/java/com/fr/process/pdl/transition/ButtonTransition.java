/*
 * Matches a transition by button name: a trigger value selects this transition's target only when
 * it equals the stored button name. It is saved as a TriggerTransition XML element that carries
 * the concrete class name, the inherited transition name and a ButtonName child.
 */
package com.fr.process.pdl.transition;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

public class ButtonTransition extends TriggerTransition implements JSONTransform, XMLReadable, XMLWriter{

	public static String typeName = "buttonName";
	private String buttonName;
	
	public void dealFineBook(FineBook book, ProcessExecutor processExecutor) {
		if(book instanceof WorkBook || book instanceof FormWorkBook){
			
		}
	}
	@Override
	public boolean executeValue(Object value) {
        // The comparison goes through ComparatorUtils instead of calling value.equals, so the
        // incoming value is not dereferenced here.
        if(ComparatorUtils.equals(value,getButtonName())) return true;
        return false;
	}
	
	public java.lang.String getType() {
		return "button";
	}
	
	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	

	
	public void writeXML(XMLPrintWriter writer) {
		// Opens the element and records the concrete class name before the base class writes its
		// TransitionName child inside it.
		writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.startTAG("ButtonName").textNode(getButtonName()).end();
		writer.end();
	}

	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only child nodes are read. The base class takes TransitionName and this method takes
		// ButtonName, so any other tag is ignored.
		if (reader.isChildNode()) {
			if (ComparatorUtils.equals(reader.getTagName(), "ButtonName")) {
				setButtonName(reader.getContent());
			} 		
		}
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		

	}

	@Override
	public JSONObject createJSON() {
		return null;
	}

}
