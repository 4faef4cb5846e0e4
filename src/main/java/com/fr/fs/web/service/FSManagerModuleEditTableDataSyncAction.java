/*
 * Applies TableData synchronization settings sent by a privileged user in the res parameter. When
 * the TableDataDAOControl singleton reports them complete, it makes that singleton the active
 * control in FSConfig. The reply is a JSON object with a single boolean success field.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于处理用户控制TableData同步.
 * <p>
 * 只有管理员才有此权限.
 *
 */
public class FSManagerModuleEditTableDataSyncAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "editTabledataSync";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 是否是管理员
        long userID = ServiceUtils.getCurrentUserID(req);
        boolean hasPri = ModuleControl.getInstance().hasCustomModulePrivilege(userID);
        if (!hasPri) {
            throw new NoPrivilegeException();
        }
        // 读取前台参数
        String res_string = WebUtils.getHTTPRequestParameter(req, "res");
        // 设置控制
        TableDataDAOControl ddc = TableDataDAOControl.getInstance();
        // Without a res parameter the singleton keeps whatever settings it already had, so the
        // request only retries activation with the existing configuration.
        if (res_string != null) {
            JSONObject json = new JSONObject(res_string);
            ddc.parseJSON(json);
        }

        // Incomplete settings yield success false and FSConfig is not touched, although parseJSON
        // has already changed the singleton. Only complete settings reach setControl, whose result
        // becomes the reply.
        boolean success = ddc.hasSetTableDataSync();
        if (success) {
            success = FSConfig.getInstance().setControl(ddc);
        }

        // 写回前台信息
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        jo.put("success", success);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

}
