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
 * File Entry.
 */
public class FileEntry extends BaseEntry {
    /**
     * Constructor.
     */
    public FileEntry() {
    }

    /**
     * Constructor for display name.
     * @param displayName display name.
     */
    public FileEntry(String displayName) {
        super(displayName);
    }

    /**
     * Constructor for all the property.
     * @param displayName display name.
     * @param description description.
     * @param path path.
     */
    public FileEntry(String displayName, String description, String path) {
        super(displayName, description);
        this.path = path;
    }

    /**
     * Set path
     *
     * @param path path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Return path
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Create JSON Object for display, without the path.
     *
     * @return the json of the entry.
     * @throws JSONException JSON exception.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
        // Calls the base builder directly so the display JSON never carries the path;
        // createJSONConfig builds on this and adds it.
        JSONObject jo = super.createJSONConfig();
        jo.put("nodeicon", getNodeIcon());
        return jo;
    }

    /**
     * Create JSON Object.
     *
     * @return the json of the entry.
     * @throws JSONException JSON exception.
     */
    public JSONObject createJSONConfig() throws JSONException {
        // Builds on the display JSON, so the full config has the node icon plus the path.
        JSONObject jo = createShowJSONConfig();
        jo.put(FileEntry.PATH, getPath());
        return jo;
    }

    private String getNodeIcon() {
        // Suffixes are checked in order and the first match wins; names matching none fall back to
        // "cpr". getDisplayName must not be null here.
        if (getDisplayName().endsWith(".adr")) {
            return "adr";
        }
        if (getDisplayName().endsWith(".cpt")) {
            return "cpt";
        }
        if (getDisplayName().endsWith(".cpr")) {
            return "cpr";
        }
        if (getDisplayName().endsWith(".xls")) {
            return "excel";
        }
        if (getDisplayName().endsWith(".doc")) {
            return "word";
        }

        if (getDisplayName().endsWith(".pdf")) {
            return "pdf";
        }

        // Checked after ".adr"; a name ending in ".adr" does not end in ".ad", so the order only
        // matters for readability.
        if (getDisplayName().endsWith(".ad")) {
            return "analy";
        }
        //else just cpr
        return "cpr";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fr.web.platform.entry.BaseEntry#getRealDisplayName()
     */
    protected String getRealDisplayName() {
        String name = getDisplayName();
        // Drops the extension only for the report types listed in needRemovePrefix, e.g.
        // "sales.cpt" shows as "sales", while "sales.xls" keeps its extension.
        if (needRemovePrefix(name)) {
            // lastIndexOf removes only the final extension, so "a.b.cpt" shows as "a.b".
            return name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }
    
    private boolean needRemovePrefix(String name) {
        return name.endsWith(".cpt") || name.endsWith(".cpr") || name.endsWith(".adr") || name.endsWith(".ad");
    }

    
    protected int hashCode4Properties() {
        int result = 31 * super.hashCode4Properties()
                + ((path == null) ? 0 : path.hashCode());
        return result;
    }


    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof FileEntry)) {
            return false;
        }
        return super.equals4Properties(obj)
                && ComparatorUtils.equals(path, ((FileEntry) obj).path);
    }
    
    
    public Object clone() throws CloneNotSupportedException {
        return (FileEntry)super.clone();        
    }

    /* (non-Javadoc)
	 * @see com.fr.web.platform.entry.BaseEntry#getTypePrefix()
	 */
	public String getTypePrefix() {
		return TYPE_PREFIX;
	}
	/**
     * Parse the JSON Object to bulid the Entry.
     *
     * @param jo JSON Object.
     * @throws JSONException JSON exception.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // "path" is required in parsed JSON; getString throws if it is absent.
        setPath(jo.getString(FileEntry.PATH));
    }

	/**
	 * Type for file entry
	 */
	public int getEntryType() {
		return EntryConstants.TYPE.FILE;
	}
	
    
    /**
     * specify is a cpr entry
     */
    public boolean isCpr(){
        // Checks the path, not the display name, and throws if path is null.
        return path.endsWith(".cpr");
    }


    /**
     * Stored in the "uri" column, not in a column named by PATH, and mapped as a string type.
     */
    private String path;

    public static final String TYPE_PREFIX = "1";

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "fr_fileentry";

    /**
     * Column name of path.
     */
    public static final String PATH = "path";

    /**
     * Column type of path.
     */
    public static final int PATHTYPE = Types.INTEGER;

    /**
     * Table Mappers for FileEntry Table.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
           FileEntry.class, new Table(TABLE_NAME),
           new  FieldColumnMapper[]{
                   new PrimaryKeyFCMapper(BaseEntry.ID,BaseEntry.IDTYPE, new ColumnSize(10)),
                   new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID, new ColumnSize(10), false),
                   new CommonFieldColumnMapper("displayName", BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                   new CommonFieldColumnMapper("path", DISPLAYNAMETYPE, "uri", new ColumnSize(255), false ),
                   new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                   new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
                   }, 0);
    
    
}
