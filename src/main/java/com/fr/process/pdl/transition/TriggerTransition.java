/*
 * Base class for value-triggered transitions. It holds the target transition name and serializes
 * it as a TransitionName child in XML and as transitionname in JSON. When the subclass's
 * executeValue accepts a parameter's value, it returns that name. ButtonTransition,
 * ConditionTransition and LimitDayTransition each wrap the base XML output in their own XML_TAG
 * element, and they call the base readXML first.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 *
 * 触发器转移，解析流程转移属性的基类.
 *     
 */
public abstract class TriggerTransition implements XmlJSONTransform{
	
	private String transition;
	
	public static final String ARRAY_XML_TAG = "TriggerTransitions";
	public static final String XML_TAG = "TriggerTransition";
	
	/**
	 * 对应的转移.
	 * @return 对应的转移.
	 * 
	 */
	public String getTransition() {
		return transition;
	}
	
	/**
	 * 设置对应的转移.
	 * @param transition 转移
	 */
	public void setTransition(String transition){
		this.transition = transition;
	}
	
	/**
	 * 执行触发器.

	 * @param parameter 执行的参数.
	 * @return 如果执行成功，返回转移，否则返回null
	 */
	public String execute(Parameter parameter){
		// Only the parameter's value is passed on; a null result means the trigger did not fire.
		if (executeValue(parameter.getValue())) {
            return getTransition();
        }
		return null;
	}
	
	/**
	 * 转换成xml
	 * @param writer xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Writes only the child element; the enclosing element is opened and closed by the
		// subclass.
		writer.startTAG("TransitionName").attr("name", getTransition()).end();
	}

	/**
	 * 解析xml
	 * @param reader reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
			if (tagName.equals("TransitionName")) {
				// A TransitionName tag without a name attribute sets the transition to null.
				setTransition( reader.getAttrAsString("name", null));
			} 			
		}
	}
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("transitionname")) {
			setTransition(jo.getString("transitionname"));
		}
		
	}

	@Override
	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
	    try {
			// Subclasses can extend this object with their own keys, as ConditionTransition does
			// after calling super.createJSON.
			jo.put("transitionname", getTransition());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		return jo;
	}

	public abstract boolean executeValue(Object value);

}
