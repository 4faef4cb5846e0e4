/*
 * Builds one tree for picking departments and custom roles. It fetches the departments and custom
 * roles the caller may see and rewrites their IDs with prefixes so the two kinds cannot collide.
 * The custom roles are hung under a synthetic Role node appended to the end of the department
 * array, and the result is written as a JSON array.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取部门和自定义角色的Action类
 * 
 */
public class FSSetAuthGetDepAndCusRoleAction extends ActionNoSessionCMD {
	
	/**
	 * Every custom role node's parentID is set to this value, linking it to the synthetic root.
	 */
	private String customRoleRootID = "-99"; //自定义角色根节点ID
	/**
	 * Used as the synthetic role node's parentID. It is never prefixed, because the root is
	 * appended only after makeDepartmentTreeNode has run.
	 */
	private int rootID = -2;	//自定义角色根节点的父节点ID
	
	/**
	 * 获取命令
	 * @return 命令
	 */
	public String getCMD() {
		return "auth_getdepandcusrole";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
								throws Exception {
		long curuserid = ServiceUtils.getCurrentUserID(request);
		if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid)) {
			throw new NoPrivilegeException();
		}
		
		JSONArray customRole = CustomRoleControl.getInstance().getCustomRoleInfoPrivilege(curuserid);
		JSONArray department = DepartmentControl.getInstance().getDepartmentInfoPrivilege(curuserid, false);
		customRole = makeCustomRoleTreeNode(customRole);
		department = makeDepartmentTreeNode(department);
		JSONObject customRoleRootJO=new JSONObject();
		customRoleRootJO.put("id",customRoleRootID)
						.put("parentID",rootID)
						.put("value", Inter.getLocText("Role"))
						.put("text",Inter.getLocText("Role"))
						.put("ChildNodes", customRole);
		// Appended after prefixing, so the root keeps id "-99" and parentID -2 unchanged.
		department.put(customRoleRootJO);
		PrintWriter writer = WebUtils.createPrintWriter(response);
		writer.write(department.toString());
		writer.flush();
		writer.close();
	}
	
	

	/*
	 * 
	 * 生成部门树JSONArray
	 * 因为同一颗树上自定义角色和部门的Id有重复值，自定义角色Id改为2+id(如21,22),部门Id(大于0时)改为1+Id(如11,12)
	 * 
	 * @param ja 部门的JSONArray
	 * @return JSONArray 部门树的JSONArray
	 */
	private JSONArray makeDepartmentTreeNode(JSONArray ja) 
		throws JSONException {
		for (int i = 0, len = ja.length(); i < len; ++i) {
			JSONObject jo =  ja.getJSONObject(i);
			long id = jo.getLong("id");
			long parentId = jo.getLong("parentID");
			// Only positive IDs get the "1" prefix (12 becomes "112"). Zero or negative IDs stay
			// numeric, and parentID follows the same rule.
			if (id > 0) {
				jo.put("id", "1" + id);
			}
			if (parentId > 0) {
				jo.put("parentID", "1" + parentId);
			}
			// Recurses into ChildNodes and edits the objects in place, so the returned array is
			// the argument itself.
			if (jo.has("ChildNodes")) {				
				this.makeDepartmentTreeNode(jo.getJSONArray("ChildNodes"));
			}
		}
		return ja;
	}
	
	/*
	 * 
	 * 生成自定义角色树JSONArray
	 * 因为同一颗树上自定义角色和部门的Id有重复值，自定义角色Id改为2+id(如21,22),部门Id(大于0时)改为1+Id(如11,12)
	 * 
	 * @param ja 自定义角色的JSONArray
	 * @return JSONArray 处理过重复值的自定义角色的JSONArray
	 */
	private JSONArray makeCustomRoleTreeNode(JSONArray ja) 
		throws JSONException {
		for (int i = 0, len = ja.length(); i < len; ++i) {
			JSONObject jo =  ja.getJSONObject(i);
			long id = jo.getLong("id");
			// Each role becomes a direct child of the synthetic root with a "2" prefix (id 3 gives
			// "23"), and value copies text. Any ChildNodes are not visited or prefixed.
			jo.put("id", "2" + id);
			jo.put("parentID", customRoleRootID);
			jo.put("value", jo.getString("text"));
			jo.put("nodeicon", "role");
		}
		return ja;
	}
}
