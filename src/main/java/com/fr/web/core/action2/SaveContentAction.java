/*
 * Answers "save_w_content" with the plain text "success" without reading the request or storing
 * anything, so a client save always reports success.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveContentAction implements ActionCMD {
    /**
     * 返回命令参数字符串，与其参数对应就可以执行actionCMD
     * @return 命令参数字符串
     */
    public String getCMD() {
        return "save_w_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
    	//不保存内容，直接返回成功
    	PrintWriter pw = WebUtils.createPrintWriter(res);
    	pw.print("success");
    	pw.flush();
    	pw.close();
    }

}
