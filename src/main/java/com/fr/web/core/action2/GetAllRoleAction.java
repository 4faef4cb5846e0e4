/*
 * Returns every role name known to the current environment as a JSON array written in UTF-8.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetAllRoleAction implements UserActionCMD {
	
	/**
	 * 返回cmd值
	 * @return cmd值
	 */
	public String getCMD() {
		return "get_all_role";
	}
	
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object cmd) 
	throws Exception{
        JSONArray roles = new JSONArray();
        
        // isFS is true only when the parameter reads "true", ignoring case, and is passed straight
        // to getAllRole4Privilege.
        boolean isFS = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFS")).booleanValue();
        ArrayList  roleList = FRContext.getCurrentEnv().getAllRole4Privilege(isFS); 
        // Each role becomes an object with one name field, so roles A and B give
        // [{"name":"A"},{"name":"B"}], and an empty list gives [].
        for(int i = 0; i < roleList.size(); i++){
            JSONObject role = new JSONObject();
            role.put("name", roleList.get(i));
            roles.put(role);
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res,"UTF-8");
        writer.print(roles.toString());
        writer.flush();
        writer.close();
	}
	
}
