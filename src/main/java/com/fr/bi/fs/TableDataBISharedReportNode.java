package com.fr.bi.fs;

import com.fr.fs.cache.tabledata.TableDataDAOBean;

/**
 * A BI report (templateId) shared with a user, in the dataset user source of the platform.
 */
public class TableDataBISharedReportNode extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * -1 until set. No constructor takes these values, so only the setters give them.
     */
    private long templateId = -1;
    private long userId = -1;

    public TableDataBISharedReportNode(long id) {
        this.id = id;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
