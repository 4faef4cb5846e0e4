/*
 * Stores the attachment IDs of the phone and pad launch images in FMobileConfig and writes the
 * config back, setting each ID only when it is supplied.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.mobile.FMobileConfig;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存启动画面配置
 */
public class FSMobileSaveLaunchImageAction extends ActionNoSessionCMD{

    /**
     * 操作.
     * 
     * @return 操作
     */
    @Override
    public String getCMD() {
        return "savelaunchimage";
    }
    
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String phoneId = WebUtils.getHTTPRequestParameter(req, "phoneid");
        String padId = WebUtils.getHTTPRequestParameter(req, "padid");
        FMobileConfig config = FMobileConfig.getInstance();
        // The literal text "null", in any case, counts as absent just like a blank value, so such
        // a parameter keeps the ID saved before rather than overwriting it.
        if(!"null".equalsIgnoreCase(phoneId) && StringUtils.isNotBlank(phoneId)) {
            config.setPhoneLaunchImageID(phoneId);
        }
        if(!"null".equalsIgnoreCase(padId) && StringUtils.isNotBlank(padId)) {
            config.setPadLaunchImageID(padId);
        }
        // The config is written even when neither ID changed.
        FRContext.getCurrentEnv().writeResource(config);
    }
}
