package com.fr.web.core.action2;

import com.fr.web.core.ReportSessionIDInfor;

/**
 * The printer offset of a session: the one saved for the client's IP and the session's template,
 * else for the IP and all templates, else none.
 */
public class SessionOffsetCalculator {

    public float[] calculateOffset(ReportSessionIDInfor sessionIDInfor) {
        // Keyed by the client's address and the session's web title, with a new OffsetState on
        // each call.
        return OpenPrinterOffsetAction.measureOffsets(sessionIDInfor.getRemoteAddress(), sessionIDInfor.getWebTitle(), new OffsetState());
    }
}
