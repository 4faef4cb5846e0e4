package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * Entry struction of analysis.
 */
public class AnalysisEntry extends BaseEntry{
    
    /**
     * Stored in the "tdname" column and sent under the same key in the JSON config; null until set
     * or parsed.
     */
    private String tableDataName = null;
    
    /**
     * Return tableDataName
     * 
     * @return tableDataName
     */
    public String getTableDataName() {
        return tableDataName;
    }

    /**
     * Set tableDataName
     * 
     * @param tableDataName
     *            tableDataName
     */

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }
    
    /**
     * Return entry type of analysis, such as '4'.
     */
    public String getTypePrefix() {
        return TYPE_PREFIX;
    }
    
    static public final String TYPE_PREFIX = "4";
    /**
     * Table name.
     */
    static public final String TABLE_NAME = "fr_analysisentry";
    
    /**
     * Column name of tableDataName.
     */
    public static final String DATANAME = "tdname";
    
    /**
     * Column tpye of tableDataName.
     */
    public static final int DDTYPE = Types.VARCHAR;
    
    private final int PRIME = 31;
    protected int hashCode4Properties() {
        // Folds the base hash in first, then adds this entry's table data name, so two entries
        // equal under equals4Properties get the same value.
        int result = PRIME * super.hashCode4Properties()
                + ((tableDataName == null) ? 0 : tableDataName.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        // Only another AnalysisEntry can match; a base entry with equal fields still compares
        // unequal here.
        if (!(obj instanceof AnalysisEntry)) {
            return false;
        }
        return super.equals4Properties(obj) && ComparatorUtils.equals(
                ((AnalysisEntry) obj).tableDataName, this.tableDataName);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException  {
        return (AnalysisEntry)super.clone();        
    }
    

    /**
     * Create JSON Object for display, without the table data name.
     *
     * @return the json of the entry.
     * @throws JSONException JSON exception.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
        // Calls the base builder directly instead of this class's createJSONConfig, so the
        // "tdname" key is left out of the display JSON.
        JSONObject jo  = super.createJSONConfig();
        jo.put("nodeicon", "analy");
        return jo;
    }

    /**
     * Create JSON Object.
     *
     * @return the json of the entry.
     * @throws JSONException JSON exception.
     */

    public JSONObject createJSONConfig() throws JSONException {
        // Adds the same node icon as the display JSON, plus the table data name.
        JSONObject jo = super.createJSONConfig();
        jo.put("nodeicon", "analy");
        jo.put(AnalysisEntry.DATANAME, getTableDataName());
        return jo;
    }

    /**
     * Parse the JSON Object to bulid the Entry.
     *
     * @param jo JSON Object.
     * @throws JSONException JSON exception.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // getString throws JSONException when "tdname" is absent, so every parsed analysis entry
        // must carry it.
        setTableDataName(jo.getString(AnalysisEntry.DATANAME));
    }
    
    /**
     * Return entry type of analysis.
     */
    public int getEntryType() {
        return EntryConstants.TYPE.ANALYSIS;
    }

    
    /**
     * Field names here must match the bean properties; the table data name column is mapped as not
     * nullable, like the parent and display name.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            AnalysisEntry.class, new Table(TABLE_NAME),
            new  FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(BaseEntry.ID,BaseEntry.IDTYPE, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID , new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName",  BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("tableDataName", DDTYPE, DATANAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
                    }, 0);

}
