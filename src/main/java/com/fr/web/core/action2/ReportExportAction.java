/*
 * Applies page setup from request parameters to one report of a live session. It sets orientation
 * and paper size (either a predefined name or a custom width and height), then the four margins.
 * Lengths are millimetres when the context locale is Locale.CHINA and inches otherwise. The new
 * paper setting replaces the report's setting, report settings are created if absent, and the
 * cached print-preview page set is cleared. Nothing is written to the response on success.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改报表的页面设置, 包括纸张方向、纸张大小和页边距
 *
 */
public class ReportExportAction implements ActionCMD {

    public ReportExportAction() {
        super();
    }

    public String getCMD() {
        return "change_page_setup";
    }

    /**
     * 响应命令
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        //若从缓存中没有找到sessionIDInfor,则报错,并return
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                    req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        //用户的语言
        Locale userLocale = FRContext.getLocale();
        // A missing or non-numeric reportIndex throws here. The margin parses below throw the same
        // way, and since ps is attached only at the end, such a failure leaves the report's
        // settings unchanged.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        //获得对应的属性
        PaperSettingProvider ps = (PaperSettingProvider) StableFactory.createNewObject("PaperSetting");

        applyPaperSetting(req, res, sessionID, ps);

        //页边距
        float _top = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_top")).floatValue();
        float _left = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_left")).floatValue();
        float _bottom = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_bottom")).floatValue();
        float _right = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_right")).floatValue();
        Margin margin = new Margin();
        // The unit is chosen by the FRContext locale, not by the request. For example, margin_top
        // "10" means 10 mm under Locale.CHINA and 10 inches under any other locale.
        if (ComparatorUtils.equals(Locale.CHINA, userLocale)) {
            margin.setTop(new MM(_top));
            margin.setLeft(new MM(_left));
            margin.setBottom(new MM(_bottom));
            margin.setRight(new MM(_right));
        } else {
            margin.setTop(new INCH(_top));
            margin.setLeft(new INCH(_left));
            margin.setBottom(new INCH(_bottom));
            margin.setRight(new INCH(_right));
        }
        ps.setMargin(margin);

        // Reports without settings get a new ReportSettings attached, so the paper setting always
        // has somewhere to go.
        ReportSettingsProvider ls = sessionIDInfor.getReport2Show(reportIndex).getReportSettings();
        if (ls == null) {
            ls = new ReportSettings();
            sessionIDInfor.getReport2Show(reportIndex).setReportSettings(ls);
        }

        // The session's cached print-preview page set is dropped before the new setting is stored.
        sessionIDInfor.clearPrintPreviewPageSet();
        ls.setPaperSetting(ps);
    }

    /**
     * 设置纸张方向和页面大小
     * @param req
     * @param res
     * @param sessionID
     * @param ps
     */
    private void applyPaperSetting(HttpServletRequest req, HttpServletResponse res, String sessionID, PaperSettingProvider ps) {
        Locale l = FRContext.getLocale();
        //方向: 纵向为0, 横向为1
        boolean isPortrait = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "portrait"), "true");
        ps.setOrientation(isPortrait ? 0 : 1);
        //纸张大小
        boolean isPredefined = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "predefined"), "true");
        PaperSize paper;
        if (isPredefined) {
            //预定义组件
            String name = WebUtils.getHTTPRequestParameter(req, "paperSize");
            for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
                Object[] array = ReportConstants.PaperSizeNameSizeArray[i];
                if (ComparatorUtils.equals(name, array[0])) {
                    paper = (PaperSize) array[1];
                    ps.setPaperSize(paper);
                    break;
                }
            }
        } else {
            //用户自定义
            float _width = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "user_width")).floatValue();
            float _height = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "user_height")).floatValue();

            paper = new PaperSize();
            if (ComparatorUtils.equals(Locale.CHINA, l)) {
                paper.setWidth(new MM(_width));
                paper.setHeight(new MM(_height));
            } else {
                paper.setWidth(new INCH(_width));
                paper.setHeight(new INCH(_height));
            }
            ps.setPaperSize(paper);
        }
    }

}
