package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.Margin;
import com.fr.general.Background;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.report.web.WebPage;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.MM;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of sheets and books as the pages, exports and web views need them, with the defaults
 * where a sheet or book sets none.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * The page settings of a sheet; the default settings (A4, default margins) when it has none.
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        ReportSettingsProvider rs = report == null ? null : report.getReportSettings();
        // Never null; a null sheet or one without settings gets a new ReportSettings on every
        // call, and changes to it are not kept on the sheet.
        return rs == null ? new ReportSettings() : rs;
    }

    /**
     * The paper of each sheet of the book, in sheet order.
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        List<PaperSettingProvider> list = new ArrayList<PaperSettingProvider>();
        // A null book gives an empty list.
        for (int i = 0; book != null && i < book.getReportCount(); i++) {
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }

    /**
     * As getPaperSettingListFromWorkBook, each paper's left and top margins moved by the print offset
     * (offset[0] across, offset[1] down, in millimetres); the sheets' own settings are not changed.
     */
    public static List getPaperSettingListFromWorkBook(FineBook book, float[] offset) {
        List list = getPaperSettingListFromWorkBook(book);
        // With no usable offset or a zero offset, the list of getPaperSetting results is returned
        // unchanged.
        if (offset == null || offset.length < 2 || (offset[0] == 0 && offset[1] == 0)) {
            return list;
        }
        List<PaperSettingProvider> moved = new ArrayList<PaperSettingProvider>();
        for (Object o : list) {
            try {
                // Paper and margin are cloned so the offset does not change the sheets' settings.
                PaperSettingProvider ps = (PaperSettingProvider) ((PaperSettingProvider) o).clone();
                Margin m = ps.getMargin() == null ? new Margin() : (Margin) ps.getMargin().clone();
                // Margins stay at or above 0: a left margin of 5 mm moved by -10 mm becomes 0.
                m.setLeft(FU.getInstance(Math.max(0, m.getLeft().toFU() + new MM(offset[0]).toFU())));
                m.setTop(FU.getInstance(Math.max(0, m.getTop().toFU() + new MM(offset[1]).toFU())));
                ps.setMargin(m);
                moved.add(ps);
            } catch (CloneNotSupportedException e) {
                // A paper that cannot be cloned is kept without the offset.
                moved.add((PaperSettingProvider) o);
            }
        }
        return moved;
    }

    /**
     * The background of the browser page around the report: the first sheet's page background.
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        if (book == null || book.getReportCount() == 0) {
            return null;
        }
        return getReportSettings(book.getReport(0)).getBackground();
    }

    /**
     * The book's web settings, else the server's.
     */
    private static ReportWebAttr webAttr(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // The server's setting may be null too.
        return attr != null ? attr : (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
    }

    private static WebPage webPage(ReportWebAttr attr) {
        // A book with web settings but no page setting falls back to the server's page, not to a
        // default.
        if (attr != null && attr.getWebPage() != null) {
            return attr.getWebPage();
        }
        ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        return global == null ? null : global.getWebPage();
    }

    /**
     * The toolbars the book sets for a view: 0 the page view, 1 the write view, 2 the analysis
     * view; null when the book sets none (the view then takes the server's or its default).
     */
    public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // Unlike the printer and page settings, the server's toolbars are not looked up here.
        if (attr == null) {
            return null;
        }
        // Any type other than 1 or 2 gives the page view's toolbars.
        WebContent content = type == 1 ? attr.getWebWrite() : type == 2 ? attr.getWebView() : attr.getWebPage();
        return content == null ? null : content.getToolBarManagers();
    }

    /**
     * Whether the page view sits in the middle of the browser (it does unless set otherwise).
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr attr) {
        WebPage page = webPage(attr);
        // With no page setting anywhere the view is centred, while the heavy td and paint model
        // are off.
        return page == null || page.isViewAtCenter();
    }

    /**
     * Whether the page view writes each cell's full style into its td.
     */
    public static boolean isWebPageTDHeavy(ReportWebAttr attr) {
        WebPage page = webPage(attr);
        return page != null && page.isTDHeavy();
    }

    /**
     * Whether the page view shows pages as images.
     */
    public static boolean isWebPagePaintModel(ReportWebAttr attr) {
        WebPage page = webPage(attr);
        return page != null && page.isPaintModel();
    }

    /**
     * The printers the book prints on: the book's, else the server's; null when none is set.
     */
    public static Printer getPrinterFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        if (attr != null && attr.getPrinter() != null) {
            return attr.getPrinter();
        }
        ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        return global == null ? null : global.getPrinter();
    }

    /**
     * The style sheets the book's page loads beside the server's.
     */
    public static String[] getImportedCssFromWorkBook(FineBook book) {
        WebPage page = webPage(webAttr(book));
        // An empty array when no page setting is found.
        return page == null ? new String[0] : page.getImportedCss();
    }

    /**
     * The scripts the book's page loads beside the server's.
     */
    public static String[] getImportedJsFromWorkBook(FineBook book) {
        WebPage page = webPage(webAttr(book));
        return page == null ? new String[0] : page.getImportedJs();
    }

    /**
     * Submits a written book: the submitters of each write sheet (its write settings), sheet by
     * sheet and in their order, over the template's data sets with the parameters. The first that
     * fails stops the submit with its exception.
     */
    public static void submit(com.fr.main.workbook.WriteWorkBook book, com.fr.main.TemplateWorkBook template,
                              java.util.Map parameters) throws Exception {
        for (int i = 0; i < book.getReportCount(); i++) {
            com.fr.report.report.WriteECReport report = book.getWriteReport(i);
            com.fr.write.ReportWriteAttrProvider attr = report.getReportWriteAttr();
            // A sheet without write settings is skipped; submitters run in index order, and an
            // exception stops the submit at once without undoing earlier submitters.
            for (int k = 0; attr != null && k < attr.getSubmiterCount(); k++) {
                attr.getSubmiter(k).execute(report, template, parameters);
            }
        }
    }
}
