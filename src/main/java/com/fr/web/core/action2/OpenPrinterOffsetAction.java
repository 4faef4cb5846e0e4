/*
 * Opens the printer offset dialog for the "pt_open" command. For the session's client address and
 * web title, it loads the stored global and per-template X/Y offsets and formats them as
 * comma-separated text. It adds lists of other IPs' offsets and fills the dialog template with the
 * resulting map. An expired session goes to the error handler instead. OffsetState carries a
 * prefix and a result between the loaders and fillOffsetEntry, so buildOffsetMap clears the prefix
 * between the global and single passes.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenPrinterOffsetAction implements ActionCMD {
    public String getCMD() {
        return "pt_open";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            // 对session超时的提示
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/SetPrinterOffset.html", res, buildOffsetMap(sessionIDInfor.getRemoteAddress(), sessionIDInfor.getWebTitle()));

    }

    /**
     * The map holds the global pair under globeOffset and IPListAll, the per-template pair under
     * singleOffset and IPListSingle, and a code from resolveOffsetType under type.
     */
    private Map buildOffsetMap(String ip, String cptName) {
        Map offsetMap = new HashMap();

        OffsetState offsetState = new OffsetState();
        float[] offsets_All = loadOffsets(ip, offsetState);
        String globeOffset = this.formatOffsets(offsets_All);
        OffsetEntry offsetEntry = new OffsetEntry();
        this.fillOffsetEntry(offsetEntry, offsetState, ip, globeOffset, "ALL", "");
        offsetMap.put("globeOffset", offsetEntry.offset);
        offsetMap.put("IPListAll", offsetEntry.ipList);
        // The prefix left by the global lookup is cleared and the entry reset, so the single
        // lookup starts from a clean state.
        offsetState.setPrefix("");
        offsetEntry.reset();

        float[] offsets_Single = loadOffsetsSingle(ip, cptName, offsetState);
        String singleOffset = this.formatOffsets(offsets_Single);
        this.fillOffsetEntry(offsetEntry, offsetState, ip, singleOffset, "SINGLE", cptName);
        offsetMap.put("IPListSingle", offsetEntry.ipList);
        offsetMap.put("singleOffset", offsetEntry.offset);
        offsetMap.put("type", this.resolveOffsetType(ip, cptName));

        return offsetMap;
    }

    private static float[] loadOffsets(String ip, OffsetState offsetState) {
        return loadOffsetsFor(ip, "", "ALL", offsetState);
    }

    private static float[] loadOffsetsSingle(String ip, String cptName, OffsetState offsetState) {
        return loadOffsetsFor(ip, cptName, "SINGLE", offsetState);
    }

    private static float[] loadOffsetsFor(String ip, String caption, String mode, OffsetState offsetState) {
        // Starts at 0,0 and keeps the pair of the last entry returned, so an empty list yields 0,0
        // and several entries leave only the last pair. A non-numeric stored value makes
        // parseFloat throw.
        float[] result = new float[]{0f, 0f};
        List printOffsetActionList = new PrinterOffsetAction().getList(ip, caption, mode, offsetState);
        Iterator iterator = printOffsetActionList.iterator();
        while (iterator.hasNext()) {
            PrinterOffsetAction offset_all = (PrinterOffsetAction) iterator.next();
            result[0] = Float.parseFloat(offset_all.getOffset_X());
            result[1] = Float.parseFloat(offset_all.getOffset_Y());
        }
        return result;
    }

    /**
     * Joins the values with commas, so {1.5f, 0.0f} becomes "1.5,0.0".
     */
    private String formatOffsets(float[] offsets) {
        StringBuffer offsetBuffer = new StringBuffer();
        for (int i = 0; i < offsets.length; i++) {
            offsetBuffer.append(String.valueOf(offsets[i]));
            if (i != offsets.length - 1) {
                offsetBuffer.append(",");
            }
        }
        return offsetBuffer.toString();
    }

    private void fillOffsetEntry(OffsetEntry offsetEntry, OffsetState offsetState, String ip, String globeOffset, String allOrSingle, String cptName) {
        // If the prefix left by the lookup matches the client IP, the loaded pair is labelled
        // localOffset. Otherwise the list starts with a zero newOffset entry, and the offset is
        // either that zero entry (empty prefix) or the prefix followed by the loaded pair.
        if (offsetState.matchesPrefix(ip)) {
            offsetEntry.ipList = "localOffset," + globeOffset + buildIpList(ip, allOrSingle, cptName);
            offsetEntry.offset = "localOffset," + globeOffset;
        } else {
            offsetEntry.ipList = "newOffset,0.0,0.0" + buildIpList(ip, allOrSingle, cptName);
            if (offsetState.matchesPrefix("")) {
                offsetEntry.offset = "newOffset,0.0,0.0";
            } else {
                offsetEntry.offset = offsetState.getPrefix() + ',' + globeOffset;
            }
        }
    }

    /**
     * Keeps only rows whose template name equals cptName (empty for the ALL pass) and joins them
     * as "|ip,x,y|". The trailing bar is cut, so two rows give "|a,1,2|b,0,0" and none give "".
     */
    private String buildIpList(String ip, String allOrSingle, String cptName) {
        List iplist = new PrinterOffsetAction().listDistinctIP(ip, allOrSingle);
        StringBuffer builder = new StringBuffer();
        Iterator it = iplist.iterator();
        while (it.hasNext()) {
            PrinterOffsetAction offsetAction = (PrinterOffsetAction) it.next();
            String acptName = offsetAction.getCptName();
            // getCptName must not return null here, because equals is called on it.
            if (acptName.equals(cptName)) {
                if (builder.length() == 0) {
                    builder.append("|");
                }
                builder.append(offsetAction.getIP() + "," + offsetAction.getOffset_X() + "," + offsetAction.getOffset_Y() + "|");
            }
        }
        String ipArray = builder.toString();
        return ipArray.equals("") ? "" : builder.toString().substring(0, builder.length() - 1);
    }

    private String resolveOffsetType(String ip, String cptName) {
        // The type is "2" when a per-template offset exists, "1" when only the global one does,
        // and "0" on failure or when the chosen pair is 0,0.
        OffsetState offsetState = new OffsetState("0");
        float[] offsets = measureOffsets(ip, cptName, offsetState);
        if (offsets[0] == 0 && offsets[1] == 0) {
            offsetState.setResult("0");
        }
        return offsetState.getResult();
    }

    public static float[] measureOffsets(String ip, String cptName, OffsetState offsetState) {
        try {
            float[] offset_All = loadOffsets(ip, offsetState);
            offsetState.setResult("1");
            // A separate OffsetState is used for this existence check, so the caller's prefix is
            // only changed by the loads.
            List dirByFile = new PrinterOffsetAction().getList(ip, cptName, "SINGLE", new OffsetState());
            if (!dirByFile.isEmpty()) {
                offsetState.setPrefix("");
                offset_All = loadOffsetsSingle(ip, cptName, offsetState);
                offsetState.setResult("2");
            }
            return offset_All;
        } catch (Throwable e) {
            if (e instanceof RuntimeException) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

        }

        offsetState.setResult("0");
        return new float[2];
    }
}
