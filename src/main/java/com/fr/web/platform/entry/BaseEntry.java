package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Base entry represent as an element of navigate tree
 */
abstract public class BaseEntry extends DAOBean implements Entry {

    /**
     * Written as "0" followed by the number in JSON output, but read back with getLong in
     * parseJSON.
     */
    private long parentId;

    private String displayName;

    private String description;

    /**
     * Constructor.
     */
    public BaseEntry() {

    }

    /**
     * Constructor for displayName.
     * @param displayName display name.
     */
    public BaseEntry(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Constructor for all the property.
     * @param displayName display name.
     * @param description description.
     */
    public BaseEntry(String displayName, String description) {
        this(displayName);
        this.description = description;
    }

    /**
     * Create JSON Object for display.
     *
     * @return json object.
     * @throws JSONException JSON exception.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
        return createJSONConfig();
    }

    /**
     * Create JSON Object.
     *
     * @return json object.
     * @throws JSONException JSON exception.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // The id in JSON is the type prefix followed by the numeric id, e.g. prefix "4" with id 12
        // gives "412", so ids of different entry types stay distinct in one tree.
        jo.put("id", getTypePrefix() + getId());
        jo.put("type", getTypePrefix());
        // The leading "0" makes the parent id a string; parent 0 gives "00", and getLong on it
        // still yields 0.
        jo.put("parentId", "0" + getParentId());
        // Uses getRealDisplayName so subclasses can trim the text shown in the tree without
        // changing the stored name.
        jo.put("text", getRealDisplayName());
        jo.put("value", getTypePrefix() + getId());
        jo.put("description", getDescription());
        jo.put("sortindex", sortindex);
        return jo;
    }

    /**
     * Parse the JSON Object to build the Entry.
     * @param jo the json object.
     * @throws JSONException json exception.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // "text" and "description" are required; getString throws JSONException if either is
        // absent.
        setDisplayName(jo.getString("text"));
        setDescription(jo.getString("description"));
        setParentId(jo.getLong("parentId"));
        // Sortindex is optional and keeps its current value when the key is missing.
        if (jo.has("sortindex")) {
            setSortindex(jo.getLong("sortindex"));
        }
        // A blank or missing id leaves the current id untouched, which lets new entries be parsed
        // before they have one.
        if (jo.has("id") && StringUtils.isNotBlank(jo.getString("id"))) {
            // Reads the id as a number, so it must be the plain numeric id, not the prefixed form
            // written by createJSONConfig.
            setId(jo.getLong("id"));
        }
    }

    /**
     * Get the Entry's type prefix, such as '1'.
     */
    public abstract String getTypePrefix();


    
   /**
     * sortindex in all entry.
     */
    protected long sortindex;
    
    /**
     * get sortindex
     * @return sortindex
     */
    public long getSortindex() {
        return sortindex;
    }

    /**
     * set sortindex
     * @param sortindex, sort value
     */
    public void setSortindex(long sortindex) {
        this.sortindex = sortindex;
    }

    /**
     * Set parent id
     *
     * @param parentId parent id
     */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Return parent id 
     *
     * @return parent id
     */
    public long getParentId() {
        return parentId;
    }

    /**
     * Set display name
     *
     * @param displayName display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Return display name
     *
     * @return display name
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Return real display name.
     *
     * @return real display name
     */
    protected String getRealDisplayName() {
        return displayName;
    }

    /**
     * Set description
     *
     * @param des description
     */
    public void setDescription(String des) {
        this.description = des;
    }

    /**
     * Return description
     *
     * @return description
     */
    public String getDescription() {
        return this.description;
    }
    
    public int getShowType() {
        return -1;
    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    /**
     * ID in Database.
     */
    public static final String ID = "id";
    /**
     * ParentID in Database.
     */
    public static final String PARENTID = "parent";
    /**
     * DisplayName in Database.
     */
    public static final String DISPLAYNAME = "name";
    /**
     * Description in Database.
     */
    public static final String DESCRIPTION = "description";
    /**
     * Type of ID in Database.
     */
    public static final int IDTYPE = Types.INTEGER;
    /**
     * Type of ParentID in Database.
     */
    public static final int PARENTIDTYPE = Types.INTEGER;
    /**
     * Type of DisplayName in Database.
     */
    public static final int DISPLAYNAMETYPE = Types.VARCHAR;
    /**
     * Type of Description in Database.
     */
    public static final int DESCRIPTIONTYPE = Types.VARCHAR;

    /**
     * sortindex in database
     */
    public static final String SORTINDEX = "sortindex";
    
    /**
     * type of sortindex
     */
    public static final int SORTINDEXTYPE = Types.BIGINT;

    /**
     * Mixes description, display name, id and parent id with multiplier 31; sortindex is not part
     * of the hash or of equality.
     */
    protected int hashCode4Properties() {
        final int result2 = 1;
        int result = result2;
        result = 31 * result + ((description == null) ? 0 : description.hashCode());
        result = 31 * result + ((displayName == null) ? 0 : displayName.hashCode());
        // Folds the high 32 bits of the long into the low bits, the same way Long.hashCode does.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (parentId ^ (parentId >>> 32));
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof BaseEntry)) {
            return false;
        }
        BaseEntry entry = (BaseEntry) obj;
        // Equality covers the same four fields as the hash, so the two stay consistent.
        return entry.id == id
                && entry.parentId == parentId
                && ComparatorUtils.equals(entry.displayName, displayName)
                && ComparatorUtils.equals(entry.description, description);
    }
    
    public Object clone() throws CloneNotSupportedException {
    	return (BaseEntry)super.clone();
    }

}
