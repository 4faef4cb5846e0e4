package com.fr.fs.base.entity;

/**
 * RoleEntryPrivilege of a company role (its own table).
 */
public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {

    /**
     * Fixed serial version, so a serialized privilege stays readable while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public CompanyRoleEntryPrivilege() {
    }

    public CompanyRoleEntryPrivilege(long id) {
        super(id);
    }

    public CompanyRoleEntryPrivilege(long roleId, int type, long entryid) {
        super(roleId, type, entryid);
    }

    /**
     * Same as the three-argument form with view, edit and authorized given as well.
     */
    public CompanyRoleEntryPrivilege(long roleId, int type, long entryid, long view, long edit, long authorized) {
        super(roleId, type, entryid, view, edit, authorized);
    }

}
