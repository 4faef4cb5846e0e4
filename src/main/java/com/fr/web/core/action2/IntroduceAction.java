/*
 * Handles the "pm_inroduce" command by rendering the platform introduction HTML template at a
 * fixed resource path into the response.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表平台的说明界面
 */
public class IntroduceAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_introduce.html", res);
    }

    @Override
    public String getCMD() {
        return "pm_inroduce";
    }
}
