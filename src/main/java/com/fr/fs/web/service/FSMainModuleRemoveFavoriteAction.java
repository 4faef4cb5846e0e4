package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleRemoveFavoriteAction extends ActionNoSessionCMD {

    public FSMainModuleRemoveFavoriteAction() {
        super();
    }

    @Override
    public String getCMD() {
        return "module_removefavorite";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = ServiceUtils.getCurrentUserID(req);
        long favoriteID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
        UserControl.getInstance().deleteFavoriteNode(id, favoriteID);
    }

}
