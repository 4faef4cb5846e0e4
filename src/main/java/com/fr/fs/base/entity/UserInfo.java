package com.fr.fs.base.entity;

import java.io.Serializable;

/**
 * The logged-in user kept in the session: id, name and password of a platform user.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An id of -1 means no user yet. The no-arg instance keeps it, with a null name and a null
     * password.
     */
    private long id = -1;
    private String username;
    private String password;

    public UserInfo() {
    }

    public UserInfo(long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
