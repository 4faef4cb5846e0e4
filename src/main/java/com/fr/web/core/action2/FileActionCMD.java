/*
 * Handles gs_gc by requesting a JVM garbage collection through System.gc() and then logging a
 * localized finish message; nothing is written to the response.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件更多服务
 * <p/>
 * 对于不需要管理session的一些命令，GC
 */
public class FileActionCMD extends ActionNoSessionCMD {

    /**
     * 返回字符串
     *
     * @return 返回命令 gs_gc
     */
    public String getCMD() {
        return "gs_gc";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        System.gc();
        FRContext.getLogger().info("GC " + Inter.getLocText("Finish"));
    }
}
