package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * An entry of the navigation tree that opens a BI report (its id, "reportId").
 */
public class BIReportEntry extends BaseEntry {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_PREFIX = "7";

    public static final String TABLE_NAME = "fr_bireportentry";

    /**
     * Maps the fields to table fr_bireportentry. reportId is a BIGINT that may not be null;
     * description and sortindex may be null.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            BIReportEntry.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(BaseEntry.ID, BaseEntry.IDTYPE, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID, new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName", BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("reportId", Types.BIGINT, "reportId", new ColumnSize(10), false),
                    new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
            }, 0);

    /**
     * -1 until a reportId is set or parsed.
     */
    private long reportId = -1;

    public BIReportEntry() {
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A JSON without reportId keeps the current value rather than resetting it.
        if (jo.has("reportId")) {
            setReportId(jo.getLong("reportId"));
        }
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("reportId", reportId);
        return jo;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public int getEntryType() {
        return EntryConstants.TYPE.BIREPORT;
    }

    /**
     * Equal only to another BIReportEntry with the same base properties and the same reportId.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof BIReportEntry && super.equals4Properties(obj) && reportId == ((BIReportEntry) obj).reportId;
    }

    /**
     * The only field added here is a long, so the copy from super.clone needs no more work.
     */
    public Object clone() throws CloneNotSupportedException {
        return (BIReportEntry) super.clone();
    }
}
