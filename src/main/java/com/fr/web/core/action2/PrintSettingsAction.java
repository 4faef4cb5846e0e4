package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.json.JSONObject;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.stable.ReportSettings;
import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前的页面设置 (纸张方向, 大小, 页边距), 给页面设置对话框显示; 与change_page_setup的参数同名同单位
 */
public class PrintSettingsAction implements ActionCMD {

    public String getCMD() {
        return "print_settings";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String index = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        // A missing reportIndex means the first report. A non-number makes Integer.parseInt throw
        // NumberFormatException.
        int reportIndex = index == null ? 0 : Integer.parseInt(index);
        ReportSettingsProvider ls = sessionIDInfor.getReport2Show(reportIndex).getReportSettings();
        // A report without its own settings is shown the defaults.
        if (ls == null) {
            ls = ReportSettings.DEFAULTSETTINGS;
        }
        JSONObject jo = paperSettingJSON(ls.getPaperSetting());
        // reportIndex is echoed back so the dialog's change_page_setup targets the same report.
        jo.put("reportIndex", reportIndex);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * A paper setting as change_page_setup takes it: portrait, user_width/height, margin_*; millimetres for
     * a Chinese user, inches else.
     */
    public static JSONObject paperSettingJSON(PaperSettingProvider ps) throws Exception {
        // Units follow the server locale. Millimetres are used only when it equals Locale.CHINA
        // (zh_CN); any other locale, including other Chinese ones, gets inches.
        boolean mm = ComparatorUtils.equals(Locale.CHINA, FRContext.getLocale());
        JSONObject jo = new JSONObject();
        // Any orientation other than 0 is answered as portrait false.
        jo.put("portrait", ps.getOrientation() == 0);
        PaperSize paper = ps.getPaperSize();
        jo.put("user_width", toLocaleUnit(paper.getWidth(), mm));
        jo.put("user_height", toLocaleUnit(paper.getHeight(), mm));
        Margin margin = ps.getMargin();
        jo.put("margin_top", toLocaleUnit(margin.getTop(), mm));
        jo.put("margin_left", toLocaleUnit(margin.getLeft(), mm));
        jo.put("margin_bottom", toLocaleUnit(margin.getBottom(), mm));
        jo.put("margin_right", toLocaleUnit(margin.getRight(), mm));
        // unit tells the dialog which of the two the numbers above are in.
        jo.put("unit", mm ? "mm" : "inch");
        return jo;
    }

    private static double toLocaleUnit(UNIT unit, boolean mm) {
        // For example, an A4 width is answered as about 210 in millimetres, or about 8.27 in
        // inches.
        return mm ? unit.toMMValue4Scale2() : unit.toINCHValue4Scale3();
    }
}
