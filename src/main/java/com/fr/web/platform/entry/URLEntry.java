package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * An entry of the navigation tree that opens an address (JSON and column "url").
 */
public class URLEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_PREFIX = "3";

    public static final String TABLE_NAME = "fr_urlentry";

    public static final String URL = "url";

    /**
     * url is a VARCHAR of up to 1023 characters and may be null; the other columns are mapped as
     * in BIReportEntry.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            URLEntry.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(BaseEntry.ID, BaseEntry.IDTYPE, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID, new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName", BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("url", Types.VARCHAR, URL, new ColumnSize(1023), true),
                    new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
            }, 0);

    /**
     * Null when none was given, or when the parsed JSON had no url.
     */
    private String url;

    public URLEntry() {
    }

    public URLEntry(String displayName, String url) {
        super(displayName);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A JSON without url clears the field to null instead of keeping it, unlike reportId in
        // BIReportEntry.
        setUrl(jo.optString(URL, null));
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put(URL, url);
        return jo;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public int getEntryType() {
        return EntryConstants.TYPE.URL;
    }

    /**
     * Equal only to another URLEntry with the same base properties and the same url.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof URLEntry && super.equals4Properties(obj) && ComparatorUtils.equals(url, ((URLEntry) obj).url);
    }

    /**
     * url is a String, which cannot change, so copies may share it.
     */
    public Object clone() throws CloneNotSupportedException {
        return (URLEntry) super.clone();
    }
}
