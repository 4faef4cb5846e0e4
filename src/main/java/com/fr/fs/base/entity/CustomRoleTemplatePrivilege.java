package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;

/**
 * RoleTemplatePrivilege of a custom role (its own table); roleName names the role when it comes from a
 * server dataset.
 */
public class CustomRoleTemplatePrivilege extends RoleTemplatePrivilege {

    /**
     * Only the six-argument constructor sets roleName; the others leave it null.
     */
    private static final long serialVersionUID = 1L;

    private String roleName;

    public CustomRoleTemplatePrivilege() {
    }

    public CustomRoleTemplatePrivilege(long id) {
        super(id);
    }

    public CustomRoleTemplatePrivilege(long roleId, String path, long page, long write, long design) {
        super(roleId, path, page, write, design);
    }

    public CustomRoleTemplatePrivilege(long roleId, String path, long page, long write, long design, String roleName) {
        super(roleId, path, page, write, design);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Adds roleName to the base comparison. The cast is unchecked, so once the base fields match,
     * obj must be a CustomRoleTemplatePrivilege.
     */
    public boolean equals4Properties(Object obj) {
        return super.equals4Properties(obj) && ComparatorUtils.equals(roleName, ((CustomRoleTemplatePrivilege) obj).roleName);
    }
}
