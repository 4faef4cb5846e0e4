/*
 * Backs up the reportlet folder by copying it to a requested path. A password is checked first and
 * is then installed as the XML encryption key before the copy runs.
 */
package com.fr.web.core.action2;

import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpBackupAction extends BaseActionCMD {

    public EcpBackupAction() {
    }

    @Override
    public String getCMD() {
        return "ecp_bak";
    }

    /**
     * 将报表目录备份到指定路径
     *
     * @param request  请求
     * @param response 响应
     * @throws Exception 异常
     */
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        // p: 备份的路径
        String path = DataUtils.getHTTPRequestParameter(request, "path");
        // p:加密的密码
        String pwd = DataUtils.getHTTPRequestParameter(request, "pwd");

        // An empty path ends the request without writing any response.
        if (StringUtils.isEmpty(path)) {
            return;
        }

        // A failed password check writes a localized error and leaves the encryption key
        // unchanged.
        if (!checkPassword(pwd)) {
            writeError(Inter.getLocText("ECP_error_input"), response);
            return;
        } else {
            // The key is set before the copy, so it stays set even if the copy then fails.
            XMLEncryptUtils.setKEY(pwd);
        }

        try {
            File dataFolder = new File(path);

            // Copy errors are reported through writeError with the exception message, and success
            // is written only after the copy returns.
            Utils.copy(XMLEncryptUtils.getReportletFolder(), dataFolder);
        } catch (Exception e) {
            writeError(e.getMessage(), response);
            return;
        }

        writeSuccess(response);
    }

}
