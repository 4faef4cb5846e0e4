/*
 * Returns the current authenticated user's registered devices as a JSON-encoded array written to
 * the response; they are looked up by username in FSConfig's mobile device map.
 */
package com.fr.mobile.service;

import com.fr.base.BaseUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileUserDeviceInfoAction extends ActionNoSessionCMD {
    /**
     * 操作.
     * 
     * @return 操作
     */
    @Override
    public String getCMD() {
        return "fs_mobile_userdev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // The key is the name of the user who made the request; unlike FSMobileUnBindDevAction, no
        // username parameter is read here.
        JSONArray deviceArray = FSConfig.getInstance().getMobileDevInfo()
                .getJSONArray(
                        FSAuthenticationManager.exAuth4FineServer(req)
                                .getUserInfo().getUsername());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(BaseUtils.jsonEncode(deviceArray));
        writer.flush();
        writer.close();
    }

}
