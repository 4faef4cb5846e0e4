package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.fs.web.service.FSManagerModuleGetHomePageURLAction;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端取平台首页链接(与fs_manager的getHomePageURL相同)，没有设置时为空
 */
public class FSMobileGetHomePageURLAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getHomePageURL";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String url = FSConfig.getInstance().getHomePageURL();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A blank URL gives an empty body. Otherwise a timestamp is added, as fs_manager does.
        writer.write(StringUtils.isBlank(url) ? "" : FSManagerModuleGetHomePageURLAction.addTimestamp(req, url));
        writer.flush();
        writer.close();
    }
}
