package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The platform's users: finding them, logging them in, their roles, jobs, privileges and
 * favorites. The super manager (the root account of PrivilegeManager) is no stored user: it has
 * the id getSuperManagerID() and every privilege.
 */
public class UserControl {

    /**
     * Negative, so it never clashes with a stored user's id. getUser checks it before refusing
     * negative ids.
     */
    private static final long SUPER_MANAGER_ID = -999L;

    private static final UserControl instance = new UserControl();

    // ids of the users logged in now
    private final Set onlineUsers = Collections.synchronizedSet(new HashSet());

    public static UserControl getInstance() {
        return instance;
    }

    private UserControl() {
    }

    private UserDAO userDAO() {
        return FSConfig.getInstance().getControl().getUserDAO();
    }

    public long getSuperManagerID() {
        return SUPER_MANAGER_ID;
    }

    /**
     * The super manager as a user: the root name and password of PrivilegeManager.
     */
    private User createSuperManager() {
        // A new object each call, so changes to it do not reach PrivilegeManager. The real name is
        // the user name.
        User user = new User(SUPER_MANAGER_ID);
        user.setUsername(PrivilegeManager.getInstance().getRootManagerName());
        user.setPassword(PrivilegeManager.getInstance().getRootManagerPassword());
        user.setRealname(user.getUsername());
        return user;
    }

    private boolean isSuperManagerName(String userName) {
        String root = PrivilegeManager.getInstance().getRootManagerName();
        // An empty root name matches nobody, so an empty or missing name never stands for the
        // super manager.
        return StringUtils.isNotEmpty(root) && ComparatorUtils.equals(root, userName);
    }

    // ---------------------------------------------------------------- finding users

    /**
     * The user of that id (from the cache), the super manager for its id, else null.
     */
    public User getUser(long id) throws Exception {
        // This check must come first: the super manager's id is negative and would otherwise fall
        // to the null below.
        if (id == SUPER_MANAGER_ID) {
            return createSuperManager();
        }
        if (id < 0) {
            return null;
        }
        return UserCache.getUserById(id);
    }

    /**
     * The id of the user of that name, -1 when there is none.
     */
    public long getUser(String userName) throws Exception {
        User user = getByUserName(userName);
        // -1 is never a stored user's id; the super manager's name gives its own id.
        return user == null ? -1 : user.getId();
    }

    /**
     * The user whose name and password match (the password checked by the validator of the
     * control), else null.
     */
    public User getUser(String userName, String password) throws Exception {
        if (StringUtils.isEmpty(userName)) {
            return null;
        }
        // The super manager is checked against the root password as given, never through the DAO.
        // With no root password set, nobody logs in under that name.
        if (isSuperManagerName(userName)) {
            String rootPassword = PrivilegeManager.getInstance().getRootManagerPassword();
            return rootPassword != null && ComparatorUtils.equals(rootPassword, password) ? createSuperManager() : null;
        }
        return userDAO().findByUserNameAndPassWord(userName, password);
    }

    public User getByUserName(String userName) throws Exception {
        if (StringUtils.isEmpty(userName)) {
            return null;
        }
        // The root name never reaches the DAO, so a stored user of that name is never found.
        if (isSuperManagerName(userName)) {
            return createSuperManager();
        }
        return userDAO().findByUserName(userName);
    }

    public List findAllUser() throws Exception {
        return userDAO().findAllSortByUserName();
    }

    public List findAllUserWithoutSort() throws Exception {
        return userDAO().findAll();
    }

    /**
     * The users the given user may manage: all for the super manager, else the users of the
     * departments, company roles and custom roles its roles are allowed to manage.
     */
    public List findAllAuthUser(long userId) throws Exception {
        if (userId == SUPER_MANAGER_ID) {
            return findAllUser();
        }
        Set ids = new HashSet();
        Set privileges = UserCache.getAllDepAndCRolePrivileges(userId);
        // With no privileges the user manages nobody, not even itself.
        if (privileges == null) {
            return new ArrayList();
        }
        for (Iterator it = privileges.iterator(); it.hasNext(); ) {
            RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) it.next();
            if (p.getType() < 0) {
                // every company role / every custom role
                return findAllUser();
            }
            // Type 0 is a department: the "all posts" id matches any post, so it covers every user
            // in it. Type 1 is a company role: its own department and post. Type 2 is a custom
            // role.
            if (p.getType() == 0) {
                addNotNull(ids, getDepartPostUsers(p.getDeporcroleid(), CompanyRoleControl.getInstance().getPostAllID()));
            } else if (p.getType() == 1) {
                CompanyRole role = CompanyRoleControl.getInstance().getJRole(p.getDeporcroleid());
                if (role != null) {
                    addNotNull(ids, getDepartPostUsers(role.getDepartmentId(), role.getPostId()));
                }
            } else if (p.getType() == 2) {
                Set users = FSConfig.getInstance().getControl().getCustomRoleDAO().getUserSet(p.getDeporcroleid(), false);
                for (Iterator uit = users == null ? null : users.iterator(); uit != null && uit.hasNext(); ) {
                    // Custom role members come as RelationObjects; the user id is their User
                    // value.
                    ids.add(((RelationObject) uit.next()).getValue(User.class));
                }
            }
        }
        List result = new ArrayList();
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            Object id = it.next();
            // Only Long ids are looked up; users gone from the cache are dropped.
            User user = id instanceof Long ? getUser(((Long) id).longValue()) : null;
            if (user != null) {
                result.add(user);
            }
        }
        // String.valueOf turns a null name into "null", so sorting never fails on it.
        Collections.sort(result, new Comparator() {
            public int compare(Object o1, Object o2) {
                return String.valueOf(((User) o1).getUsername()).compareTo(String.valueOf(((User) o2).getUsername()));
            }
        });
        return result;
    }

    private static void addNotNull(Set set, Set values) {
        if (values != null) {
            set.addAll(values);
        }
    }

    /**
     * The ids (Long) of the users holding the post in the department; the "all" ids match any.
     */
    public Set getDepartPostUsers(long departmentId, long postId) throws Exception {
        return userDAO().getUserSet(departmentId, postId);
    }

    /**
     * Every user with its jobs (department and post names) as JSON.
     */
    public JSONArray getAllUserInfo4D() throws Exception {
        JSONArray ja = new JSONArray();
        List users = findAllUser();
        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.get(i);
            JSONObject jo = user.createUnEditInfoJSONConfig();
            JSONArray jobs = new JSONArray();
            // Department names are whole paths joined by ",", such as "Company,Sales".
            Set jobSet = getJobs(user.getId());
            for (Iterator it = jobSet == null ? null : jobSet.iterator(); it != null && it.hasNext(); ) {
                RelationObject ro = (RelationObject) it.next();
                // Each job holds the ids of its Department and its Post.
                long departmentId = ((Long) ro.getValue(Department.class)).longValue();
                long postId = ((Long) ro.getValue(Post.class)).longValue();
                JSONObject job = new JSONObject();
                job.put("departmentid", departmentId);
                job.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(departmentId, ","));
                job.put("postid", postId);
                job.put("postname", PostControl.getInstance().getPostName(postId));
                jobs.put(job);
            }
            jo.put("jobs", jobs);
            ja.put(jo);
        }
        return ja;
    }

    // ---------------------------------------------------------------- changing users

    /**
     * Saves a new user; false when the name is empty, taken, or the super manager's.
     */
    public boolean addUser(User user) throws Exception {
        // The super manager's name is refused: getByUserName answers the super manager for it, so
        // a stored user of that name could never be found.
        if (user == null || StringUtils.isEmpty(user.getUsername()) || isSuperManagerName(user.getUsername())) {
            return false;
        }
        if (userDAO().findByUserName(user.getUsername()) != null) {
            return false;
        }
        // -1 marks the user as unsaved, whatever id it came with.
        user.setId(-1);
        userDAO().save(user);
        // Drops whatever is cached under the id the save left on the user.
        UserCache.removeCache(user.getId());
        return true;
    }

    /**
     * Writes the user's name, password (when not blank), real name and contact; false when the
     * name belongs to another user.
     */
    public boolean updateUser(User user) throws Exception {
        if (user == null || user.getId() < 0 || StringUtils.isEmpty(user.getUsername()) || isSuperManagerName(user.getUsername())) {
            return false;
        }
        User sameName = userDAO().findByUserName(user.getUsername());
        // Keeping its own name is allowed; only another user with that name blocks the change.
        if (sameName != null && sameName.getId() != user.getId()) {
            return false;
        }
        boolean updated = userDAO().update(user.getId(), user.getUsername(), user.getPassword(), user.getRealname(),
                user.getMobile(), user.getEmail());
        // The cache entry is dropped whatever the outcome, so the next read comes from the
        // database.
        UserCache.removeCache(user.getId());
        return updated;
    }

    public boolean deleteUser(long id) throws Exception {
        if (id < 0) {
            return false;
        }
        boolean deleted = userDAO().deleteByID(id);
        // The cache entry and the no-role list entry are cleared even when no row was deleted.
        UserCache.removeCache(id);
        UserCache.removeNoRoleUser(id);
        return deleted;
    }

    /**
     * Changes the password when the old one is right; the super manager's is kept by
     * PrivilegeManager.
     */
    public boolean updatePassword(long id, String oldPassword, String newPassword) throws Exception {
        if (StringUtils.isEmpty(newPassword)) {
            return false;
        }
        // Compared with the root password as given, and written back as a resource of the current
        // environment.
        if (id == SUPER_MANAGER_ID) {
            PrivilegeManager pm = PrivilegeManager.getInstance();
            if (!ComparatorUtils.equals(pm.getRootManagerPassword(), oldPassword)) {
                return false;
            }
            pm.setRootManagerPassword(newPassword);
            FRContext.getCurrentEnv().writeResource(pm);
            return true;
        }
        User user = getUser(id);
        // The old password is checked the way a login is, by the DAO lookup with name and
        // password.
        if (user == null || userDAO().findByUserNameAndPassWord(user.getUsername(), oldPassword) == null) {
            return false;
        }
        // Stored encoded, in the form the validator compares with.
        boolean updated = userDAO().updatePassword(id, encodePassword(newPassword, user.getUsername()));
        UserCache.removeCache(id);
        return updated;
    }

    /**
     * The password as it is stored for the control's validator: an MD5 digest (hex) for the
     * message digest validator, else as given.
     */
    public String encodePassword(String password, String userName) {
        if (password == null) {
            return null;
        }
        PasswordValidator pv = HSQLDBDAOControl.getInstance().getPv();
        if (pv instanceof MessageDigestPasswordValidator) {
            try {
                // MD5 over the UTF-8 bytes gives 16 bytes, written as 32 lowercase hex digits.
                byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    // High nibble first. The & 0xF drops the sign of negative bytes: byte -1
                    // (0xFF) shifted right is -1, masked it is 15, so it gives "ff"; 0x3F gives
                    // "3f".
                    hex.append(Character.forDigit((digest[i] >> 4) & 0xF, 16)).append(Character.forDigit(digest[i] & 0xF, 16));
                }
                return hex.toString();
            } catch (Exception e) {
                // On failure the password is returned as given.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return password;
    }

    /**
     * Gives the user a job; returns the user id, -1 when it failed.
     */
    public long addDepartmentAndPost2User(long userId, long departmentId, long postId) throws Exception {
        // Any negative id fails, so the super manager can hold no job.
        if (userId < 0 || departmentId < 0 || postId < 0) {
            return -1;
        }
        // A user on the no-role list skips the duplicate check and goes straight to the DAO. For
        // any other user, an existing job answers the user id without writing.
        if (!UserCache.isUserNoRole(userId) && containsJob(userId, departmentId, postId)) {
            return userId;
        }
        // -1 marks a relation not stored yet, made of a Department id and a Post id.
        RelationObject job = RelationObject.getInstance(-1, ClassArrayKey.getInstance(new Class[]{Department.class, Post.class}),
                new DAOBean[]{new Department(departmentId), new Post(postId)}, false);
        if (!userDAO().addJob(userId, job)) {
            return -1;
        }
        // The cached jobs and the no-role list change only after a successful add.
        UserCache.cacheJob(userId, departmentId, postId);
        UserCache.removeNoRoleUser(userId);
        return userId;
    }

    /**
     * Takes the job (post in the department) from the user.
     */
    public boolean removeDepartmentAndPost2User(long userId, long departmentId, long postId) throws Exception {
        if (userId < 0) {
            return false;
        }
        RelationObject job = RelationObject.getInstance(-1, ClassArrayKey.getInstance(new Class[]{Department.class, Post.class}),
                new DAOBean[]{new Department(departmentId), new Post(postId)}, false);
        boolean removed = userDAO().removeJob(userId, job);
        // The user's jobs are read again; if none are left, the user goes on the no-role list.
        // Both run even when nothing was removed.
        UserCache.refreshCacheJob(userId);
        UserCache.checkAndAddNoRoleUser(userId);
        return removed;
    }

    /**
     * Takes the user's jobs from the user.
     */
    public boolean removeDepartmentAndPost2User(long userId) throws Exception {
        // removeJob answers a count, so removing zero jobs still counts as success.
        boolean removed = userDAO().removeJob(userId) >= 0;
        UserCache.refreshCacheJob(userId);
        UserCache.checkAndAddNoRoleUser(userId);
        return removed;
    }

    private boolean containsJob(long userId, long departmentId, long postId) throws Exception {
        Set jobs = getJobs(userId);
        for (Iterator it = jobs == null ? null : jobs.iterator(); it != null && it.hasNext(); ) {
            RelationObject ro = (RelationObject) it.next();
            if (((Long) ro.getValue(Department.class)).longValue() == departmentId
                    && ((Long) ro.getValue(Post.class)).longValue() == postId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the user in the custom role.
     */
    public boolean addSRole(long userId, long roleId) throws Exception {
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
        // Unknown roles and negative user ids are refused.
        if (role == null || userId < 0) {
            return false;
        }
        boolean added = userDAO().addSRole(userId, role);
        // The cache and the no-role list are updated whatever the DAO answered.
        UserCache.cacheSRole(userId, role);
        UserCache.removeNoRoleUser(userId);
        return added;
    }

    // ---------------------------------------------------------------- roles and jobs

    /**
     * The user's custom roles (CustomRole).
     */
    public Set getSRoles(long userId) throws Exception {
        return UserCache.getSRoles(userId);
    }

    /**
     * The user's jobs: RelationObjects of a Department id and a Post id.
     */
    public Set getJobs(long userId) throws Exception {
        if (userId < 0) {
            // Negative ids, the super manager's included, have no jobs, and the DAO is not asked.
            return new HashSet();
        }
        return userDAO().getJobSet(userId);
    }

    /**
     * The names of the user's custom and company roles.
     */
    public FArray getAllSRoleNames(long userId) throws Exception {
        // Keeps the order custom roles first, then company roles, with each name once.
        Set names = new LinkedHashSet();
        Set roles = UserCache.getSRoles(userId);
        for (Iterator it = roles == null ? null : roles.iterator(); it != null && it.hasNext(); ) {
            Object role = it.next();
            if (role instanceof CustomRole) {
                names.add(((CustomRole) role).getRolename());
            }
        }
        Set companyRoles = UserCache.getAllCompanyRoleNames(userId);
        if (companyRoles != null) {
            names.addAll(companyRoles);
        }
        return new FArray(names.toArray());
    }

    /**
     * The user's positions: {"departments": department path, "jobTitle": post name} per job.
     */
    public FArray getUserDP(long userId) throws Exception {
        FArray positions = new FArray();
        Set jobs = getJobs(userId);
        for (Iterator it = jobs == null ? null : jobs.iterator(); it != null && it.hasNext(); ) {
            RelationObject ro = (RelationObject) it.next();
            long departmentId = ((Long) ro.getValue(Department.class)).longValue();
            long postId = ((Long) ro.getValue(Post.class)).longValue();
            JSONObject jo = new JSONObject();
            String departments = DepartmentControl.getInstance().getDepartmentShowName(departmentId, ",");
            String jobTitle = PostControl.getInstance().getPostName(postId);
            // Missing department or post names become empty strings, never null.
            jo.put("departments", departments == null ? StringUtils.EMPTY : departments);
            jo.put("jobTitle", jobTitle == null ? StringUtils.EMPTY : jobTitle);
            positions.add(jo);
        }
        return positions;
    }

    /**
     * The names of the departments of the user, joined by ",".
     */
    public String getCacheDepart(long userId) throws Exception {
        StringBuilder sb = new StringBuilder();
        Set jobs = getJobs(userId);
        for (Iterator it = jobs == null ? null : jobs.iterator(); it != null && it.hasNext(); ) {
            RelationObject ro = (RelationObject) it.next();
            String name = DepartmentControl.getInstance().getDepartmentShowName(((Long) ro.getValue(Department.class)).longValue(), ",");
            if (name != null) {
                // Each name is itself a path joined by ",", so the parts of different departments
                // run together: Company,Sales and Company,HR give "Company,Sales,Company,HR".
                sb.append(sb.length() == 0 ? "" : ",").append(name);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- privileges

    public Set getAllEntryPrivileges(long userId) throws Exception {
        return UserCache.getAllEntryPrivileges(userId);
    }

    public Set getAllTemplatePrivileges(long userId) throws Exception {
        return UserCache.getAllTemplatePrivileges(userId);
    }

    public Set getAllModulePrivileges(long userId) throws Exception {
        return UserCache.getAllModulePrivileges(userId);
    }

    public Set getAllDataConnectionPrivileges(long userId) throws Exception {
        return UserCache.getAllDataConnectionPrivileges(userId);
    }

    public boolean hasModulePrivilege(long userId, long moduleId) {
        return UserCache.containModulePrivilege(userId, moduleId);
    }

    public boolean hasEntryPrivilege(long userId, int entryType, long entryId) {
        return UserCache.containEntryPrivilege(userId, entryType, entryId);
    }

    /**
     * The company roles and custom roles the user may manage, as JSON (as
     * CompanyRoleControl.getAllDepAndCRoleInfo gives them for one role).
     */
    public JSONArray getAllDepAndCRoleInfo(long userId) throws Exception {
        JSONArray jos = new JSONArray();
        if (userId == SUPER_MANAGER_ID) {
            append(jos, CompanyRoleControl.getInstance().getAllCompanyRoleInfo());
            append(jos, CustomRoleControl.getInstance().getAllCustomRoleInfo());
            return jos;
        }
        Set privileges = UserCache.getAllDepAndCRolePrivileges(userId);
        if (privileges == null) {
            return jos;
        }
        for (Iterator it = privileges.iterator(); it.hasNext(); ) {
            RoleDepAndCRolePrivilege dp = (RoleDepAndCRolePrivilege) it.next();
            // Type 1 is a company role, 2 a custom role, -1 every company role, -2 every custom
            // role; other types add nothing.
            if (dp.getType() == 1) {
                CompanyRole role = CompanyRoleControl.getInstance().getJRole(dp.getDeporcroleid());
                if (role == null) {
                    continue;
                }
                String departmentName = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
                String postName = PostControl.getInstance().getPostName(role.getPostId());
                // Company roles whose department or post is gone are left out.
                if (departmentName == null || postName == null) {
                    continue;
                }
                JSONObject fo = role.createJSONConfig();
                fo.put("departmentname", departmentName);
                fo.put("postname", postName);
                jos.put(fo);
            } else if (dp.getType() == 2) {
                CustomRole role = CustomRoleControl.getInstance().getCustomRole(dp.getDeporcroleid());
                if (role != null) {
                    jos.put(role.createJSONConfig());
                }
            } else if (dp.getType() == -1) {
                append(jos, CompanyRoleControl.getInstance().getAllCompanyRoleInfo());
            } else if (dp.getType() == -2) {
                append(jos, CustomRoleControl.getInstance().getAllCustomRoleInfo());
            }
        }
        return jos;
    }

    private static void append(JSONArray to, JSONArray from) throws Exception {
        for (int i = 0; i < from.length(); i++) {
            to.put(from.get(i));
        }
    }

    // ---------------------------------------------------------------- favorites

    public List getFavoriteNodes(long userId) throws Exception {
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userId);
    }

    /**
     * [{"id": favorite id, "type": entry type, "entryid": entry id}] of the user.
     */
    public JSONArray getFavoriteNodesInfo(long userId) throws Exception {
        JSONArray ja = new JSONArray();
        List nodes = getFavoriteNodes(userId);
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            FavoriteNode node = (FavoriteNode) nodes.get(i);
            JSONObject jo = new JSONObject();
            jo.put("id", node.getId());
            jo.put("type", node.getType());
            jo.put("entryid", node.getEntryid());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * Adds the entry to the user's favorites; the new favorite's id, -1 when it is there already.
     */
    public long addFavoriteNode(long userId, int type, long entryId) throws Exception {
        // Negative ids, the super manager's included, keep no favorites.
        if (userId < 0) {
            return -1;
        }
        List nodes = getFavoriteNodes(userId);
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            FavoriteNode node = (FavoriteNode) nodes.get(i);
            // One favorite per entry type and id; a repeat answers -1.
            if (node.getType() == type && node.getEntryid() == entryId) {
                return -1;
            }
        }
        FavoriteNode node = new FavoriteNode(userId, type, entryId);
        // The sort index is 0-based and puts the new favorite last: with 3 favorites it gets 3.
        node.setSortindex(nodes == null ? 0 : nodes.size());
        FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(node);
        return node.getId();
    }

    /**
     * Removes one of the user's favorites (only the user's own).
     */
    public boolean deleteFavoriteNode(long userId, long favoriteId) throws Exception {
        List nodes = getFavoriteNodes(userId);
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            FavoriteNode node = (FavoriteNode) nodes.get(i);
            // Only a favorite in the user's own list is deleted, so one user cannot remove
            // another's.
            if (node.getId() == favoriteId) {
                return FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(favoriteId);
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- login

    /**
     * Marks the user logged in and loads its roles and privileges afresh.
     */
    public void login(long userId) throws Exception {
        // Dropping the entry first makes the cache read the roles and privileges again instead of
        // keeping old ones.
        UserCache.removeCache(userId);
        UserCache.cache(userId);
        // The user is marked online only after the cache is filled.
        onlineUsers.add(Long.valueOf(userId));
    }

    public void logout(long userId) {
        onlineUsers.remove(Long.valueOf(userId));
    }

    public boolean isOnline(long userId) {
        return onlineUsers.contains(Long.valueOf(userId));
    }
}
