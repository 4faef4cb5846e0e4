/*
 * Serves the most recently generated QR image under op qrcode: it puts the attachment ID saved in
 * FMobileConfig into the request's "id" attribute and hands the request to GetAttachmentAction.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.web.core.action2.GetAttachmentAction;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeService extends NoSessionIDService {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception {
        req.setAttribute("id", FMobileConfig.getInstance()
                .getQrcodeImageID4FS());
        new GetAttachmentAction().actionCMD(req, res);
    }

    @Override
    public String actionOP() {
        return "qrcode";
    }
}
