/*
 * Returns HSQLDB synchronization statistics as JSON to users holding the custom module privilege.
 * When the active control type is not 0, the reply is an empty JSON object, so clients get "{}"
 * rather than an error.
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
 * 获取hsql数据同步的PV信息.
 * <p>
 * 只有管理员才有此权限.
 *
 */
public class FSManagerModuleGetHsqlPVAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 是否是管理员
        long userID = ServiceUtils.getCurrentUserID(req);
        boolean hasPri = ModuleControl.getInstance().hasCustomModulePrivilege(userID);
        if (!hasPri) {
            throw new NoPrivilegeException();
        }

        JSONObject pv = new JSONObject();
        // 0: HSQLDB控制
        if (FSConfig.getInstance().getControl().getControlType() == 0) {
            // Replaces the empty object with the HSQLDB control's own JSON. The type check above
            // ensures the HSQLDB singleton is queried only while it is the active control.
            pv = HSQLDBDAOControl.getInstance().createJSON();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(pv.toString());
        writer.flush();
        writer.close();

    }

    public String getCMD() {
        return "gethsqlpv";
    }

}
