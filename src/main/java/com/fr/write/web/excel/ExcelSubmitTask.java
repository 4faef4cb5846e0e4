package com.fr.write.web.excel;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * A batch Excel submit task (op=excel_submit): a name, the write template (under reportlets) the
 * uploaded Excel files fill and submit through, who made it, when, and when it last submitted.
 */
public class ExcelSubmitTask extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * Built once, on first use, under the class lock in getObjectTableMapper.
     */
    private static ObjectTableMapper tableMapper;

    private String name;
    private String reportPath;
    private String description;
    private String creator;
    private Date createTime;
    private Date submitTime;

    /**
     * Leaves createTime null, unlike the four-argument constructor.
     */
    public ExcelSubmitTask() {
    }

    public ExcelSubmitTask(String name, String reportPath, String description, String creator) {
        this.name = name;
        this.reportPath = reportPath;
        this.description = description;
        this.creator = creator;
        // The creation time is taken when the object is made, not when it is saved.
        this.createTime = new Date();
    }

    /**
     * Synchronized so that concurrent first calls build only one mapper. Each mapper's name must
     * match a field of this class, and updateField in the DAO relies on "name" and "submitTime".
     */
    public static synchronized ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new ObjectTableMapper(ExcelSubmitTask.class, new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("reportPath", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1023)),
                    new CommonFieldColumnMapper("creator", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10)),
                    new CommonFieldColumnMapper("submitTime", Types.TIMESTAMP, new ColumnSize(10))
            });
        }
        return tableMapper;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The template's path under reportlets.
     */
    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * When the task last submitted; null when it never did.
     */
    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * The task as the task list shows it: id, name, reportPath, description, creator and the times
     * as yyyy-MM-dd HH:mm:ss ("" for none).
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // getId() is the primary key from DAOBean.
        jo.put("id", getId());
        // Null fields become "" so the list never shows null.
        jo.put("name", name == null ? "" : name);
        jo.put("reportPath", reportPath == null ? "" : reportPath);
        jo.put("description", description == null ? "" : description);
        jo.put("creator", creator == null ? "" : creator);
        jo.put("createTime", createTime == null ? "" : DateUtils.DATETIMEFORMAT2.format(createTime));
        jo.put("submitTime", submitTime == null ? "" : DateUtils.DATETIMEFORMAT2.format(submitTime));
        return jo;
    }

    /**
     * Compares every field except id, so an unsaved task equals a saved one with the same
     * properties. Both times take part, so two tasks made at different moments differ.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ExcelSubmitTask)) {
            return false;
        }
        ExcelSubmitTask t = (ExcelSubmitTask) obj;
        return ComparatorUtils.equals(name, t.name) && ComparatorUtils.equals(reportPath, t.reportPath)
                && ComparatorUtils.equals(description, t.description) && ComparatorUtils.equals(creator, t.creator)
                && ComparatorUtils.equals(createTime, t.createTime) && ComparatorUtils.equals(submitTime, t.submitTime);
    }
}
