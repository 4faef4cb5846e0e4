/*
 * Applies cache settings from the parameters maximum, principle, idle, live and reload to the
 * CacheManager singleton and writes the manager out through the current environment, sending an
 * empty body. Unlike CacheAttrSetCMD, it does no version stamp check.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置 缓存的行为
 */
public class CacheSetCMD extends ActionNoSessionCMD{

    /**
     * 处理web交互的行为
     * @param req  请求
     * @param res  返回相应
     * @throws Exception 抛出IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        CacheConfiguration config = CacheManager.getInstance().getDbConfig();
        // A value that is not a number throws out of actionCMD. Setters that already ran stay
        // applied in memory, but the manager is not written out.
        config.setMaxElementsInMemory(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "maximum")));
        config.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "principle"));
        config.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "idle")));
        config.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "live")));

        CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "reload")));

        FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
        writer.flush();
        writer.close();

    }

    /**
     * 返回命令
     * @return 命令
     */
    public String getCMD() {
        return "sc_cache_set";
    }
}
