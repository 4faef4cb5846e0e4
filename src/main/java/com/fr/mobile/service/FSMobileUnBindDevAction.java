/*
 * Removes mobile device entries for one user from FSConfig's device map and saves the result. The
 * user comes from the username parameter or, when that is blank, from the authenticated request.
 * With a macaddress, one matching device is dropped. Without one, the ispassed parameter chooses
 * whether all approved ("true") or all pending ("false") devices are dropped.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解除设备绑定。
 */
public class FSMobileUnBindDevAction extends ActionNoSessionCMD {
    /**
     * 操作.
     * 
     * @return 操作
     */
    @Override
    public String getCMD() {
        return "deletedev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req,
                "username");
        String isPassed = WebUtils.getHTTPRequestParameter(req,
                "ispassed");
        if (StringUtils.isBlank(username)) {
            username = FSAuthenticationManager.exAuth4FineServer(req)
                    .getUserInfo().getUsername();
        }
        String macAddress = WebUtils.getHTTPRequestParameter(req,
                "macaddress");
        JSONArray jsonarray = new JSONArray();
        // A user with no saved entry makes the lookup fail, and the list then starts empty; the
        // loops do nothing and the user key is removed.
        try {
            jsonarray = (JSONArray) FSConfig.getInstance().getMobileDevInfo()
                    .get(username);
        } catch (Exception e) {// config中没有保存该用户信息
            jsonarray = new JSONArray();
        }
        // 删除指定的绑定设备
        if (!StringUtils.isBlank(macAddress)) {
            for (int i = 0; i < jsonarray.length(); i++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo) jsonarray
                        .get(i);
                if (ComparatorUtils
                        .equals(devInfo.getMacAddress(), macAddress)) {
                    jsonarray.remove(i);
                    // Only the first device with that MAC is removed.
                    break;
                }
            }
        }// 删除全部申请中或者是已绑定设备
        else {
            for (int i = 0; i < jsonarray.length(); i++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo) jsonarray
                        .get(i);
                // Any ispassed value other than "true" or "false" removes nothing.
                if (!devInfo.isPassed()
                        && ComparatorUtils.equals("false", isPassed)) {
                    jsonarray.remove(i);
                    // Stepping i back after a removal re-checks the element that moved into slot
                    // i; with two pending devices at 0 and 1, the second would otherwise be
                    // skipped.
                    i--;
                    continue;
                }
                if (devInfo.isPassed()
                        && ComparatorUtils.equals("true", isPassed)) {
                    jsonarray.remove(i);
                    i--;
                }
            }
        }
        // An emptied list removes the user key, so FSMobileLoginAction then treats the user as
        // having no devices and records the next device as approved.
        if (jsonarray.length() == 0) {
            FSConfig.getInstance().getMobileDevInfo().remove(username);
        } else {
            FSConfig.getInstance().getMobileDevInfo().put(username, jsonarray);
        }
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}
