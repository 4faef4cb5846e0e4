package com.fr.fs.base.entity;

/**
 * RoleModulePrivilege of a company role (its own table).
 */
public class CompanyRoleModulePrivilege extends RoleModulePrivilege {

    /**
     * Fixed serial version, so a serialized privilege stays readable while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public CompanyRoleModulePrivilege() {
    }

    public CompanyRoleModulePrivilege(long id) {
        super(id);
    }

    public CompanyRoleModulePrivilege(long roleId, long moduleid, long view, long authorized) {
        super(roleId, moduleid, view, authorized);
    }

}
