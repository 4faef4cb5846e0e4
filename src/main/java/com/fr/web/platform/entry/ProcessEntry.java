/*
 * Represents a process node of the navigation tree that adds a process id and a process name to
 * the base entry fields. parseJSON takes the process name from the same "text" key that BaseEntry
 * reads as the display name, so right after parsing the two match. createJSONConfig writes both
 * process fields back, and the inherited createShowJSONConfig returns that same JSON. TABLE_MAPPER
 * stores the entry in fr_processentry.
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
 * Process struction of BPM.
 */
public class ProcessEntry extends BaseEntry {

    public ProcessEntry() {

    }

    public ProcessEntry(String displayName) {
        super(displayName);
    }

    public ProcessEntry(String displayName, String description) {
        super(displayName, description);
    }

 
    private String processname = null;
    /**
     * Stays 0 until it is set directly or read by parseJSON.
     */
    private long processid = 0;

    public static final String TYPE_PREFIX = "5";

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "fr_processentry";


    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // Reads "text" again, the key that BaseEntry.parseJSON already used for the display name,
        // so the process name starts out equal to it.
        setProcessName(jo.getString("text"));
        setProcessId(jo.getLong("processid"));
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("processname", getProcessName());
        jo.put("processid", getProcessId());
        return jo;
    }

    /* (non-Javadoc)
    * @see com.fr.web.platform.entry.BaseEntry#getTypePrefix()
    */
    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    /**
     * Only narrows the type check, so processname and processid play no part in equality.
     * hashCode4Properties is inherited unchanged, which keeps the hash in line with this equality.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ProcessEntry)) {
            return false;
        }
        return super.equals4Properties(obj);
    }


    public int getEntryType() {
        // Equals 5, matching the "5" of TYPE_PREFIX.
        return EntryConstants.TYPE.PROCESS;
    }

    public Object clone() throws CloneNotSupportedException {
        return (ProcessEntry) super.clone();
    }

    public String getProcessName() {
		return processname;
	}

	public void setProcessName( String processname) {
		this.processname = processname;
	}

    public long getProcessId() {
		return processid;
	}

	public void setProcessId( long processid) {
		this.processid = processid;
	}

    /**
     * Table Mappers for Table.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ProcessEntry.class, new Table(TABLE_NAME),
            new  FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(BaseEntry.ID,BaseEntry.IDTYPE, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID , new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName", BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("processid", IDTYPE, "processid", new ColumnSize(10), false),
                    new CommonFieldColumnMapper("processname", DISPLAYNAMETYPE, "processname", new ColumnSize(255), false ),
                    new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
                    }, 0);

}
