/*
 * Selects a transition by testing a trigger value against a Compare condition. paraName is stored
 * and serialized, but executeValue does not read it. The class round-trips through XML as a
 * ParaName child plus the Compare's own element, and through JSON as the paraname and comp keys.
 * In both cases the superclass reads the base transition name first.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.data.core.Compare;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ConditionTransition extends TriggerTransition {
		
	@Override
	public boolean executeValue(Object value) {	
		// comp must already be set, by readXML, parseJSON or setComp, before this is called.
		return comp.eval(value);
		
	}

	private String paraName;
	private Compare comp;
	
	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public Compare getComp() {
		return comp;
	}

	public void setComp(Compare comp) {
		this.comp = comp;
	}

	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(TriggerTransition.XML_TAG).attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.startTAG("ParaName").textNode(paraName).end();
		// No Compare element is written while comp is unset, so a later read leaves comp null.
		if (comp != null){
			comp.writeXML(writer);
		}
		writer.end();
	}	
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if (tagName.equals("ParaName")) {
				paraName = reader.getElementValue();
			} else if (tagName.equals("Compare")) {
				// A fresh Compare is built for each Compare tag and replaces any earlier one.
				comp = new Compare();
				comp.readXML(reader);
			} 						
		}
	}
	
	@Override
	public void parseJSON(JSONObject jo) throws Exception{
		super.parseJSON(jo);
		
		if(jo.has("paraname")){
			try {
				this.paraName = jo.getString("paraname");
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(),e);
			}
		}
		if(jo.has("comp")){
			Compare comp = new Compare();
			try {				
				comp.parseJSON(jo.getJSONObject("comp"));
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(),e);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(),e);
			}					
			// The Compare is kept even when its parsing threw, because the assignment comes after
			// the try block.
			this.comp = comp;
		}
	}

	@Override
	public JSONObject createJSON(){
		JSONObject jo = super.createJSON();
		
		try {
			jo.put("paraname", paraName);
			// If comp is null this call throws. The catch logs it, and the returned object still
			// holds transitionname and paraname.
			jo.put("comp", comp.createJSON());			
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		
		return jo;
	}
}
