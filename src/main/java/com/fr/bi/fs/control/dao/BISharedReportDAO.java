package com.fr.bi.fs.control.dao;

import com.fr.fs.base.entity.User;

/**
 * Which users a BI report is shared with.
 */
public interface BISharedReportDAO {

    /**
     * Shares the report with exactly these users.
     */
    void resetSharedByReportIdAndUsers(long reportId, long[] userIds);

    /**
     * findTemplateIdsByUserId answers the reverse question: the reports shared with one user.
     */
    User[] findUsersByReportId(long reportId);

    long[] findTemplateIdsByUserId(long userId);
}
