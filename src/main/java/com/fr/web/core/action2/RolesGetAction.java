/*
 * Lists each authority known to the authentication provider as a JSON array of {text, value}
 * pairs, both holding the authority name. The private helpers turn the allocation stored for a
 * role name into one object with "view", "write" and "design" arrays of template paths.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RolesGetAction extends ActionNoSessionCMD {
    private static final String SEPARATOR = ",";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Authority[] as = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray ary = new JSONArray();
        // An empty authority list produces the reply "[]".
        for (int i = 0, len = as.length; i < len; i++) {
            JSONObject o = new JSONObject();
            String authName = as[i].getName();
            o.put("text", authName);
            o.put("value", authName);
            ary.put(o);
        }
        writer.print(ary);
        writer.flush();
        writer.close();
    }

    /**
     * Looks up the role's allocation through Allow and fills the three permission arrays in the
     * order view, write, design.
     */
    private JSONObject buildAllocationJson(String name) throws JSONException {
        Allocation al = Allow.getAllocation(name);

        JSONObject jo = new JSONObject();
        putViews(al, jo);
        putWrites(al, jo);
        putDesigns(al, jo);

        return jo;
    }

    /**
     * Walks the allocation's view count and getter in index order, so the array keeps the
     * allocation's order.
     */
    private void putViews(Allocation al, JSONObject jo) throws JSONException {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < al.getViewCount(); i++) {
            ary.put(al.getView(i).getPath());
        }
        jo.put("view", ary);
    }

    /**
     * Same pattern as putViews, for write permissions stored under "write".
     */
    private void putWrites(Allocation al, JSONObject jo) throws JSONException {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < al.getWriteCount(); i++) {
            ary.put(al.getWrite(i).getPath());
        }
        jo.put("write", ary);
    }

    /**
     * Same pattern again, for design permissions stored under "design".
     */
    private void putDesigns(Allocation al, JSONObject jo) throws JSONException {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < al.getDesignCount(); i++) {
            ary.put(al.getDesign(i).getPath());
        }
        jo.put("design", ary);
    }

    public String getCMD() {
        return "roles_get";
    }
}
