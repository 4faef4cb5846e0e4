package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.FavoriteNode;

/**
 * A favorite entry of a user (by name), in the dataset user source.
 */
public class TableDataFavoriteNode extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    private String userName;
    private int type;
    private long entryid;

    /**
     * Only the id is set; the user name stays null, and the type and entry id stay 0.
     */
    public TableDataFavoriteNode(long id) {
        this.id = id;
    }

    /**
     * Copies the id, type and entry id. The user is recorded by the name passed in.
     */
    public TableDataFavoriteNode(String userName, FavoriteNode favorite) {
        this.id = favorite.getId();
        this.userName = userName;
        this.type = favorite.getType();
        this.entryid = favorite.getEntryid();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    /**
     * The favorite as the platform user of that id sees it.
     */
    public FavoriteNode getFavoriteNode(long userId) {
        // The user id comes from the caller, because this row stores only a name. The row's id is
        // set afterwards.
        FavoriteNode node = new FavoriteNode(userId, type, entryid);
        node.setId(id);
        return node;
    }
}
