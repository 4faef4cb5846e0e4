package com.fr.fs.base.entity;

/**
 * RoleESPrivilege of a company role (its own table).
 */
public class CompanyRoleESPrivilege extends RoleESPrivilege {

    /**
     * Fixed serial version, so serialized privileges stay readable while fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public CompanyRoleESPrivilege() {
    }

    public CompanyRoleESPrivilege(long id) {
        super(id);
    }

    public CompanyRoleESPrivilege(long roleId, int type, long entryid) {
        super(roleId, type, entryid);
    }

}
