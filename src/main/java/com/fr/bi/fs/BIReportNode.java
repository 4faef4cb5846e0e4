package com.fr.bi.fs;

import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * A BI report a user saved: the file (path under the user's BI folder), its name and times. Stored in
 * the platform database (table FR_T_BIReportNode), the server data set (TableDataBIReportNode) or, for
 * the super manager, in fsconfig.xml.
 */
public class BIReportNode extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * -1 until set, when the no-argument or id constructor is used.
     */
    private long userId = -1;

    private String path;

    private String reportname;

    private Date createtime;

    private Date lastModifyTime;

    private String description;

    public BIReportNode() {
    }

    public BIReportNode(long id) {
        this.id = id;
    }

    /**
     * A new report of the user, created and modified now.
     */
    public BIReportNode(long userId, String reportName, String path) {
        this.userId = userId;
        this.reportname = reportName;
        this.path = path;
        this.createtime = new Date();
        // The same Date object is used for both, so a new report starts with equal create and
        // modify times.
        this.lastModifyTime = this.createtime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReportName() {
        return reportname;
    }

    public void setReportName(String reportName) {
        this.reportname = reportName;
    }

    /**
     * The display name is the report name; there is no separate title field.
     */
    public String getDisplayName() {
        return reportname;
    }

    public Date getCreateTime() {
        return createtime;
    }

    public void setCreateTime(Date createTime) {
        this.createtime = createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Marks the report as changed now.
     */
    public void updateLastModifyTime() {
        this.lastModifyTime = new Date();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compares userId, path, name and description, but not id or the two times. A copy saved again
     * with a new modify time still counts as equal.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof BIReportNode)) {
            return false;
        }
        BIReportNode node = (BIReportNode) obj;
        return userId == node.userId
                && ComparatorUtils.equals(path, node.path)
                && ComparatorUtils.equals(reportname, node.reportname)
                && ComparatorUtils.equals(description, node.description);
    }

    /**
     * id, name, times and description for the report lists of the page.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // The path is not written, so feeding this output to parseJSON leaves the node's path as
        // it was.
        jo.put("id", id);
        jo.put("text", reportname);
        jo.put("userId", userId);
        // A missing time is sent as 0, so the page always gets a number.
        jo.put("createTime", createtime == null ? 0 : createtime.getTime());
        jo.put("lastModifyTime", lastModifyTime == null ? 0 : lastModifyTime.getTime());
        if (description != null) {
            jo.put("description", description);
        }
        return jo;
    }

    /**
     * Reads what createJSONConfig writes (id, text, path, description); absent keys keep their value.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // The id is read only when the key is present, since getLong would throw on a missing key.
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        reportname = jo.optString("text", reportname);
        path = jo.optString("path", path);
        description = jo.optString("description", description);
    }

    /**
     * The Dates are copied because Date is mutable. If the clone and original shared one, changing
     * the clone's time would alter the original.
     */
    public Object clone() throws CloneNotSupportedException {
        BIReportNode clone = (BIReportNode) super.clone();
        clone.createtime = createtime == null ? null : new Date(createtime.getTime());
        clone.lastModifyTime = lastModifyTime == null ? null : new Date(lastModifyTime.getTime());
        return clone;
    }

    /**
     * userId is the only column whose last argument is false. Path, name and description are held
     * to 255 characters by their column size.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BIReportNode.class, new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("reportname", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("createtime", Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper("lastModifyTime", Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
    });
}
