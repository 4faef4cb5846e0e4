/*
 * Lists the names of all table data sets configured on the server as a JSON array. Each name is
 * used as both "text" and "value". Callers need the custom module privilege, or
 * NoPrivilegeException is thrown before anything is written.
 */
package com.fr.fs.web.service;

import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取服务器tabledata配置的名字集内容
 */
public class FSManagerGetServerTableDataNameSetAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userId = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            // Thrown before the writer is created, so a denied request gets no body from this
            // action.
            throw new NoPrivilegeException();
        }

        JSONArray ja = new JSONArray();

        Iterator<String> it = DatasourceManager.getInstance().getTableDataNameIterator();

        // The order follows DatasourceManager's iterator. With no configured data sets the reply
        // is "[]".
        while (it.hasNext()) {
            JSONObject jo = new JSONObject();
            String tsn = it.next();
            jo.put("text", tsn);
            jo.put("value", tsn);
            ja.put(jo);
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(ja.toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD(){
        return "fs_get_servertabledata";
    }

}
