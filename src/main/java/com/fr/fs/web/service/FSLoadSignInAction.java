/*
 * Handles "fs_signin" by collecting template values (login title, the isSupportFS flag, background
 * image id and the session parameters). Until the root password is set, it renders the manager
 * setup page. Afterwards it redirects to the configured login URL, or renders the built-in login
 * page when that URL is blank.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSRegisterForBI;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录
 */
public class FSLoadSignInAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fs_signin";
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        Map para = new HashMap();
        para.put("company", FSConfig.getInstance().getLoginTitle4FS());
        Map sessionParas = WebUtils.parameters4SessionIDInfor(req);
        para.put("isSupportFS", FSRegisterForBI.isSupportFS());
        para.put("backgroundImageID", FSConfig.getInstance().getBgImageID4FS());


        // Session parameters are added last, so they replace any earlier entry with the same key.
        para.putAll(sessionParas);

        if (!PrivilegeManager.getInstance().hasSetFSSystemPW()) {
            /* 设置管理员信息 */
            String pageName = createFirstLoginSetByLocale(req.getLocale());
            WebUtils.writeOutTemplate(pageName, res, para);
        } else {
            String loginURL = FSConfig.getInstance().getLoginUrl4FS();
            if(StringUtils.isNotBlank(loginURL)){
               res.sendRedirect(loginURL);
            }else {
                WebUtils.writeOutTemplate("/com/fr/fs/web/fs_login.html", res, para);
            }
        }
    }

    /**
     * A null locale gives the default page, and forced English gives the en_us page. Otherwise a
     * "zh" language gives the default page and any other language, such as "fr", gives the en_us
     * page.
     */
    private String createFirstLoginSetByLocale(Locale locale) {
        if(locale == null) {
            return "/com/fr/fs/web/system_manager_set.html";
        }
        if(FRContext.isShouldForceEnglish()){
            return "/com/fr/fs/web/system_manager_set_en_us.html";
        }
        return "zh".equals(locale.getLanguage()) ? "/com/fr/fs/web/system_manager_set.html" : "/com/fr/fs/web/system_manager_set_en_us.html";
    }
}
