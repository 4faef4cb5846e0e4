/*
 * Writes the configured applet print-setting popup flag to the response as the plain text true or
 * false.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该Action用于Applet打印的时候，获取当前Applet打印设置弹框出来还是不出来。
 */
public class AppletPrintSettingAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Adding an empty string turns the boolean into its text form, so the body is exactly true
        // or false.
        writer.write(ConfigManager.getInstance().isPopupAppletPrintSetting() + "");
        writer.flush();
        writer.close();
    }

    /**
     * 命令的名字
     *
     * @return 该名字
     */
    @Override
    public String getCMD() {
        return "applet_print_setting";
    }
}
