package com.fr.fs.cache.tabledata;

import com.fr.fs.adhoc.ADHOCReportNode;

import java.util.Date;

/**
 * An ad hoc report of a user (by name), in the dataset user source.
 */
public class TableDataADHOCReportNode extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    private String userName;
    /**
     * -1 until set; the id-only constructor keeps it.
     */
    private long parentId = -1;
    private String path;
    private String reportName;
    private Date createTime;
    private String description;

    /**
     * Only the id is set; the other fields stay null.
     */
    public TableDataADHOCReportNode(long id) {
        this.id = id;
    }

    /**
     * Keeps the user name passed in; the node's own user is not read.
     */
    public TableDataADHOCReportNode(String userName, ADHOCReportNode node) {
        this.id = node.getId();
        this.userName = userName;
        this.parentId = node.getParentId();
        this.path = node.getPath();
        this.reportName = node.getReportName();
        // The Date object is shared with the node, not copied.
        this.createTime = node.getCreateTime();
        this.description = node.getDescription();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The report as the platform user of that id sees it.
     */
    public ADHOCReportNode getADHOCReportNode(long userId) {
        // The row's id is set on the node explicitly, whatever the constructor assigns.
        ADHOCReportNode node = new ADHOCReportNode(userId, this);
        node.setId(id);
        return node;
    }
}
