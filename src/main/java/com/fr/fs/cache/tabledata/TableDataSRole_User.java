package com.fr.fs.cache.tabledata;

/**
 * A user (by name) in a custom role, in the dataset user source.
 */
public class TableDataSRole_User extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    private long sRoleId;
    private String userName;

    /**
     * The id goes into the field inherited from TableDataDAOBean; sRoleId is that of the custom
     * role the user is in.
     */
    public TableDataSRole_User(long id, long sRoleId, String userName) {
        this.id = id;
        this.sRoleId = sRoleId;
        this.userName = userName;
    }

    public long getsRoleId() {
        return sRoleId;
    }

    public void setsRoleId(long sRoleId) {
        this.sRoleId = sRoleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
