package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The departments: a tree by parent id (-1 under the top), plus the "all departments" row.
 */
public class DepartmentControl {

    private static final DepartmentControl instance = new DepartmentControl();

    public static DepartmentControl getInstance() {
        return instance;
    }

    private DepartmentControl() {
    }

    private DepartmentDAO dao() {
        return FSConfig.getInstance().getControl().getDepartmentDAO();
    }

    /**
     * Saves a new department. When one of that name is already under the same parent, the given
     * one takes its id and false is answered.
     */
    public boolean addDepartment(Department department) throws Exception {
        if (department == null || StringUtils.isEmpty(department.getName())) {
            return false;
        }
        // The same name may occur under different parents; only a clash under the same parent
        // counts. Through the id set on the given department, the caller can reach the stored one.
        Department same = dao().findByNameAndPid(department.getName(), department.getPid());
        if (same != null) {
            department.setId(same.getId());
            return false;
        }
        dao().save(department);
        // The cache is cleared only when a row was saved.
        DepartmentCache.clearCache();
        return true;
    }

    /**
     * Deletes the department and the departments under it, their company roles and the jobs in
     * them; the "all departments" row stays.
     */
    public boolean deleteDepartment(long id) throws Exception {
        // Negative ids and the "all departments" row are refused; that row must stay.
        if (id < 0 || id == CompanyRoleControl.getInstance().getDepartmentAllID()) {
            return false;
        }
        // Children go first, depth first, so a department row is deleted only after everything
        // under it.
        Long[] children = getDpidsByPid(id);
        for (int i = 0; i < children.length; i++) {
            deleteDepartment(children[i].longValue());
        }
        boolean deleted = dao().deleteByID(id);
        // Cleared whether or not the row was deleted; users and company roles are refreshed only
        // on success.
        DepartmentCache.clearCache();
        if (deleted) {
            UserCache.refreshAfterDelDepartment(id);
            CompanyRoleCache.reinitCache();
        }
        return deleted;
    }

    public boolean updateDepartmentName(long id, String name) throws Exception {
        Department department = dao().findByID(id);
        if (department == null || StringUtils.isEmpty(name)) {
            return false;
        }
        Department same = dao().findByNameAndPid(name, department.getPid());
        // Renaming a department to the name it already has is allowed; only another department of
        // that name under the same parent blocks it.
        if (same != null && same.getId() != id) {
            return false;
        }
        department.setName(name);
        boolean updated = dao().update(department);
        DepartmentCache.clearCache();
        return updated;
    }

    /**
     * Moves the department under another parent (not under itself or its own children).
     */
    public boolean moveDepartment(long id, long pid) throws Exception {
        Department department = dao().findByID(id);
        // The path of pid holds pid and its ancestors. If id is in it, pid is the department
        // itself or lies under it, and the move would make a cycle. A pid with no department, such
        // as -1 for the top, gives a null path and is allowed.
        if (department == null || contains(getDepartmentIDPath(pid), id)) {
            return false;
        }
        department.setPid(pid);
        boolean updated = dao().update(department);
        DepartmentCache.clearCache();
        // A move changes the departments above the jobs, so company roles and all cached users are
        // refreshed.
        CompanyRoleCache.reinitCache();
        UserCache.removeAllCache();
        return updated;
    }

    private static boolean contains(Long[] ids, long id) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i].longValue() == id) {
                return true;
            }
        }
        return false;
    }

    public Department getDepartmentByNameAndPid(String name, long pid) throws Exception {
        return dao().findByNameAndPid(name, pid);
    }

    /**
     * The names from the top department down to this one, joined by the separator; null when
     * there is no such department.
     */
    public String getDepartmentShowName(long id, String separator) throws Exception {
        Long[] path = getDepartmentIDPath(id);
        if (path == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The path runs from the department upwards, so it is read backwards: a path [5, 3] with
        // names Sales and Company gives "Company,Sales" for ",".
        for (int i = path.length - 1; i >= 0; i--) {
            Department d = DepartmentCache.getDepartment(path[i].longValue());
            sb.append(d.getName());
            if (i > 0) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * The ids of the department and of the departments above it (the department first); null
     * when there is no such department.
     */
    public Long[] getDepartmentIDPath(long id) throws Exception {
        List path = new ArrayList();
        Department d = DepartmentCache.getDepartment(id);
        if (d == null) {
            return null;
        }
        // The contains check stops at an id already seen, so a loop in the parent ids ends instead
        // of running forever.
        while (d != null && !path.contains(Long.valueOf(d.getId()))) {
            path.add(Long.valueOf(d.getId()));
            // A negative parent id marks the top; a parent missing from the cache also ends the
            // path.
            d = d.getPid() < 0 ? null : DepartmentCache.getDepartment(d.getPid());
        }
        return (Long[]) path.toArray(new Long[path.size()]);
    }

    /**
     * The ids of the departments right under the parent.
     */
    public Long[] getDpidsByPid(long pid) throws Exception {
        List children = DepartmentCache.getChildren(pid);
        Long[] ids = new Long[children.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.valueOf(((Department) children.get(i)).getId());
        }
        return ids;
    }

    /**
     * The jobs held in the department: {user id (Long), Department, Post} each.
     */
    public List getUserAndPosts(long departmentId) throws Exception {
        List result = new ArrayList();
        Department department = DepartmentCache.getDepartment(departmentId);
        if (department == null) {
            return result;
        }
        // getUserSet with the "all posts" id matches any post, so that post is skipped and each
        // job is listed under its own post.
        List posts = PostControl.getInstance().getAllPost(true);
        for (int i = 0; i < posts.size(); i++) {
            Post post = (Post) posts.get(i);
            if (post.getId() == CompanyRoleControl.getInstance().getPostAllID()) {
                continue;
            }
            Set users = FSConfig.getInstance().getControl().getUserDAO().getUserSet(departmentId, post.getId());
            // A null set from the DAO is taken as empty.
            for (Iterator it = users == null ? null : users.iterator(); it != null && it.hasNext(); ) {
                result.add(new Object[]{it.next(), department, post});
            }
        }
        return result;
    }

    /**
     * The departments as JSON; the "all departments" row only when withAll.
     */
    public JSONArray getAllDepartmentInfo(boolean withAll) throws Exception {
        return toJSON(DepartmentCache.getAll(), withAll);
    }

    private JSONArray toJSON(List departments, boolean withAll) throws Exception {
        JSONArray ja = new JSONArray();
        long allID = CompanyRoleControl.getInstance().getDepartmentAllID();
        for (int i = 0; i < departments.size(); i++) {
            Department d = (Department) departments.get(i);
            if (withAll || d.getId() != allID) {
                ja.put(d.createJSONConfig());
            }
        }
        return ja;
    }

    /**
     * The departments the user may manage (those its roles name, with the ones under them, and
     * those of the company roles it manages); all for the super manager.
     */
    public JSONArray getDepartmentInfoPrivilege(long userId, boolean withAll) throws Exception {
        // The super manager, and any user with a type -1 privilege, sees every department.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return getAllDepartmentInfo(withAll);
        }
        Set privileges = UserCache.getAllDepAndCRolePrivileges(userId);
        Set ids = new HashSet();
        for (Iterator it = privileges == null ? null : privileges.iterator(); it != null && it.hasNext(); ) {
            RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) it.next();
            // Type 0 names a department and covers those under it. Type 1 names a company role and
            // covers only its department. Other types add nothing here.
            if (p.getType() == -1) {
                return getAllDepartmentInfo(withAll);
            }
            if (p.getType() == 0) {
                addWithChildren(ids, p.getDeporcroleid());
            } else if (p.getType() == 1) {
                CompanyRole role = CompanyRoleControl.getInstance().getJRole(p.getDeporcroleid());
                if (role != null) {
                    ids.add(Long.valueOf(role.getDepartmentId()));
                }
            }
        }
        List departments = new ArrayList();
        // The ids come from a HashSet, so the result follows no tree order; ids whose department
        // is gone are dropped.
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            Department d = DepartmentCache.getDepartment(((Long) it.next()).longValue());
            if (d != null) {
                departments.add(d);
            }
        }
        return toJSON(departments, withAll);
    }

    private void addWithChildren(Set ids, long id) throws Exception {
        // Stops at an id already in the set, so overlapping privileges and loops in the tree are
        // walked once.
        if (!ids.add(Long.valueOf(id))) {
            return;
        }
        Long[] children = getDpidsByPid(id);
        for (int i = 0; i < children.length; i++) {
            addWithChildren(ids, children[i].longValue());
        }
    }
}
