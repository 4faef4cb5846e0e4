package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;

/**
 * RoleEntryPrivilege of a custom role (its own table); roleName names the role when it comes from a
 * server dataset.
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless given through a constructor taking it or the setter.
     */
    private String roleName;

    public CustomRoleEntryPrivilege() {
    }

    public CustomRoleEntryPrivilege(long id) {
        super(id);
    }

    /**
     * Leaves roleName null, as for a stored role.
     */
    public CustomRoleEntryPrivilege(long roleId, int type, long entryid) {
        super(roleId, type, entryid);
    }

    public CustomRoleEntryPrivilege(long roleId, int type, long entryid, String roleName) {
        super(roleId, type, entryid);
        this.roleName = roleName;
    }

    /**
     * Sets view, edit and authorized but leaves roleName null.
     */
    public CustomRoleEntryPrivilege(long roleId, int type, long entryid, long view, long edit, long authorized) {
        super(roleId, type, entryid, view, edit, authorized);
    }

    public CustomRoleEntryPrivilege(long roleId, int type, long entryid, long view, long edit, long authorized, String roleName) {
        super(roleId, type, entryid, view, edit, authorized);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The role name counts too: equal base properties with different role names are not equal.
     */
    public boolean equals4Properties(Object obj) {
        return super.equals4Properties(obj) && ComparatorUtils.equals(roleName, ((CustomRoleEntryPrivilege) obj).roleName);
    }
}
