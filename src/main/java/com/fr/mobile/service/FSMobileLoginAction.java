/*
 * Handles the mobile "login" command, putting the standard login behind a per-user list of device
 * MAC addresses when device binding is switched on. The list lives in FSConfig's mobile device
 * JSON, keyed by username, each value an array of FMobileDeviceInfo; changes are saved by writing
 * FSConfig back through the current environment. A user's first successful login records that
 * device as approved. Later logins from other devices are added as unapproved and refused.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.service.FSLoadLoginAction;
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
 * 用于移动设备登录
 */
public class FSMobileLoginAction extends ActionNoSessionCMD {
    /**
     * 操作.
     *
     * @return 操作
     */
    @Override
    public String getCMD() {
        return "login";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        FSLoadLoginAction loginAction = new FSLoadLoginAction();
        // With binding off, the request goes straight to the standard login and no device data is
        // read or written.
        if (!FSConfig.getInstance().isMobiledevbind()) {
            loginAction.actionCMD(req, res);
        } else {
            // 获取设备的MAC地址以及设备的名字
            String macAddress = WebUtils.getHTTPRequestParameter(req,
                    "macaddress");
            String devName = WebUtils.getHTTPRequestParameter(req,
                    "devname");
            // 保存设备的MAC和名字等信息
            JSONObject json = FSConfig.getInstance().getMobileDevInfo();
            // 用户名参数优先取"fsusername"，为空时取"username"
            String username = WebUtils.getHTTPRequestParameter(req,
                    "fsusername");
            // Whichever parameter supplies it, the name is the key into the device map, so both
            // parameter names reach the same entry.
            if (StringUtils.isEmpty(username)) {
                username = WebUtils.getHTTPRequestParameter(req,
                        "username");
            }
            // 保存第一次的用户若是未被允许登陆的用户的信息，保存到本地
            if (!json.has(username)) {
                // For a user with no entry yet, the standard login runs first and has already
                // written its response before any device is recorded.
                loginAction.actionCMD(req, res);
                // 验证是否通过。工作流：登陆，成功后写入文件中，管理员通过了才是有效的账号。再次登录的时候无需重新写文件
                if (null == FSAuthenticationManager.exAuth4FineServer(req)) {
                    return;
                }
                FMobileDeviceInfo devInfo = new FMobileDeviceInfo(macAddress,
                        devName, true);// 移动设备先默认通过。

                JSONArray jsonarray = new JSONArray();
                jsonarray.put(devInfo);
                json.put(username, jsonarray);

                // Writes FSConfig back so the new user entry is stored.
                FRContext.getCurrentEnv().writeResource(
                        FSConfig.getInstance());
            } else {
                boolean exist = false;
                JSONArray jsonarray = json.getJSONArray(username);
                int len = jsonarray.length();
                // Scans every registered device; only one whose MAC equals the request's and which
                // is approved lets the login through. A matching but unapproved device sets exist
                // and the scan goes on, so the request ends in the refusal below.
                for (int i = 0; i < len; i++) {
                    FMobileDeviceInfo devInfo = (FMobileDeviceInfo) jsonarray
                            .get(i);
                    // 该用户允许登录的其中身份.必须是这个用户的mac
                    if (ComparatorUtils
                            .equals(macAddress, devInfo.getMacAddress())) {
                        exist = true;
                        if (devInfo.isPassed()) {
                            loginAction.actionCMD(req, res);
                            return;
                        }
                    }
                }
                FMobileDeviceInfo devInfo = new FMobileDeviceInfo(macAddress,
                        devName, false);
                // 该设备尚未登记，保存为待审核
                if (!exist) {
                    // A MAC already in the list, approved or not, is not added again, so repeated
                    // attempts from a pending device do not grow the list.
                    jsonarray.put(devInfo);
                    FRContext.getCurrentEnv().writeResource(
                            FSConfig.getInstance());
                }
                // A refused device gets the JSON body {"devunsupport" : true} and no login
                // response.
                PrintWriter printWriter = WebUtils.createPrintWriter(res);
                printWriter
                        .print("{\""
                                + "devunsupport"
                                + "\" : true}");
                printWriter.flush();
                printWriter.close();
            }
        }
    }
}
