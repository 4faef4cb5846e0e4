/*
 * Reports to the client, as the text "true" or "false", whether table data sync is in effect. When
 * sync has been configured, it also installs the TableDataDAOControl as FSConfig's control. A user
 * without the custom module privilege gets NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 是否已设置表数据同步
 */
public class FSManagerModuleOpenTableDataSyncAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "openTableDataSync";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(id)){
            throw new NoPrivilegeException();
        }
        boolean hasSet = false;
        
        TableDataDAOControl tdc = TableDataDAOControl.getInstance();
        
        hasSet = tdc.hasSetTableDataSync(); 
        
        // The reply becomes setControl's return value, so "false" can also mean FSConfig did not
        // accept the control even though sync is configured.
        if(hasSet){
            //已设置同步 则设置Control
            hasSet = FSConfig.getInstance().setControl(tdc);
        }
        
        PrintWriter pw = WebUtils.createPrintWriter(response);
        
        pw.write(new Boolean(hasSet).toString());
        
        pw.flush();
        pw.close();
    }

}
