package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 模板加密的状态: 是否已加密, 报表目录.
 */
public class EcpInfoAction extends BaseActionCMD {

    public String getCMD() {
        return "ecp_info";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("encoded", XMLEncryptUtils.isCptEncoded());
        // This is the absolute path of the reportlet folder, the folder that ecp_set encrypts.
        jo.put("folder", XMLEncryptUtils.getReportletFolder().getAbsolutePath());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
