/*
 * Serves administrative utility commands under the "fr_utils" operation and builds a JSON tree of
 * report templates. process dispatches to the six command handlers only when the root privilege
 * check passes; otherwise it returns without dispatching. buildFileTree lists one folder of the
 * current environment and calls itself for each subfolder, passing the same IdGenerator so every
 * node in the tree draws its id from one generator.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileTreeService extends NoSessionIDService {
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new ConfigActionCMD(),
		new LogActionCMD(),
		new ReportActionCMD(),
		new SessionActionCMD(),
		new FileActionCMD(),
		// UserActionCMD is the interface of user actions, not a command: left out
		new SystemActionCMD()
	};

	public String actionOP() {
		return "fr_utils";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
		if(!PrivilegeManager.checkIsRoot(req, res)){
			return;
		}
	    WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
		
	public static JSONArray buildFileTree(String folderPath, IdGenerator idGenerator) {
		JSONArray result = new JSONArray();
		FileNode[] nodes = null;
		try{
			nodes = FRContext.getCurrentEnv().listFile(folderPath);
		} catch(Exception e) {
			// A listing failure is logged and treated like an empty folder, so the caller gets an
			// empty array rather than an exception.
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if(nodes == null || nodes.length == 0){
			return result;
		}
		for(int i = 0, len = nodes.length; i < len; i++){
			FileNode node = nodes[i];
			if(ComparatorUtils.equals(node.getName(), ".svn")){
				continue;
			}
			// Folders and files without a dot are kept; a file with an extension is kept only when
			// the extension is ".cpt", so "a.xls" is skipped while "a.cpt" and "README" stay.
			int index = node.getName().lastIndexOf(".");
			if(!(node.isDirectory()) && index >= 0
					&& !ComparatorUtils.equals(node.getName().substring(index), ".cpt")){
				continue;
			}
			// Drops the first eleven characters, the length of "reportlets" plus one separator, so
			// "reportlets/sales/q1.cpt" becomes "sales/q1.cpt".
			String path = node.getEnvPath().substring("reportlets".length()+1);
			JSONObject jo = new JSONObject();
			// The node is added before it is filled, so a JSONException leaves a partly filled
			// node in the result.
			result.put(jo);
			try{
				jo.put("id", idGenerator.generateId());
				jo.put("text", node.getName());
				jo.put("reportletPath", path);
				jo.put("complete", true);
				jo.put("showcheck", true);
				jo.put("isexpand", false);
				if(node.isDirectory()){
					jo.put("hasChildren", true);
					jo.put("ChildNodes", buildFileTree(node.getEnvPath(), idGenerator));
				}
			} catch(JSONException e){
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return result;
	}

}
