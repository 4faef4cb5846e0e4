package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.base.fservice.ToastChecker;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.ToastManager;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.EntryConstants;
import com.fr.web.platform.entry.ProcessEntry;

import javax.servlet.http.HttpServletRequest;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The platform's users and roles for the parts of the program outside it (registered as
 * "FServicePrivilege").
 */
public class FSBridge implements FServicePrivilegeProvider {

    /**
     * Answered when there is no authenticated user or a name lookup throws.
     */
    private static final long NO_USER = -1;

    public String[] getAllCompanyRole4Desinger() throws Exception {
        return CompanyRoleControl.getInstance().getAllCompanyRole4Desinger();
    }

    public long getCurrentUserID(HttpServletRequest req) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // All three checks are needed before getUserInfo().getId(); failing any one means no
        // current user.
        if (auth == null || !auth.isAuthenticated() || auth.getUserInfo() == null) {
            return NO_USER;
        }
        return auth.getUserInfo().getId();
    }

    public long[] getCompanyRolesByUserId(long userID) {
        // A null set from the cache becomes an empty array.
        return toLongs(UserCache.getAllCompanyRoleIDs(userID));
    }

    public long[] getCustomRolesByUserId(long userID) {
        return toLongs(UserCache.getAllCustomRoleIDs(userID));
    }

    public long[] getUsersByCompanyRoleId(long roleId) {
        try {
            // Errors are logged and answered with an empty array, so callers never get null here.
            return toLongs(CompanyRoleControl.getInstance().getUsersID(roleId));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new long[0];
        }
    }

    public long[] getUsersByCustomRoleId(long roleId) {
        try {
            // Each relation holds the user's id as a Number under User.class.
            Set relations = FSConfig.getInstance().getControl().getCustomRoleDAO().getUserSet(roleId, false);
            if (relations == null) {
                return new long[0];
            }
            // Sized to the set, so every slot is filled by the loop.
            long[] ids = new long[relations.size()];
            int i = 0;
            for (Iterator it = relations.iterator(); it.hasNext(); ) {
                ids[i++] = ((Number) ((RelationObject) it.next()).getValue(User.class)).longValue();
            }
            return ids;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new long[0];
        }
    }

    public long getUserIdByName(String userName) {
        try {
            return UserControl.getInstance().getUser(userName);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return NO_USER;
        }
    }

    public JSONObject getUserInfoById(long userID) {
        try {
            User user = UserControl.getInstance().getUser(userID);
            // A missing user and a failed lookup both answer null; callers cannot tell them apart.
            return user == null ? null : user.createUnEditInfoJSONConfig();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public JSONObject getCompanyRoleInfoById(long roleID) {
        try {
            CompanyRole role = CompanyRoleControl.getInstance().getJRole(roleID);
            return role == null ? null : companyRoleInfo(role);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The role's JSON plus its department show name (parts joined by ",") and post name; errors go
     * to the caller's catch.
     */
    private static JSONObject companyRoleInfo(CompanyRole role) throws Exception {
        JSONObject jo = role.createJSONConfig();
        jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ","));
        jo.put("postname", PostControl.getInstance().getPostName(role.getPostId()));
        return jo;
    }

    public JSONObject getCustomRoleInfoById(long roleId) {
        try {
            CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
            return role == null ? null : role.createJSONConfig();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void addToastChecker(ToastChecker toastChecker) {
        ToastManager.addToastChecker(toastChecker);
    }

    public void startToastCheck(long userId) {
        ToastManager.startToastCheck(userId);
    }

    /**
     * The company roles and the custom roles.
     */
    public JSONArray getAllRoles() {
        // Company roles come first, then custom roles; a failure stops the filling and returns
        // what was put so far.
        JSONArray ja = new JSONArray();
        try {
            List companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
            // A null list counts as empty.
            for (int i = 0; companyRoles != null && i < companyRoles.size(); i++) {
                ja.put(companyRoleInfo((CompanyRole) companyRoles.get(i)));
            }
            List customRoles = CompanyRoleControl.getInstance().getAllCustomRole();
            for (int i = 0; customRoles != null && i < customRoles.size(); i++) {
                ja.put(((CustomRole) customRoles.get(i)).createJSONConfig());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return ja;
    }

    /**
     * Every user (the platform's users have no disabled state).
     */
    public JSONArray getAllUsers(boolean containDisabled) {
        JSONArray ja = new JSONArray();
        try {
            List users = UserControl.getInstance().findAllUser();
            // A failure part way returns the users put so far.
            for (int i = 0; i < users.size(); i++) {
                ja.put(((User) users.get(i)).createUnEditInfoJSONConfig());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return ja;
    }

    public JSONArray getAllDepart() {
        try {
            return DepartmentControl.getInstance().getAllDepartmentInfo(false);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new JSONArray();
        }
    }

    /**
     * The users that have an email address.
     */
    public JSONArray getAllMailUsers() {
        JSONArray ja = new JSONArray();
        try {
            List users = UserControl.getInstance().findAllUser();
            for (int i = 0; i < users.size(); i++) {
                User user = (User) users.get(i);
                // Users whose email is blank are left out.
                if (StringUtils.isNotBlank(user.getEmail())) {
                    ja.put(user.createUnEditInfoJSONConfig());
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return ja;
    }

    /**
     * True when the process of the process entry has a task not done yet.
     */
    public boolean hasProcessTask(long entryID) {
        BaseEntry entry = EntryControl.getInstance().getEntry(EntryConstants.TYPE.PROCESS, entryID);
        // A missing entry or one that is not a process entry answers false.
        if (!(entry instanceof ProcessEntry)) {
            return false;
        }
        List tasks = TaskInfo.getDaoAccess().findByKey("processName", ((ProcessEntry) entry).getProcessName());
        for (int i = 0; i < tasks.size(); i++) {
            // A task with no end time counts as not done; the first one found answers true.
            if (((TaskInfo) tasks.get(i)).getEndTime() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every element must be a Number, or the cast throws ClassCastException.
     */
    private static long[] toLongs(Set ids) {
        if (ids == null) {
            return new long[0];
        }
        long[] result = new long[ids.size()];
        int i = 0;
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            result[i++] = ((Number) it.next()).longValue();
        }
        return result;
    }
}
