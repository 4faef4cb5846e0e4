package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表数据同步的设置(数据集名、各列序号、密码加密方式)；未设置过时为空对象
 */
public class FSManagerGetSyncDataInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_syncdata_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = ServiceUtils.getCurrentUserID(req);
        // Reading the sync settings needs the custom module privilege.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(id)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Before any sync is set, the reply is the empty object "{}" rather than an error.
        if (TableDataDAOControl.getInstance().hasSetTableDataSync()) {
            writer.print(TableDataDAOControl.getInstance().createJSON());
        } else {
            writer.print("{}");
        }
        writer.flush();
        writer.close();
    }
}
