package com.fr.fs.base.entity;

/**
 * RoleTemplatePrivilege of a company role (its own table).
 */
public class CompanyRoleTemplatePrivilege extends RoleTemplatePrivilege {

    /**
     * Fixed serial version, so a serialized privilege stays readable while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public CompanyRoleTemplatePrivilege() {
    }

    public CompanyRoleTemplatePrivilege(long id) {
        super(id);
    }

    public CompanyRoleTemplatePrivilege(long roleId, String path, long page, long write, long design) {
        super(roleId, path, page, write, design);
    }

}
