package com.fr.fs.base.entity;

/**
 * RoleDepAndCRolePrivilege of a company role (its own table).
 */
public class CompanyRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    /**
     * Fixed serial version, so a serialized privilege stays readable while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public CompanyRoleDepAndCRolePrivilege() {
    }

    public CompanyRoleDepAndCRolePrivilege(long id) {
        super(id);
    }

    public CompanyRoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid) {
        super(roleid, type, deporcroleid);
    }

}
