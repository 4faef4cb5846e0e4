package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Set;

/**
 * The privileges of a role: entries, entry sets, modules, templates, data connections, the
 * departments / company roles it manages, and those of the plates. Each update adds one list and
 * removes the other.
 */
public interface RoleDAO {

    /**
     * Each getter reads through the relation the implementing class supplies for that privilege
     * kind.
     */
    Set getEntryPrivileges(long roleID) throws Exception;

    Set getESPrivileges(long roleID) throws Exception;

    Set getModulePrivileges(long roleID) throws Exception;

    /**
     * The plate name selects which relation is read, so updatePlatePrivileges must get the same
     * name to change this set.
     */
    Set getPrivilegesWithPlateName(long roleID, String plateName) throws Exception;

    /**
     * Departments and company roles share one relation, so both come back in this single set.
     */
    Set getDepAndCrolePrivileges(long roleID) throws Exception;

    Set getTemplatePrivileges(long roleID) throws Exception;

    Set getDataConnectionPrivileges(long roleID) throws Exception;

    void updateEntryPrivileges(long roleID, List needAdd, List needRemove) throws Exception;

    void updateESPrivileges(long roleID, List needAdd, List needRemove) throws Exception;

    void updateModulePrivileges(long roleID, List needAdd, List needRemove) throws Exception;

    void updateTemplatePrivileges(long roleID, List needAdd, List needRemove) throws Exception;

    void updateDataConnectionPrivileges(long roleID, List needAdd, List needRemove) throws Exception;

    void updatePlatePrivileges(long roleID, List needAdd, List needRemove, String plateName) throws Exception;

    void updateDepAndCrolePrivilege(long roleID, List needAdd, List needRemove) throws Exception;

    /**
     * Moves the entry privileges of the entries of one type along the given order of entry ids.
     */
    void sortByEntryID(int entryType, long[] entryIDs, DAOSession session) throws Exception;
}
