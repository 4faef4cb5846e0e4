/*
 * Handles es_check_role by writing a JSON object for the authenticated user. isRoot tells whether
 * the user is root. plEditable depends only on the global privilege setup. Non-root users also get
 * roleTask, the submit paths allocated to any of their roles. addRoleTasks builds that list from
 * the role allocations of the authority control filter.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EsCheckRoleAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);

        // An unauthenticated request gets no body at all.
        if ( auth == null) {
            return;
        }

        boolean isRoot = auth != null && auth.isRoot();
        jo.put("isRoot", isRoot);

        boolean plEditable = false;
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // plEditable is true only when the authentication provider is not DAO-based and the
        // privilege filter is an AuthorityControlFilter.
        if (!(pm.getAuthenticationProvider() instanceof DaoAuthenticationProvider) &&
                pm.getPrivilegeFilter() instanceof AuthorityControlFilter) {
            plEditable = true;
        }
        jo.put("plEditable", plEditable);

        // Root users get no roleTask key.
        if (!isRoot) {
            addRoleTasks(jo, auth);
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);

        jo.write(pw);

        pw.flush();
        pw.close();
    }

    private void addRoleTasks(JSONObject jo, Authentication auth) throws Exception {
        JSONArray roleTasks = new JSONArray();
        AuthorityControlFilter acf = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (acf != null && auth != null) {
            // 表明是角色模型
            Authority[] roles = auth.getAuthorities();
            // Role names are collected so each allocation can be matched by name.
            String[] roleNames = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                roleNames[i] = roles[i].getName();
            }

            Iterator iterator = AuthorityRoleDAOManager.authorityAllocationIterator(acf);
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                AuthorityAllocation aa = (AuthorityAllocation) entry.getValue();
                // An allocation counts when its authority name equals any of the user's role
                // names.
                if (ArrayUtils.contains(roleNames, aa.getAuthority().getName())) {
                    Allocation now = aa.getAllocation();
                    for (int i = 0; i < now.getExcelSubmitCount(); i++) {
                        // substring(1) drops the first character of each path, e.g. "/a/b.cpt"
                        // becomes "a/b.cpt"; an empty path would throw.
                        roleTasks.put(now.getExcelSubmit(i).getPath().substring(1));
                    }
                }
            }
        }

        // For a non-root user the key is always present, as an empty array when no filter or no
        // role matches.
        jo.put("roleTask", roleTasks);
    }

    @Override
    public String getCMD() {
        return "es_check_role";
    }

}
