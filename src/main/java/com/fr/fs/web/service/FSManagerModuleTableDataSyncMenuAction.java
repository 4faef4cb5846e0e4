/*
 * Returns the current table data sync control type as a JSON array. The array holds one object
 * with controlType 0 or 1, or is empty for any other type. The client uses it to build the sync
 * menu.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表数据同步菜单 返回当前的控制类型
 *
 */
public class FSManagerModuleTableDataSyncMenuAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "tableDataSync_menu";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        // Unlike the other module actions, a user without the privilege gets an empty response
        // rather than an exception.
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(id)){
            return;
        }
        JSONArray ja = new JSONArray();
        // The control type is read from FSConfig on every request.
        int controlType = FSConfig.getInstance().getControl().getControlType();
        // A type other than 0 or 1 leaves the array empty, so "[]" is written.
        if(controlType == 0){
            JSONObject jo = new JSONObject();
            jo.put("controlType", 0);
            ja.put(jo);
        }else if(controlType == 1){
            JSONObject jo = new JSONObject();
            jo.put("controlType", 1);
            ja.put(jo);
        }
        PrintWriter pw = WebUtils.createPrintWriter(response);
        
        pw.write(ja.toString());
        
        pw.flush();
        pw.close();
    }

}
