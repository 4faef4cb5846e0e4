package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 模板加密 (op=ecp) 命令的基类: 密钥的检查和JSON答复. 它自己的命令 ecp_check 检查参数 pwd 是不是可用的密钥.
 */
public class BaseActionCMD implements ActionCMD {

    public String getCMD() {
        return "ecp_check";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // A missing pwd parameter fails the key check.
        if (checkPassword(WebUtils.getHTTPRequestParameter(req, "pwd"))) {
            writeSuccess(res);
        } else {
            writeError(Inter.getLocText("ECP_error_pwd"), res);
        }
    }

    /**
     * A key is a word without blanks.
     */
    protected boolean isValidKey(String key) {
        // isNotBlank rejects null before matches could throw. \S+ then rejects any whitespace, so
        // "a b" is not a key.
        return StringUtils.isNotBlank(key) && key.matches("\\S+");
    }

    /**
     * The password may be the key: a valid key, and the key in use if the templates are encrypted already.
     */
    protected boolean checkPassword(String pwd) {
        if (!isValidKey(pwd)) {
            return false;
        }
        // Before encryption any valid key passes; after it, only the key already in use passes.
        return !XMLEncryptUtils.isCptEncoded() || ComparatorUtils.equals(pwd, XMLEncryptUtils.getKEY());
    }

    protected void writeError(String message, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("success", false);
        jo.put("error", message);
        write(jo, res);
    }

    protected void writeSuccess(HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("success", true);
        write(jo, res);
    }

    protected void writeMessage(String message, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("message", message);
        write(jo, res);
    }

    /**
     * Answers that the key in use is set, and whether templates are encrypted with it.
     */
    protected void writeKeyResponse(HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("success", true);
        jo.put("encoded", XMLEncryptUtils.isCptEncoded());
        write(jo, res);
    }

    /**
     * Every answer closes the writer, so a command may write only one answer per request.
     */
    private void write(JSONObject jo, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
