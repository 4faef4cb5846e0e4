package com.fr.bi.fs;

import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

/**
 * A BI report (bid) shared with a user.
 */
public class BISharedReportNode extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * -1 until set by the two-argument constructor or setBid.
     */
    private long bid = -1;

    private long userId = -1;

    public BISharedReportNode() {
    }

    public BISharedReportNode(long bid, long userId) {
        this.bid = bid;
        this.userId = userId;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Compares bid and userId only, not id. Two rows that share the same report with the same user
     * are therefore equal.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof BISharedReportNode
                && ((BISharedReportNode) obj).bid == bid && ((BISharedReportNode) obj).userId == userId;
    }

    /**
     * The pair (bid, userId) is given as a column group of the table. These are the same two
     * fields equals4Properties compares.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BISharedReportNode.class, new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("bid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false)
    }, new String[][]{{"bid", "userId"}});
}
