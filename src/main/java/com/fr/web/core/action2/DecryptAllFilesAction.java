/*
 * Handles the "ecp_de" command by decoding every file under the reportlet folder through
 * XMLEncryptUtils and then replacing the stored key. The key is replaced only after the decode
 * call returns.
 */
package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Decrypts all files in the reportlet folder.
 */
public class DecryptAllFilesAction implements ActionCMD {

    public String getCMD() {
        return "ecp_de";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
        // clear the key
        XMLEncryptUtils.setKEY("");
    }
}
