package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.Inter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置密钥并加密报表目录下的全部模板 (.cpt, .frm); 已加密时要先用 ecp_re 重设.
 */
public class EcpSettingAction extends BaseActionCMD {

    public String getCMD() {
        return "ecp_set";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String key = DataUtils.getHTTPRequestParameter(req, "key");
        // This is checked before the key, so once templates are encrypted the password error is
        // answered whatever key is given.
        if (XMLEncryptUtils.isCptEncoded()) {
            writeError(Inter.getLocText("ECP_error_pwd"), res);
            return;
        }
        if (!isValidKey(key)) {
            writeError(Inter.getLocText("ECP_error_input"), res);
            return;
        }
        // the key first: encoding reads it
        XMLEncryptUtils.setKEY(key);
        // Every file under the reportlet folder is encrypted within this one request.
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
        writeKeyResponse(res);
    }
}
