/*
 * Rebuilds role authority allocations from a JSON map posted as "roles_detail". It clears the
 * existing allocation once. Then, for each role name, it builds an Allocation of view, write and
 * design file fragments plus a set of connection names and registers it. It finishes with doEnd.
 * The reply is {'status':'success'}, or {'status':'failure'} when the parameter is missing or
 * empty.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RolesDetailSaveAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String roles_detail = WebUtils.getHTTPRequestParameter(req, "roles_detail");
        
        PrintWriter ureq = WebUtils.createPrintWriter(res);

        if (StringUtils.isNotEmpty(roles_detail)) {
        	// The one filter fetched here is used by the clear, every add and doEnd, so all of
        	// them act on the same filter.
        	AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(true);
        	
        	// Runs once before any role is added, so the order is clear, add each role, then
        	// doEnd.
        	AuthorityRoleDAOManager.clearAuthorityAllocation(filter, false);
        	
        	// Expected shape: {roleName: {views:[...], writes:[...], designs:[...],
        	// connections:[...]}}, where each inner key is optional.
        	JSONObject detail = new JSONObject(roles_detail);
        	for(Iterator<String> iter = detail.keys(); iter.hasNext(); ) {
        		String key = iter.next();
        		
        		JSONObject jobj = detail.getJSONObject(key);        		
        		Allocation us = new Allocation();
        		// Each entry of views, writes and designs becomes a FileFrag built with false. A
        		// missing key adds nothing of that kind.
        		if(jobj.has("views")) {
        			JSONArray views = jobj.getJSONArray("views");
        			for(int i = 0, len = views.length(); i < len ; i++) {
        				FileFrag frag = new FileFrag(views.getString(i), false);
        				us.addView(frag);
        			}
        		}
        		if(jobj.has("writes")) {
        			JSONArray views = jobj.getJSONArray("writes");
        			for(int i = 0, len = views.length(); i < len ; i++) {
        				FileFrag frag = new FileFrag(views.getString(i), false);
        				us.addWrite(frag);
        			}
        		}
        		if(jobj.has("designs")) {
        			JSONArray views = jobj.getJSONArray("designs");
        			for(int i = 0, len = views.length(); i < len ; i++) {
        				FileFrag frag = new FileFrag(views.getString(i), false);
        				us.addDesign(frag);
        			}
        		}
        		// Connection names are collected in a HashSet, so duplicates collapse. For
        		// example, ["db1","db1","db2"] gives {db1, db2}.
        		if(jobj.has("connections")) {
                    JSONArray cns = jobj.getJSONArray("connections");
                    Set<String> conns = new HashSet<String>();
                    for(int i = 0, len = cns.length(); i < len ; i++) {
                        conns.add(cns.getString(i));
                    }
                    us.setDSPrivilege(conns);
                }
        		
        		// The JSON key becomes the Authority name for this role's allocation.
        		AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority(key), us, true, false);        		
        	}
        	
        	AuthorityRoleDAOManager.doEnd(filter);
            // The reply is a literal string, not built with JSONObject. The success reply ends
            // with a line break; the failure reply does not.
            ureq.println("{'status':'success'}");
        } else {
        	ureq.print("{'status':'failure'}");
        }
        ureq.flush();
        ureq.close();
	}

	public String getCMD() {
		return "roles_detail_save";
	}
}
