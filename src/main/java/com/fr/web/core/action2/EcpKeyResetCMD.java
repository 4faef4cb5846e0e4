/*
 * Handles "ecp_re", which re-keys template encryption. It validates the old and new keys from the
 * request, decodes every template in the reportlet folder, then stores the new key. A new key of
 * "decode" (in any case) leaves the templates decoded with an empty key. Any other non-blank key
 * re-encodes every template and writes the key response.
 */
package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpKeyResetCMD extends BaseActionCMD {
    @Override
    public String getCMD() {
        return "ecp_re";
    }

    /**
     * 所有模板解码
     */
    private void decodeAllReportlets() {
        // 模板目录
        java.io.File tplPath = XMLEncryptUtils.getReportletFolder();
        XMLEncryptUtils.decodeAllFile(tplPath);
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String callBack) throws Exception {
        String newKey = DataUtils.getHTTPRequestParameter(req, "new_key");
        String oldKey = DataUtils.getHTTPRequestParameter(req, "old_key");

        String errorInfo = "";

        // The three checks all run, and each later one overwrites errorInfo. Only the last failing
        // check's message is shown. For example, if the old and new keys are equal but wrong, the
        // user sees "ECP_error_same", not "ECP_error_pwd".
        if (!isValidKey(oldKey) || !isValidKey(newKey)) {
            errorInfo = Inter.getLocText("ECP_error_input");
        }
        if (!ComparatorUtils.equals(oldKey, XMLEncryptUtils.getKEY())) {
            errorInfo = Inter.getLocText("ECP_error_pwd");
        }
        if (ComparatorUtils.equals(newKey, oldKey)) {
            errorInfo = Inter.getLocText("ECP_error_same");
        }

        if (StringUtils.isEmpty(errorInfo)) {
            // 所有模板解码
            decodeAllReportlets();
            //新密钥为decode时只解码，提示解码成功
            if ("decode".equalsIgnoreCase(newKey)) {
                // Clearing newKey stores an empty key. That makes the isNotBlank check below
                // false, so nothing is re-encoded and only the decode message is written.
                newKey = "";
                writeMessage(Inter.getLocText("ECP_decode") + Inter.getLocText("Event-success"), res);
            }
            //重设密钥
            XMLEncryptUtils.setKEY(newKey);
            // 密钥不为空时输出结果
            if (StringUtils.isNotBlank(newKey)) {
                // Re-encoding comes after setKEY, so the templates are written with the new key.
                XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
                writeKeyResponse(res);
            }
        } else {
            writeMessage(errorInfo, res);
        }
    }

}
