package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 管理员通过用户的设备申请：参数username和macaddress(为空时通过该用户所有申请中的设备)
 */
public class FSMobileBindDevAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "binddev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The check runs first; a NoPrivilegeException ends the call before anything changes.
        checkManager(req);
        String username = WebUtils.getHTTPRequestParameter(req, "username");
        String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
        boolean done = false;
        JSONObject devs = FSConfig.getInstance().getMobileDevInfo();
        // A blank or unknown user changes nothing, and the answer is false.
        if (StringUtils.isNotBlank(username) && devs.has(username)) {
            JSONArray jsonarray = devs.getJSONArray(username);
            for (int i = 0; i < jsonarray.length(); i++) {
                // The entries are read as FMobileDeviceInfo objects, not plain JSON values.
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo) jsonarray.get(i);
                // A blank macaddress passes every device of the user. A given one passes each
                // device with that address, repeats included.
                if (StringUtils.isBlank(macAddress) || ComparatorUtils.equals(macAddress, devInfo.getMacAddress())) {
                    devInfo.setPassed(true);
                    done = true;
                }
            }
            if (done) {
                // Saved only when at least one device was passed.
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The body is true or false.
        writer.print(done);
        writer.flush();
        writer.close();
    }

    /**
     * 设备的管理需移动端管理权限(或超级管理员)
     */
    static void checkManager(HttpServletRequest req) throws Exception {
        // The root user passes. Anyone else needs the mobile manager privilege for their user id.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!(auth != null && auth.isRoot()) && !ModuleControl.getInstance().hasMobileManagerPrivilege(userid)) {
            throw new NoPrivilegeException();
        }
    }
}
