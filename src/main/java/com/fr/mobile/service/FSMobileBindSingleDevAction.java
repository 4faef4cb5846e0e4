package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户只绑定一台设备：通过参数macaddress的设备，其余设备取消通过
 */
public class FSMobileBindSingleDevAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "bindsingledev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSMobileBindDevAction.checkManager(req);
        String username = WebUtils.getHTTPRequestParameter(req, "username");
        String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
        boolean found = false;
        JSONObject devs = FSConfig.getInstance().getMobileDevInfo();
        // Both username and macaddress are required. Otherwise nothing changes, and the answer is
        // false.
        if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(macAddress) && devs.has(username)) {
            JSONArray jsonarray = devs.getJSONArray(username);
            for (int i = 0; i < jsonarray.length(); i++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo) jsonarray.get(i);
                // Every device of the user is reset: only matching ones stay passed. When none
                // matches, all lose their pass.
                boolean isThis = ComparatorUtils.equals(macAddress, devInfo.getMacAddress());
                found |= isThis;
                devInfo.setPassed(isThis);
            }
            // Saved whenever the user exists, even if no device matched.
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(found);
        writer.flush();
        writer.close();
    }
}
