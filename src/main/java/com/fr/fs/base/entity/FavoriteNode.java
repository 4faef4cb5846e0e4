package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * An entry (type + entry id) a user put in the favorites, in the user's order.
 */
public class FavoriteNode extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * userId and entryid start at -1, type and sortindex at 0.
     */
    private long userId = -1;
    private int type;
    private long entryid = -1;
    private long sortindex;

    public FavoriteNode() {
    }

    public FavoriteNode(long id) {
        this.id = id;
    }

    /**
     * Leaves sortindex at 0.
     */
    public FavoriteNode(long userId, int type, long entryid) {
        this.userId = userId;
        this.type = type;
        this.entryid = entryid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    public long getSortindex() {
        return sortindex;
    }

    public void setSortindex(long sortindex) {
        this.sortindex = sortindex;
    }

    /**
     * Includes sortindex, so moving a node in the order alone makes it differ. id is not compared.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof FavoriteNode)) {
            return false;
        }
        FavoriteNode f = (FavoriteNode) obj;
        return userId == f.userId && type == f.type && entryid == f.entryid && sortindex == f.sortindex;
    }
}
