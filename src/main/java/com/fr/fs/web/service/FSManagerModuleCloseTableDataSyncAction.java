/*
 * Switches the active data access control back to the HSQLDB control for a user who passes the
 * custom module privilege check. It replies with a JSON object whose success field carries the
 * result of FSConfig.setControl. No request parameters are read; the only input is the current
 * user ID.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于关闭TableData数据同步.
 * <p>
 * 只有管理员才有此权限.
 *
 */
public class FSManagerModuleCloseTableDataSyncAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "closeTableDataSync";
    }

    /**
     * 切换回HSQLDB控制
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 是否是管理员
        long userID = ServiceUtils.getCurrentUserID(req);
        // The check runs before any configuration change, so a refused user leaves the control
        // unchanged and gets NoPrivilegeException instead of a JSON reply.
        boolean hasPri = ModuleControl.getInstance().hasCustomModulePrivilege(userID);
        if (!hasPri) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        jo.put("success", FSConfig.getInstance().setControl(HSQLDBDAOControl.getInstance()));
        // 写回前台信息
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
