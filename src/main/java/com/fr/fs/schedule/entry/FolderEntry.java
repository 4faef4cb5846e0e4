/*
 * A folder entry, mapped to the fr_folderentry table and rendered as a JSON node that is flagged
 * complete and as having children. It adds sortindex to the inherited property hash and equality,
 * and reports entry type 0 with type prefix "0".
 */
package com.fr.fs.schedule.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;

public class FolderEntry extends BaseEntry {
	
	public static final String TYPE_PREFIX = "0";
	
    public static final String TABLE_NAME = "fr_folderentry";
    
    
    /**
     * Maps each field to a column: id is the integer primary key, parentId is stored in column
     * parent, displayName in name, and description and sortindex keep their own names.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
    		FolderEntry.class, new Table(TABLE_NAME), new FieldColumnMapper[]{ 
    			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
                new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
                new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name",
                                            new ColumnSize(255), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
                new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
            },
            0);

	private static final long serialVersionUID = 1L;
	
	private final int PRIME = 31;
	private final int FIVETIMES2 = 32;
	
	public FolderEntry(){
		super();
	}
	
	public FolderEntry(String id){
		super(id);
	}
	
	public FolderEntry(String id, String displayName){
		super(id, displayName);
	}
	
	public JSONObject createJSONConfig() throws JSONException{
	    return createJSONConfig(false);
	}
	
	/**
	 * isexpand is written as the negation of the argument, so the no-argument overload, which
	 * passes false, yields isexpand true; complete and hasChildren are set true regardless of the
	 * argument.
	 */
	public JSONObject createJSONConfig(boolean isExpand) throws JSONException {
		JSONObject jo = super.createJSONConfig();
		jo.put("isexpand", !isExpand);
		jo.put("complete", true);
		jo.put("hasChildren", true);
		return jo;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}
	
	/**
	 * Mixes sortindex in by XORing it with itself shifted right by FIVETIMES2 (32) bits. This
	 * matches equals4Properties, which also requires an equal sortindex.
	 */
	protected int hashCode4Properties() {
		return PRIME * super.hashCode4Properties() + (int) (sortindex ^ (sortindex >>> FIVETIMES2));
	}

	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof FolderEntry))
			return false;
		FolderEntry other = (FolderEntry) obj;
		return super.equals4Properties(obj) && sortindex == other.sortindex;

	}

	public int getEntryType() {
		return 0;
	}
	
	public Object clone() throws CloneNotSupportedException {
	    return (FolderEntry) super.clone();
	}
}
