/*
 * Represents a quick-query node of the navigation tree that points at a process by id and name and
 * carries its display fields and conditions as text. parseJSON fills the base fields through
 * BaseEntry first and then the process fields, and createJSONConfig adds the same four values to
 * the base JSON. Because createShowJSONConfig is not overridden, BaseEntry's version calls this
 * createJSONConfig, so the display JSON carries them too. TABLE_MAPPER stores the fields in
 * fr_fastqueryentry, where the showname and conditions columns are 255 wide.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * Quick query.
 *
 */
public class FastQueryEntry extends BaseEntry {
    private String processname = null;
    
    /**
     * Holds the JSON text of the showname array that parseJSON receives, not the array itself.
     */
    private String showname = null;
    
    /**
     * Holds the JSON text of the conditions array read by parseJSON.
     */
    private String conditions = null;

    private long processid = 0;
    
    /**
     * BaseEntry.createJSONConfig puts this prefix before the id, so an entry with id 12 gets "612"
     * as both its "id" and its "value".
     */
    public static final String TYPE_PREFIX = "6";
    
    /**
     * DB table name.
     */
    public static final String TABLE_NAME = "fr_fastqueryentry";
    
    
    /**
     * The base fields are read first, since BaseEntry.parseJSON also sets the id and the sort
     * index.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        setProcessname(jo.getString("processname"));
        setProcessid(jo.getLong("processid"));
        // The array is kept as its JSON text, and createJSONConfig later writes that text back as
        // a plain string value.
        setShowname(jo.getJSONArray("showname").toString());
        setConditions(jo.getJSONArray("coditions").toString());
    }
    
    /**
     * The inherited equals4Properties and hashCode4Properties look only at the base fields, so two
     * entries that differ only in these query fields count as equal.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("processname", getProcessname());
        jo.put("processid", getProcessid());
        jo.put("showname", getShowname());
        jo.put("conditions", getConditions());
        return jo;
    }

    public int getEntryType() {
    	// Equals 6, matching the "6" of TYPE_PREFIX.
    	return EntryConstants.TYPE.FASTQUERY;
    }

    /* (non-Javadoc)
	 * @see com.fr.web.platform.entry.BaseEntry#getTypePrefix()
	 */
	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	/**
	 * 得到流程实体名字
	 * @return 流程实体名字
	 */
	public String getProcessname() {
		return processname;
	}

	/**
	 *设置流程实体名字
	 * @param processname 流程实体名字
	 */
	public void setProcessname(String processname) {
		this.processname = processname;
	}

	/**
	 * 得到流程id
	 * @return    流程id
	 */
	public long getProcessid() {
		return processid;
	}

	/**
	 * 设置流程id
	 * @param processid  流程id
	 */
	public void setProcessid(long processid) {
		this.processid = processid;
	}

	/**
	 * 得到快速查询显示字段名
	 * @return  快速查询显示字段名
	 */
	public String getShowname() {
		return showname;
	}

	/**
	 * 设置快速查询显示字段名
	 * @param showname 快速查询显示字段名
	 */
	public void setShowname(String showname) {
		this.showname = showname;
	}

	/**
	 * 得到快速查询条件名
	 * @return  快速查询条件名
	 */
	public String getConditions() {
		return conditions;
	}

	/**
	 * 设置快速查询条件名
	 * @param conditions 快速查询条件名
	 */
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	/**
     * Table Mappers for Table.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            FastQueryEntry.class, new Table(TABLE_NAME),
            new  FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(BaseEntry.ID,BaseEntry.IDTYPE, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID, new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName", BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("processid", IDTYPE, "processid", new ColumnSize(10), false),
                    new CommonFieldColumnMapper("processname", DISPLAYNAMETYPE, "processname", new ColumnSize(255), false ),
                    new CommonFieldColumnMapper("showname", DISPLAYNAMETYPE, "showname", new ColumnSize(255), false),
                    new CommonFieldColumnMapper("conditions", DISPLAYNAMETYPE, "conditions", new ColumnSize(255), false),
                    new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
                    }, 0);

}
