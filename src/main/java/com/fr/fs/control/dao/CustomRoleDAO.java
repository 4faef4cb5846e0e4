package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CustomRole;

import java.util.List;
import java.util.Set;

/**
 * Custom roles, their users and their privileges.
 */
public interface CustomRoleDAO extends RoleDAO {

    /**
     * Privilege reads and updates come from RoleDAO and are keyed by the same role id.
     */
    void save(CustomRole role) throws Exception;

    boolean delete(CustomRole role) throws Exception;

    boolean deleteByID(long id) throws Exception;

    CustomRole findByID(long id) throws Exception;

    boolean updateRoleName(long id, String roleName) throws Exception;

    List findAll() throws Exception;

    CustomRole findByRoleName(String roleName) throws Exception;

    /**
     * The role's user relations (RelationObjects); isread asks for the users themselves.
     */
    Set getUserSet(long roleID, boolean isread) throws Exception;

    void addUsers(long roleID, Set userSet) throws Exception;

    void removeUsers(long roleID, Set userSet) throws Exception;
}
