/*
 * Returns a JSON array with one entry for each authority allocation that the authority control
 * filter holds. Each entry gives the role name and the paths of the submit tasks that role may
 * run. When no filter is available, the reply is an empty array "[]".
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetPlRolesAction extends ActionNoSessionCMD{
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray ary = new JSONArray();
		// The returned instance is not kept; only the call itself matters here.
		PrivilegeManager.getInstance();
		AuthorityControlFilter acfilter=AuthorityRoleDAOManager.getAuthControlFilter(false);
		if(acfilter!=null){
			// Each iterator element is a Map.Entry whose value is an AuthorityAllocation; the key
			// is not used.
			for (Iterator iter= AuthorityRoleDAOManager.authorityAllocationIterator(acfilter); iter.hasNext();) {
	             java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
	             AuthorityAllocation authallocation=(AuthorityAllocation)entry.getValue();
	             ary.put(buildRoleJson(authallocation.getAuthority().getName(), authallocation));
	 		 }
		}
        writer.print(ary.toString());
        writer.flush();
        writer.close();
	}
	/**
	 * Builds one role entry as {"roleName": name, "esTask": [paths]} from the allocation's submit
	 * list.
	 */
	private JSONObject buildRoleJson(String authName, AuthorityAllocation authallocation) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("roleName", authName);	
		//可操作任务
		JSONArray allowTaskAry = new JSONArray();
		Allocation al=authallocation.getAllocation();
		for (int i = 0; i < al.getExcelSubmitCount(); i++) {
			// substring(1) drops the first character of each path, e.g. "/sales/form.cpt" becomes
			// "sales/form.cpt".
			allowTaskAry.put(al.getExcelSubmit(i).getPath().substring(1));
        }
		jo.put("esTask", allowTaskAry);
		
        return jo;
    }
	
	public String getCMD() {
		
		return "get_pl_roles";
	}	
}
