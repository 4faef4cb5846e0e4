package com.fr.fs.base.entity;

/**
 * RoleDataConnectionPrivilege of a company role (its own table).
 */
public class CompanyRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    /**
     * Fixed serial version, so a serialized privilege stays readable while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public CompanyRoleDataConnectionPrivilege() {
    }

    public CompanyRoleDataConnectionPrivilege(long id) {
        super(id);
    }

    public CompanyRoleDataConnectionPrivilege(long roleId, String name, long view) {
        super(roleId, name, view);
    }

}
