package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印时是否弹出打印设置框 (同 applet_print_setting, 在 fr_applet 之下).
 */
public class AppletPrintSettingCMD implements ActionCMD {

    public String getCMD() {
        return "applet_print_setting";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Delegates to AppletPrintSettingAction; the sessionID is not passed on.
        new AppletPrintSettingAction().actionCMD(req, res);
    }
}
