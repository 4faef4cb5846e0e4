/*
 * Abstract base for ad hoc table data, holding a description and a Semantic and reading and
 * writing them as XML and JSON for subclasses to extend. Subclasses supply getType, which also
 * forms the icon class name. readXML deals with one child node per call and ignores unknown tags,
 * so subclasses can add their own. clone replaces the semantic with a clone of it, so the copy
 * does not share that object.
 */
package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.Semantic;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * ADHOCTableData consists of edited semantics and description.
 *
 */
public abstract class ADHOCTableData extends AbstractParameterTableData implements JSONTransform{
	
	public abstract int getType();
	
	private Semantic semantic = null;
	private String description = null;
	
	public String getIconClass() {
		// E.g. a subclass whose getType returns 1 gets "adhoc_design_list_icon_1".
		return "adhoc_design_list_icon_" + this.getType();
	}

	public ADHOCTableData(){
		
	}
	
	public ADHOCTableData(String description, Semantic semantic){
		this.description = description;
		this.setSemantic(semantic);
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Semantic getSemantic() {
		return semantic;
	}
	public void setSemantic(Semantic semantic) {
		this.semantic = semantic;
	}
	
	/**
	 * Used by XMLable's subclass to read XMLable object from a xml reader.
	 * 
	 * @param reader
	 *            xml reader.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("Description".equals(tagName)) {
				this.setDescription(reader.getElementValue());
			} else if ("Semantic".equals(tagName)) {
				// A new Semantic is made on each Semantic tag, which replaces any earlier one, and
				// the reader fills it from the child nodes.
				this.semantic = new Semantic();
				reader.readXMLObject(this.semantic);
			}
		}
	}
	
	/**
	 * Writes the data as the xml tag.
	 * 
	 * @param writer
	 *            The output writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// An empty description is not written, so it reads back as null rather than "".
		if (StringUtils.isNotEmpty(this.description)) {
			writer.startTAG("Description").textNode(
					this.description).end();
		}
		if (this.semantic != null) {
			writer.startTAG("Semantic");
			this.semantic.writeXML(writer);
			writer.end();
		}
	}


	//////////////////////////////////json method 
	public void parseJSON(JSONObject jo) throws Exception{
		// Missing keys reset the field to null, so parsing replaces both fields rather than
		// merging with what was there.
		if(jo.has("description")){
			this.setDescription(jo.getString("description"));			
		}else{
			this.setDescription(null);
		}
		if(jo.has("semantic")){
			Semantic semantic = new Semantic();
			semantic.parseJSON(jo.getJSONObject("semantic"));
			this.setSemantic(semantic);
		}else{
			this.setSemantic(null);
		}
	}

	public JSONObject createJSON() throws Exception{
		JSONObject jo = new JSONObject();
		if(StringUtils.isNotEmpty(description)){
			jo.put("description", this.getDescription());
		}
		if (semantic != null) {
			jo.put("semantic", this.semantic.createJSON());
		}
		return jo;
	}
	
	/**
	 * Compares description and semantic only; subclasses override this to add their own fields.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ADHOCTableData && ComparatorUtils.equals(this.description, ((ADHOCTableData) obj).description)
				&& ComparatorUtils.equals(this.semantic, ((ADHOCTableData) obj).semantic);
	}
	
    /**
     * @return clone.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        ADHOCTableData cloned = (ADHOCTableData) super.clone();
        cloned.setDescription(description);
        // A null semantic is left as the parent's clone set it; otherwise the copy gets the result
        // of Semantic.clone instead of the shared reference.
        if(this.getSemantic() != null){
        	cloned.setSemantic((Semantic)this.getSemantic().clone());
        }
        return cloned;
    }
}
