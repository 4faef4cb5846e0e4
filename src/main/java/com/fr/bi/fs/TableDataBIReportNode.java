package com.fr.bi.fs;

import com.fr.fs.cache.tabledata.TableDataDAOBean;

import java.util.Date;

/**
 * A BI report of a user (by name), in the dataset user source of the platform.
 */
public class TableDataBIReportNode extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the user by name where BIReportNode holds an id. getBIReportNode takes the id back
     * from its caller.
     */
    private String userName;
    private String path;
    private String reportName;
    private Date createTime;
    private Date modifyTime;
    private String description;

    public TableDataBIReportNode(long id) {
        this.id = id;
    }

    /**
     * Takes the node's values as they are. The two Date objects are shared with the node, not
     * copied.
     */
    public TableDataBIReportNode(String userName, BIReportNode node) {
        this.id = node.getId();
        this.userName = userName;
        this.path = node.getPath();
        this.reportName = node.getReportName();
        this.createTime = node.getCreateTime();
        this.modifyTime = node.getLastModifyTime();
        this.description = node.getDescription();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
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
    public BIReportNode getBIReportNode(long userId) {
        // The constructor sets both times to now; they are then overwritten with the stored ones,
        // so a null time stays null.
        BIReportNode node = new BIReportNode(userId, reportName, path);
        node.setId(id);
        node.setCreateTime(createTime);
        node.setLastModifyTime(modifyTime);
        node.setDescription(description);
        return node;
    }
}
