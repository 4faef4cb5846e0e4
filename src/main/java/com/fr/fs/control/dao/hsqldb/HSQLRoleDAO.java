/*
 * Reads and rewrites a role's privileges of several kinds (entries, enterprise servers, modules,
 * templates, data connections, departments and custom roles, plates) as rows tied to one role id.
 * Subclasses supply the entity classes and RelationFCMapper objects, so the same logic serves more
 * than one role table. Readers wrap a DAOHashSet over a mapper. Each update method opens a
 * session, begins a transaction and checks that the role exists; most then delete the rows to
 * remove, save the rows to add while skipping unique-key clashes, and commit, rolling back on any
 * exception and closing the session at the end. sortByEntryID rotates entry privileges across a
 * list of entries inside a session supplied by the caller.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateFactory;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.fs.dao.FSDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 给出的是怎样给关系型的数据库做DAO.
 */
public abstract class HSQLRoleDAO extends FSDAO implements RoleDAO {

    /**
     * 根据roleID得到此role拥有的entry权限对象
     * @param roleID Role对象的ID
     * @return 其拥有entry权限的set
     * @throws Exception  数据库异常
     */
    public Set getEntryPrivileges(long roleID) throws Exception {
        // The seven readers differ only in the mapper they hand to getPrivileges.
        return getPrivileges(roleID, getEntryRelation());
    }

    /**
     * 根据roleID得到此role拥有的部门和角色权限对象
     * @param roleID Role对象的ID
     * @return 其拥有的部门和角色权限的set
     * @throws Exception  数据库异常
     */
    public Set getDepAndCrolePrivileges(long roleID) throws Exception {
        return getPrivileges(roleID, getDepAndCroleRelation());
    }

    /**
     * 根据roleID得到此role有企业服务器权限的对象
     *
     * @param roleID Role对象的ID
     * @return 其有权限Set
     * @throws Exception  数据库异常
     */
    public Set getESPrivileges(long roleID) throws Exception {
        return getPrivileges(roleID, getESRelation());
    }

    /**
     * 根据roleID得到此role有模块权限的对象
     *
     * @param roleID Role对象的ID
     * @return 其有权限Set
     * @throws Exception  数据库异常
     */
    public Set getModulePrivileges(long roleID) throws Exception {
        return getPrivileges(roleID, getModuleRelation());
    }

    /**
     * 根据roleID和Plate名字得到此Role对该plate的权限对象
     *
     * @param roleID Role对象的ID
     * @return 其有此plate的权限Set
     * @throws Exception  数据库异常
     */
    public Set getPrivilegesWithPlateName(long roleID, String plateName) throws Exception {
        return getPrivileges(roleID, getRelationFCMapperWithPlateName(plateName));
    }


    /**
     * 获得roleID的TemplatePrivilege信息
     *
     * @param roleID roleID
     * @return roleID的TemplatePrivilege对象
     */
    public Set getTemplatePrivileges(long roleID) throws Exception {
        return getPrivileges(roleID, getTemplateRelation());
    }

    /**
     * 获得roleID的数据连接权限
     *
     * @param roleID roleID
     * @return roleID的数据连接权限
     * @throws Exception  数据库异常
     */
    public Set getDataConnectionPrivileges(long roleID) throws Exception {
        return getPrivileges(roleID, getDataConnectionRelation());
    }


    /**
     * Each mapper tells DAOHashSet how a role links to one kind of privilege row; the matching
     * getRole...PrivilegeClass methods give the entity class that the update methods instantiate
     * and delete from.
     */
    protected abstract RelationFCMapper getEntryRelation();

    protected abstract RelationFCMapper getESRelation();


    protected abstract RelationFCMapper getModuleRelation();

    protected abstract RelationFCMapper getTemplateRelation();

    protected abstract RelationFCMapper getDataConnectionRelation();

    protected abstract RelationFCMapper getDepAndCroleRelation();


    protected abstract RelationFCMapper getRelationFCMapperWithPlateName(String plateName);

    /**
     * Entity class loaded to confirm that a role exists, and used as the owner class of every
     * DAOHashSet here.
     */
    protected abstract Class getRoleClass();

    protected abstract Class getRoleEntryPrivilegeClass();

    protected abstract Class getRoleESPrivilegeClass();

    protected abstract Class getRoleDepAndCrolePrivilegeClass();

    protected abstract Class getRoleModulePrivilegeClass();

    protected abstract Class getRoleTemplatePrivilegeClass();

    protected abstract Class getRoleDataConnectionPrivilegeClass();


    /**
     * A negative id returns null, not an empty set; otherwise the DAOHashSet built on a new
     * session for this role is turned into a Set with toSet.
     */
    private Set getPrivileges(long roleID, RelationFCMapper mapper) throws Exception {
        if (roleID < 0) {
            return null;

        }
        DAOSession session = createSession();

        return new DAOHashSet(session, mapper, getRoleClass(), new Long(roleID)).toSet();
    }


    /**
     * 更新指定的role的部门和角色权限
     */
    public void updateDepAndCrolePrivilege(long roleID, List needAdd, List needRemove)
            throws Exception {
        if (roleID < 0) {
            return;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // Loading inside the transaction means a missing role raises DAOException, which the
            // catch below turns into a rollback before rethrowing.
            Object role = session.load(getRoleClass(), roleID);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            // Removals run before additions, so a value given in both lists ends up present.
            removeDepAndCRolePrivilege(roleID, needRemove, session);
            addDepAndCRolePrivilege(roleID, needAdd, session);

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 添加指定的role的EntryPrivilege
     *
     * @param roleID   roleid
     * @param needAdd 要添加的权限
     * @throws Exception  数据库异常
     */
    public void updateEntryPrivileges(long roleID, List needAdd, List needRemove) throws Exception {
        if (roleID < 0) {
            return;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            Object role = session.load(getRoleClass(), roleID);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            EntryTypeAndID eRoleID;
            if (needRemove != null) {
                for (int i = 0, lenth = needRemove.size(); i < lenth; i++) {
                    eRoleID = (EntryTypeAndID) needRemove.get(i);

                    // A removal deletes every row of this role with the same entry type and id,
                    // whatever its view, edit or authorized flags.
                    Map cons = new HashMap(4);
                    cons.put("roleId", new Long(roleID));
                    cons.put("type", new Integer(eRoleID.getType()));
                    cons.put("entryid", new Long(eRoleID.getId()));
                    session.deleteByFields(getRoleEntryPrivilegeClass(), cons);

                }
            }
            //添加权限.
            if (needAdd != null) {
                for (int i = 0, imax = needAdd.size(); i < imax; i++) {
                    eRoleID = (EntryTypeAndID) needAdd.get(i);
                    // The concrete class comes from the subclass and is built with newInstance, so
                    // it needs an accessible no-argument constructor.
                    RoleEntryPrivilege v = (RoleEntryPrivilege) getRoleEntryPrivilegeClass().newInstance();
                    v.setRoleId(roleID);
                    v.setType(eRoleID.getType());
                    v.setEntryid(eRoleID.getId());
                    v.setView(eRoleID.getView());
                    v.setEdit(eRoleID.getEdit());
                    v.setAuthorized(eRoleID.getAuthorized());

                    // A row that already exists raises UniqueViolationException and is skipped;
                    // the loop goes on with the next item.
                    try {
                        session.save(v);
                    } catch (UniqueViolationException u) {
                        //已经有的不用重复添加了。
                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }


    /**
     * 添加指定的role的ESPrivilege
     *
     * @param roleID   roleid
     * @param needAdd  要添加的权限
     * @param needRemove 要删除的权限
     * @throws Exception  数据库异常
     */
    public void updateESPrivileges(long roleID, List needAdd, List needRemove) throws Exception {
        if (roleID < 0) {
            return;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            Object role = session.load(getRoleClass(), roleID);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            EntryTypeAndID eRoleID;
            if (needRemove != null) {
                for (int i = 0, lenth = needRemove.size(); i < lenth; i++) {
                    eRoleID = (EntryTypeAndID) needRemove.get(i);

                    Map cons = new HashMap(4);
                    cons.put("roleId", new Long(roleID));
                    cons.put("type", new Integer(eRoleID.getType()));
                    cons.put("entryid", new Long(eRoleID.getId()));
                    session.deleteByFields(getRoleESPrivilegeClass(), cons);

                }
            }

            //添加权限.
            if (needAdd != null) {
                for (int i = 0, imax = needAdd.size(); i < imax; i++) {
                    eRoleID = (EntryTypeAndID) needAdd.get(i);
                    // Unlike entry privileges, these rows carry only role, type and entry id, with
                    // no view, edit or authorized flags.
                    RoleESPrivilege v = (RoleESPrivilege) getRoleESPrivilegeClass().newInstance();
                    v.setRoleId(roleID);
                    v.setType(eRoleID.getType());
                    v.setEntryid(eRoleID.getId());
                    try {
                        session.save(v);
                    } catch (UniqueViolationException e) {
                        //以及存在，不需要添加了
                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * roleID添加数据连接权限
     *
     * @param roleID  user对应的role的id
     * @param addCons 添加数据连接
     * @throws Exception  数据库异常
     */
    public void updateDataConnectionPrivileges(long roleID, List addCons, List removeCons) throws Exception {
        if (roleID < 0) {
            return;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            Object role = session.load(getRoleClass(), roleID);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }

            String con;
            if (removeCons != null) {
                for (int i = 0, lenth = removeCons.size(); i < lenth; i++) {
                    // Each list element is turned into a connection name with String.valueOf, so a
                    // non-string element is matched by its toString text.
                    con = String.valueOf(removeCons.get(i));

                    Map cons = new HashMap(4);
                    cons.put("roleId", roleID);
                    cons.put("name", con);
                    // Only rows with view 1 are removed, which matches the view value every added
                    // row gets below.
                    cons.put("view", 1);
                    session.deleteByFields(getRoleDataConnectionPrivilegeClass(), cons);

                }
            }

            //添加权限.
            if (addCons != null) {
                for (int i = 0, imax = addCons.size(); i < imax; i++) {
                    con = String.valueOf(addCons.get(i));
                    RoleDataConnectionPrivilege v = (RoleDataConnectionPrivilege) getRoleDataConnectionPrivilegeClass().newInstance();
                    v.setRoleId(roleID);
                    v.setName(con);
                    v.setView(1);
                    try {
                        session.save(v);
                    } catch (UniqueViolationException u) {
                        //已经有的不用重复添加。
                    }
                }
            }

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }

    }

    /**
     * 添加指定的role的模块Privilege
     *
     * @param roleID    roleid
     * @param needAdd  要添加的权限
     * @param needRemove 要删除的权限
     * @throws Exception  数据库异常
     */
    public void updateModulePrivileges(long roleID, List needAdd, List needRemove) throws Exception {
        updateModulePrivileges(roleID, getModuleRelation(), needAdd, needRemove);
    }

    /**
     * 添加指定的role的Templateprivilege
     *
     * @param roleID    roleid
     * @param needAdd  要添加的权限
     * @param needRemove 要删除的权限
     * @throws Exception  数据库异常
     */
    public void updateTemplatePrivileges(long roleID, List needAdd, List needRemove) throws Exception {
        updateTemplatePrivileges(roleID, getTemplateRelation(), needAdd, needRemove);
    }

    /**
     * 添加指定的role的Plate
     *
     * @param roleID      roleid
     * @param needAdd    要添加的权限
     * @param needRemove   要删除的权限
     * @param plateName plate名字
     * @throws Exception  数据库异常
     */
    public void updatePlatePrivileges(long roleID, List needAdd, List needRemove, String plateName) throws Exception {
        // The plate name both picks the mapper and is passed on to build each privilege object.
        updatePrivilegesWithPlateName(roleID, getRelationFCMapperWithPlateName(plateName), needAdd, needRemove, plateName);
    }

    private void updateTemplatePrivileges(long roleID, RelationFCMapper mapper, List beans, List beans2remove) throws Exception {
        // createDAOSession returns null for ids that RoleCheckUtils rejects, which makes this call
        // do nothing; otherwise the session already has a transaction open and the role has been
        // checked.
        DAOSession session = createDAOSession(roleID);
        if (session == null) {
            return;
        }
        try {
        RoleTemplatePrivilege bean;
        if (beans2remove != null) {
            for (int i = 0, lenth = beans2remove.size(); i < lenth; i++) {
                bean = (RoleTemplatePrivilege) beans2remove.get(i);
                Map cons = new HashMap(4);

                // A row is removed only when role, path, page, write and design all match the
                // given bean.
                cons.put("roleId", roleID);
                cons.put("path", bean.getPath());
                cons.put("page", bean.getPage());
                cons.put("write", bean.getWrite());
                cons.put("design", bean.getDesign());
                session.deleteByFields(getRoleTemplatePrivilegeClass(), cons);

            }
        }

        //添加权限.
        if (beans != null) {
            for (int i = 0, imax = beans.size(); i < imax; i++) {
                bean = (RoleTemplatePrivilege) beans.get(i);
                // A fresh instance is saved rather than the given bean, so the bean's own role id
                // is ignored and replaced by roleID.
                RoleTemplatePrivilege v = (RoleTemplatePrivilege) getRoleTemplatePrivilegeClass().newInstance();
                v.setRoleId(roleID);
                v.setPath(bean.getPath());
                v.setPage(bean.getPage());
                v.setWrite(bean.getWrite());
                v.setDesign(bean.getDesign());
                try {
                    session.save(v);
                } catch (UniqueViolationException e) {
                    //以及存在，不需要添加了
                }
            }
        }
        session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    private void updateModulePrivileges(long roleID, RelationFCMapper mapper, List beans, List beans2remove) throws Exception {
        DAOSession session = createDAOSession(roleID);
        if (session == null) {
            return;
        }
        try {
        RoleModulePrivilege bean;
        if (beans2remove != null) {
            for (int i = 0, lenth = beans2remove.size(); i < lenth; i++) {
                bean = (RoleModulePrivilege) beans2remove.get(i);
                Map cons = new HashMap(4);

                // The view and authorized flags are part of the match, so a row whose flags differ
                // from the given bean stays in place.
                cons.put("roleId", new Long(roleID));
                cons.put("moduleid", new Long(bean.getModuleid()));
                cons.put("view", new Long(bean.getView()));
                cons.put("authorized", new Long(bean.getAuthorized()));
                session.deleteByFields(getRoleModulePrivilegeClass(), cons);

            }
        }

        //添加权限.
        if (beans != null) {
            for (int i = 0, imax = beans.size(); i < imax; i++) {
                bean = (RoleModulePrivilege) beans.get(i);
                RoleModulePrivilege v = (RoleModulePrivilege) getRoleModulePrivilegeClass().newInstance();
                v.setRoleId(roleID);
                v.setModuleid(bean.getModuleid());
                v.setView(bean.getView());
                v.setAuthorized(bean.getAuthorized());
                try {
                    session.save(v);
                } catch (UniqueViolationException e) {
                    //以及存在，不需要添加了
                }
            }
        }
        session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }


    }


    private void updatePrivilegesWithPlateName(long roleID, RelationFCMapper mapper, List toAdd, List toRemove, String plateName) throws Exception {
        DAOSession session = createDAOSession(roleID);
        if (session == null) {
            return;
        }
        try {
        // Changes go through the DAOHashSet tied to this session and role, not through direct
        // saves and deletes.
        DAOHashSet privileges = new DAOHashSet(session, mapper, getRoleClass(), new Long(roleID));

        //添加权限.
        if (toAdd != null) {
            // Here additions run before removals, the reverse of the other update methods, so an
            // id in both lists ends up removed; list elements must be Long values.
            for (int i = 0, imax = toAdd.size(); i < imax; i++) {
                privileges.add(PlateFactory.createPrivilegeObject4Plate((Long) toAdd.get(i), plateName));
            }
        }
        if (toRemove != null) {
            for (int i = 0, imax = toRemove.size(); i < imax; i++) {
                privileges.remove(PlateFactory.createPrivilegeObject4Plate((Long) toRemove.get(i), plateName));
            }
        }
        session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }

    }

    /**
     * Shared opener for the module, template and plate updates. The caller owns the returned
     * session and must commit, roll back and close it.
     */
    private DAOSession createDAOSession(long roleID) throws Exception {
        if (RoleCheckUtils.isNotNormalID(roleID)) {
            return null;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            Object role = session.load(getRoleClass(), roleID);
            if (role == null) {
                throw new DAOException("The Role is not existed!");
            }
            return session;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        }
    }


    /**
     * Called after each saved move so the subclass can update cached data for the role's old and
     * new entry id.
     */
    protected abstract void cache4Sort(long roleID, int entryType, long oldEntryID, long newEntryID);

    /**
     * Rotates privileges across entries: those on entryIDs[i] move to entryIDs[i+1], and those on
     * the last entry move to entryIDs[0], so [5, 7, 9] sends 5 to 7, 7 to 9 and 9 to 5. Runs in
     * the caller's session and commits nothing here; fewer than two ids does nothing.
     */
    public void sortByEntryID(int entryType, long[] entryIDs, DAOSession session) throws Exception {
        if (entryIDs.length < 2) {
            return;
        }
        // Maps each current (role, type, entry) key to its privilege and the entry it must move
        // to.
        Map map = new HashMap();
        List l;
        for (int i = 0; i < entryIDs.length - 1; i++) {
            l = findByEntryTypeAndID(entryType, entryIDs[i], session);
            RoleEntryPrivilege roleEntry;
            if (l != null) {
                for (int ii = 0; ii < l.size(); ii++) {
                    roleEntry = (RoleEntryPrivilege) l.get(ii);
                    map.put(new RE(roleEntry), new CRN(roleEntry, entryIDs[i + 1]));

                }
            }
        }
        // The last entry wraps around to the first, which closes the rotation.
        l = findByEntryTypeAndID(entryType, entryIDs[entryIDs.length - 1], session);
        if (l != null) {
            RoleEntryPrivilege roleEntry;
            for (int ii = 0; ii < l.size(); ii++) {
                roleEntry = (RoleEntryPrivilege) l.get(ii);
                map.put(new RE(roleEntry), new CRN(roleEntry, entryIDs[0]));
            }
        }
        doSortByEntryID(map, session, entryType);

    }

    /**
     * Groups the planned moves into chains in which one privilege's target is the current entry of
     * another privilege with the same role and type.
     */
    private void doSortByEntryID(Map map, DAOSession session, int entryType) {
        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        Map.Entry element;
        List removes = new ArrayList();

        while (iterator.hasNext()) {
            element = (Map.Entry) iterator.next();
            // Keys already placed in an earlier chain are skipped, so no privilege is moved twice.
            if (removes.contains(element.getKey())) {
                continue;
            }
            CRN entry;
            CRN last = null;
            List chain = new ArrayList();
            entry = (CRN) element.getValue();
            // follow the chain of entry id changes until it ends or loops back
            while (entry != null) {
                last = entry;
                chain.add(last);
                removes.add(new RE(last.privilege));

                // The next link is the same role and type sitting on this move's target entry:
                // role 3 moving from 5 to 7 looks up role 3 on 7.
                RE entryKey = new RE(last.privilege);
                entryKey.entryid = last.newID;

                entry = (CRN) map.get(entryKey);

                // Stopping at a visited key ends a chain that loops back to its start or runs into
                // one already written.
                if (entry != null && removes.contains(entryKey)) {
                    entry = null;
                }

            }
            // Every privilege in the chain takes its new entry id in its own row, from the end of
            // the chain back, so each entry is left before the privilege behind it moves onto it.
            // A chain that loops back (with [5, 7, 9], a role on all three) has no free entry, so
            // its first privilege first waits under Long.MIN_VALUE, an id no entry has.
            CRN first = (CRN) chain.get(0);
            if (last.newID == first.privilege.getEntryid()) {
                chain.add(new CRN(first.privilege, Long.MIN_VALUE));
            }
            // Walking backwards, the [5, 7, 9] loop saves 5→MIN, 9→5, 7→9, then MIN→7, so the last
            // cache4Sort call for that privilege reports Long.MIN_VALUE as its old id.
            for (int i = chain.size() - 1; i >= 0; i--) {
                CRN move = (CRN) chain.get(i);
                long old = move.privilege.getEntryid();
                move.privilege.setEntryid(move.newID);

                // cache4Sort runs only when saveOrUpdate returns true.
                if (session.saveOrUpdate(move.privilege)) {
                    cache4Sort(move.privilege.getRoleId(), entryType, old, move.newID);

                }
            }


        }
    }


    /**
     * Decodes each string into a type and id. "1" plus digits gives type 1, "2" plus an optionally
     * negative number gives type 2, and a leading "-" gives type 0 with a negative id; for
     * example, "2-5" deletes this role's row with type 2 and id -5.
     */
    private void removeDepAndCRolePrivilege(long roleid, List depAndCROle, DAOSession roleSession) {
        String dep;
        if (depAndCROle != null) {
            for (Iterator it = depAndCROle.iterator(); it.hasNext(); ) {
                dep = (String) it.next();
                Map cons = new HashMap(4);
                long id = 0;

                if (dep.startsWith("1")) {
                    cons.put("type", new Long(1));
                    id = new Long(dep.substring(1)).longValue();
                } else if (dep.startsWith("2")) {
                    cons.put("type", new Long(2));
                    if (dep.substring(1).startsWith("-")) {
                        id = 0 - new Long(dep.substring(2)).longValue();

                    } else {
                        id = new Long(dep.substring(1)).longValue();
                    }
                } else if (dep.startsWith("-")) {
                    cons.put("type", new Long(0));
                    id = 0 - Long.valueOf(dep.substring(1));
                }
                // The keys here are roleid and deporcroleid, lower-case unlike the roleId used for
                // the other privilege tables.
                cons.put("roleid", roleid);
                cons.put("deporcroleid", id);
                roleSession.deleteByFields(getRoleDepAndCrolePrivilegeClass(), cons);


            }
        }
    }

    /**
     * Decodes the same prefixes as the removal, except that any other string, a negative one
     * included, is parsed whole as the id and the type is left as the new instance sets it.
     */
    private void addDepAndCRolePrivilege(long roleid, List depAndCROle, DAOSession roleSession) throws java.lang.InstantiationException, java.lang.IllegalAccessException {
        String dep;
        long id;
        if (depAndCROle != null) {
            for (int i = 0, ilength = depAndCROle.size(); i < ilength; i++) {
                RoleDepAndCRolePrivilege v = (RoleDepAndCRolePrivilege) getRoleDepAndCrolePrivilegeClass().newInstance();
                dep = depAndCROle.get(i).toString();
                v.setRoleid(roleid);
                if (dep.startsWith("1")) {
                    v.setType(1);
                    // A bare "1" leaves an empty string, so parseLong throws NumberFormatException
                    // and the caller's transaction rolls back.
                    id = Long.parseLong(dep.substring(1));
                } else if (dep.startsWith("2")) {
                    v.setType(2);
                    if (dep.substring(1).startsWith("-")) {
                        id = 0 - new Long(dep.substring(2)).longValue();

                    } else {
                        id = new Long(dep.substring(1)).longValue();

                    }
                } else {
                    id = Long.parseLong(dep);
                }
                v.setDeporcroleid(id);

                try {
                    roleSession.save(v);
                } catch (UniqueViolationException u) {
                    //已经有的不用重复添加
                }
            }
        }
    }

    /**
     * Lists every entry privilege row, across all roles, with the given type and entry id, read in
     * the caller's session.
     */
    protected List findByEntryTypeAndID(int entryType, long entryID, DAOSession session) {
        Map map = new HashMap(2);
        map.put("entryid", new Long(entryID));
        map.put("type", new Integer(entryType));
        return session.listByFieldValues(getRoleEntryPrivilegeClass(), map);

    }


    /**
     * One planned move: the privilege row and the entry id it should take.
     */
    protected static class CRN {
        private RoleEntryPrivilege privilege;
        private long newID;

        protected CRN(RoleEntryPrivilege p, long newID) {
            this.privilege = p;
            this.newID = newID;
        }


    }

    /**
     * Key for a privilege by role, type and entry id. equals and hashCode use exactly these three
     * fields, so sortByEntryID can look up a fresh key whose entryid has been changed.
     */
    protected static class RE {
        private long roleid;
        private int type;
        private long entryid;

        protected RE(RoleEntryPrivilege p) {
            roleid = p.getRoleId();
            type = p.getType();
            entryid = p.getEntryid();
        }


        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (entryid ^ (entryid >>> 32));
            result = prime * result + (int) (roleid ^ (roleid >>> 32));
            result = prime * result + type;
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RE that = (RE) obj;
            if (entryid != that.entryid)
                return false;
            if (roleid != that.roleid)
                return false;
            if (type != that.type)
                return false;
            return true;
        }


    }
}
