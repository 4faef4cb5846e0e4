/*
 * Returns, as JSON, the filter items stored in the session under fr_analy_filterinfo for the
 * element box chosen by the request. The reply holds the indexes of self-filter items and the
 * smallest and largest item values as start and end. When the items are formula-based, it also
 * holds value/text/count rows. A timed-out session goes to the error handler, and a missing
 * element box or an unsupported operation is reported under an "error" key.
 */
package com.fr.web.core.action2;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewFilterItemAction extends AbstractReportAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "view_get_filter_item";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        // A null result means the session id is unknown or has expired.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // Inherited from AbstractReportAction; a null result leads to the "Wrong Submit Info!"
        // error below.
        BoxElementBox currentEleBox = getCurrentElementBox(req, sessionIDInfor);

        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (currentEleBox == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            try {
                // The map is keyed by element box; when there is no map or no entry for this box,
                // the reply is the empty object {}.
                Map itemsMap = (Map) sessionIDInfor.getAttribute("fr_analy_filterinfo");
                if (itemsMap != null) {
                    FilterItem[] items = (FilterItem[]) itemsMap.get(currentEleBox);
                    if (!ArrayUtils.isEmpty(items)) {

                        // self filter
                        Object min = null;
                        Object max = null;
                        JSONArray selfItems = new JSONArray();
                        for (int i = 0; i < items.length; i++) {
                            // "fitems" holds positions, not values, e.g. self filters at indexes 0
                            // and 2 give [0,2].
                            if (items[i].isSelfFilter()) {
                                selfItems.put(i);
                            }
                            Object tmpObj = items[i].getValue();
                            // Formula values are skipped in this pass, so only plain values feed
                            // min and max here.
                            if (!(tmpObj instanceof FormulaHolder)) {
                                min = min == null ? tmpObj : Utils.min(tmpObj, min);
                                max = max == null ? tmpObj : Utils.max(tmpObj, max);
                            }
                        }
                        jo.put("fitems", selfItems);

                        // dimension items
                        if (items[0].getValue() instanceof FormulaHolder) {
                            JSONArray itemsJSON = new JSONArray();
                            for (int i = 0; i < items.length; i++) {
                                FilterItem in = items[i];
                                Object obj = in.getValue();
                                if (obj instanceof FormulaHolder) {
                                    obj = ((FormulaHolder) obj).getFormula().getResult();
                                }
                                // Each row's value is the item's index, text is the shown value
                                // and count is the number of elements the item covers.
                                itemsJSON.put(new JSONObject().put("value", i).put("text", obj).put(
                                        "count", in.getElements().length));
                                // Plain values are folded in again here, which leaves min and max
                                // unchanged; e.g. a plain 3 and a formula giving 7 end as start 3,
                                // end 7.
                                min = min == null ? obj : Utils.min(obj, min);
                                max = max == null ? obj : Utils.max(obj, max);
                            }
                            jo.put("items", itemsJSON);
                        }

                        // max and min
                        if (min instanceof Timestamp) {
                            min = new Date(((Timestamp) min).getTime());
                        }
                        if (max instanceof Timestamp) {
                            max = new Date(((Timestamp) max).getTime());
                        }
                        jo.put("start", min);
                        jo.put("end", max);
                    }
                }
            } catch (UnsupportedOperationException e) {
                jo.put("error", e.getMessage());
            }
        }
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
