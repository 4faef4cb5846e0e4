/*
 * Opens the table data sync settings page, fs_tabledata_sync.html, for users with the custom
 * module privilege. When sync is already configured, the page receives the current settings as
 * "tdc" JSON. Otherwise it gets an empty parameter map.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开表数据同步设置页面
 */
public class FSManagerModuleOpenEditTableDataSyncPageAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "tabledata_sync";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(id)){
            throw new NoPrivilegeException();
        }
        
        Map parameters = new HashMap();
        
        // The "tdc" parameter is absent until sync has been configured.
        if(TableDataDAOControl.getInstance().hasSetTableDataSync()){
            parameters.put("tdc", TableDataDAOControl.getInstance().createJSON());
        }
        
        //打开页面
        WebUtils.writeOutTemplate("/com/fr/fs/web/fs_tabledata_sync.html", 
                response, parameters);
    }

}
