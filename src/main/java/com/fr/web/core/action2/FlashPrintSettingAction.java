/*
 * Answers the "get_fp_setting" command without a session. It writes the configuration's
 * popup-flash-print-setting flag as the plain text "true" or "false", then flushes and closes the
 * response writer.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 是否弹出FlashPrintSetting页
 */
public class FlashPrintSettingAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(ConfigManager.getInstance().isPopupFlashPrintSetting() + "");
        writer.flush();
        writer.close();
    }

    /**
     * 处理的cmd
     *
     * @return cmd命令字符串
     */
    public String getCMD() {
        return "get_fp_setting";
    }
}
