package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取公司角色(部门x岗位)权限，与auth_getsroleauth对应：
 * 只列出当前用户自己也拥有的权限(超级管理员全部列出)
 */
public class FSSetAuthGetCompanyRoleAuthAction extends ActionNoSessionCMD {

    /**
     * Needs the privilege module. The reply is the JSON built by getCompanyRolePrivileges.
     */
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long curuserid = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid)) {
            throw new NoPrivilegeException();
        }
        // A missing or non-numeric id throws NumberFormatException before anything is written.
        long roleId = Long.valueOf(WebUtils.getHTTPRequestParameter(request, "id"));
        JSONObject rolePriJo = getCompanyRolePrivileges(roleId, curuserid);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(rolePriJo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * "reports", "modules" and "templates" hold the text of their lists (via + ""), not JSON
     * arrays. Readers must parse those three again.
     */
    public JSONObject getCompanyRolePrivileges(long roleId, long curuserid) throws Exception {
        JSONObject rolePriJo = new JSONObject();
        rolePriJo.put("users", getUsersInfo(roleId));
        rolePriJo.put("reports", getAllEntryPrivilege(roleId, curuserid) + "");
        rolePriJo.put("modules", getAllModulePrivilege(roleId, curuserid) + "");
        rolePriJo.put("depandcroles", getAllDepAndCRolePrivilege(roleId, curuserid));
        rolePriJo.put("templates", getAllTemplatePrivileges(roleId, curuserid) + "");
        rolePriJo.put("dataconnections", getAllDataConnectionPrivileges(roleId, curuserid));
        // One extra key is added per registered plate name, so the key set depends on the plates
        // loaded.
        Iterator plateNameIt = PlateFactory.plateNameIterator();
        while (plateNameIt.hasNext()) {
            String plateName = (String) plateNameIt.next();
            rolePriJo.put(plateName, CompanyRoleCache.getAllPrivilegesWithPlateName(roleId, plateName));
        }
        return rolePriJo;
    }

    /**
     * 公司角色下的用户：{userid, text}，与自定义角色的用户格式相同
     */
    static JSONArray getUsersInfo(long jroleID) throws Exception {
        JSONArray ja = new JSONArray();
        Set ids = CompanyRoleControl.getInstance().getUsersID(jroleID);
        // A role with no user set gives an empty array.
        if (ids == null) {
            return ja;
        }
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            User user = UserControl.getInstance().getUser(((Long) it.next()).longValue());
            // Ids with no user behind them are skipped, so the array can be shorter than the id
            // set.
            if (user == null) {
                continue;
            }
            JSONObject jo = new JSONObject();
            jo.put("userid", user.getId());
            jo.put("text", user.getUsername());
            ja.put(jo);
        }
        return ja;
    }

    private boolean isSuper(long curUserID) {
        return curUserID == CustomRoleControl.getInstance().getSuperCustomRoleID();
    }

    /**
     * Returns the role's entry privileges, keeping only entries the current user also holds,
     * unless isSuper is true.
     */
    private List getAllEntryPrivilege(long roleId, long curUserID) throws Exception {
        List jl = new LinkedList();
        List eplist = CompanyRoleControl.getInstance().getAllEntryPrivileges(roleId);
        Set curpriset = UserControl.getInstance().getAllEntryPrivileges(curUserID);
        for (Iterator it = eplist.iterator(); it.hasNext(); ) {
            EntryTypeAndID oep = (EntryTypeAndID) it.next();
            if (!isSuper(curUserID) && !hasEntryPrivilege(curpriset, oep)) {
                continue;
            }
            jl.add(oep.toJSONObject());
        }
        return jl;
    }

    private boolean hasEntryPrivilege(Set epset, EntryTypeAndID ep) {
        for (Iterator it = epset.iterator(); it.hasNext(); ) {
            EntryTypeAndID tmpep = (EntryTypeAndID) it.next();
            // An entry the current user holds with view 0 does not count. A match needs both the
            // type and the id.
            if (tmpep.getView() == 0L) {
                continue;
            }
            if (tmpep.getType() == ep.getType() && tmpep.getId() == ep.getId()) {
                return true;
            }
        }
        return false;
    }

    private List getAllModulePrivilege(long roleId, long curUserID) throws Exception {
        List jl = new LinkedList();
        List mplist = CompanyRoleControl.getInstance().getAllModulePrivileges(roleId);
        Set curmpriset = UserControl.getInstance().getAllModulePrivileges(curUserID);
        for (Iterator it = mplist.iterator(); it.hasNext(); ) {
            RoleModulePrivilege omp = (RoleModulePrivilege) it.next();
            if (!isSuper(curUserID) && !hasModulePrivilege(curmpriset, omp)) {
                continue;
            }
            jl.add(omp.toJSONObject());
        }
        return jl;
    }

    private boolean hasModulePrivilege(Set mpset, RoleModulePrivilege mp) {
        for (Iterator it = mpset.iterator(); it.hasNext(); ) {
            // Modules are matched by module id alone.
            if (((RoleModulePrivilege) it.next()).getModuleid() == mp.getModuleid()) {
                return true;
            }
        }
        return false;
    }

    private List getAllDepAndCRolePrivilege(long roleId, long curUserID) throws Exception {
        List jl = new LinkedList();
        List dcrlist = CompanyRoleControl.getInstance().getAllDepAndCRolePrivileges(roleId);
        JSONArray curprijlist = UserControl.getInstance().getAllDepAndCRoleInfo(curUserID);
        List curdcrlist = new LinkedList();
        for (int i = 0, len = curprijlist.length(); i < len; ++i) {
            JSONObject dcrtmpjo = curprijlist.getJSONObject(i);
            // Keys are "1"+id for items with departmentid and "2"+id for the rest, e.g. department
            // 5 gives "15". They must have the same form as the strings from
            // getAllDepAndCRolePrivileges, since contains compares text.
            curdcrlist.add((dcrtmpjo.has("departmentid") ? "1" : "2") + dcrtmpjo.getLong("id"));
        }
        for (Iterator it = dcrlist.iterator(); it.hasNext(); ) {
            String dorcrstr = (String) it.next();
            if (!isSuper(curUserID) && !curdcrlist.contains(dorcrstr)) {
                continue;
            }
            jl.add(dorcrstr);
        }
        return jl;
    }

    private List getAllTemplatePrivileges(long roleId, long curUserID) throws Exception {
        List jl = new LinkedList();
        List templatelist = CompanyRoleControl.getInstance().getAllTemplatePrivileges(roleId);
        Set curpriset = UserControl.getInstance().getAllTemplatePrivileges(curUserID);
        for (Iterator it = templatelist.iterator(); it.hasNext(); ) {
            RoleTemplatePrivilege oep = (RoleTemplatePrivilege) it.next();
            // A template is kept when the current user has page or write privilege on its path.
            if (!isSuper(curUserID) && !FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(oep.getPath(), curpriset)) {
                continue;
            }
            jl.add(oep.toJSONObject());
        }
        return jl;
    }

    private List getAllDataConnectionPrivileges(long roleId, long curUserID) throws Exception {
        List jl = new LinkedList();
        List datalist = CompanyRoleControl.getInstance().getAllDataConnectionPrivileges(roleId);
        Set curpriset = UserControl.getInstance().getAllDataConnectionPrivileges(curUserID);
        for (Iterator it = datalist.iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            // Data connections are matched by name.
            if (!isSuper(curUserID) && !curpriset.contains(name)) {
                continue;
            }
            jl.add(name);
        }
        return jl;
    }

    public String getCMD() {
        return "auth_getjroleauth";
    }
}
