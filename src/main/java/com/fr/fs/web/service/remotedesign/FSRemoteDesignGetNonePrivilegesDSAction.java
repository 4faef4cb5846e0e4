/*
 * Answers "env_get_role" with a JSON array of the data connections the requesting user has no
 * privilege on, each written as {"name": ...}. When data-connection authority is off in FSConfig,
 * or the user is the root manager, it returns an empty array at once. Otherwise it walks every
 * connection name from DatasourceManager and keeps those missing from the user's privilege set.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.action2.ResourceSaveAction;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignGetNonePrivilegesDSAction extends ResourceSaveAction {
    @Override
    public String getCMD() {
        return "env_get_role";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object fileLock) throws Exception {

        JSONArray jsonArray = new JSONArray();
        PrivilegeManager pm = PrivilegeManager.getInstance();

        // The username is resolved from the "id" parameter through the action context.
        String currentUsername = ac.getUsername(WebUtils.getHTTPRequestParameter(req, "id"));

        // An empty array tells the client that no connection is restricted for this user.
        if (!FSConfig.getInstance().isDataConnectionAuthority() || ComparatorUtils.equals(pm.getRootManagerName(), currentUsername)) {

            PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
            writer.print(jsonArray.toString());
            writer.flush();
            writer.close();
            return;
        }

        long currentUserID = UserControl.getInstance().getUser(currentUsername);

        // A connection counts as permitted only if its exact name is in this set.
        Set undeletedPrivileges = UserControl.getInstance().getAllDataConnectionPrivileges(currentUserID);

        Iterator iterator = DatasourceManager.getInstance().getConnectionNameIterator();

        while (iterator.hasNext()) {
            String connectionName = (String) iterator.next();

            // With connections A, B and C and privileges {B}, the result is
            // [{"name":"A"},{"name":"C"}].
            if (!undeletedPrivileges.contains(connectionName)) {
                JSONObject jo = new JSONObject();

                jo.put("name", connectionName);
                jsonArray.put(jo);
            }
        }

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(jsonArray.toString());
        writer.flush();
        writer.close();
    }
}
