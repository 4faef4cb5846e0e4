package com.fr.web.core.action2;

import com.fr.base.Formula;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.core.engine.ReportKey;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the write (fill-in) cell actions: writes a sheet of a write session as HTML
 * (read_w_content), takes a value written in the browser into its cell and answers the cells
 * calculated again (cal_write_cell).
 * <p/>
 * The written value comes as reportXML: &lt;R i="sheet"&gt;&lt;C c="column" r="row"&gt;&lt;O t="I"&gt;150&lt;/O&gt;&lt;/C&gt;&lt;/R&gt;
 * (the value element as cell values are stored in templates).
 */
public abstract class WriteCellActionBase extends ECPaneWriter {

    /**
     * Request attribute holding the sheet the written value was put into.
     */
    private static final String WRITTEN_SHEET_ATTR = "writtenSheetIndex";

    /**
     * The kind of write the log records for the sheet written; null records none.
     */
    protected abstract DeclareRecordType getDeclareRecordType();

    /**
     * The cell of the session's sheet the changed cell's value goes into; null when the value
     * isn't kept.
     */
    protected abstract CellElement saveCellElement(Report report, CellElement changedCell);

    /**
     * The calculator the display formats of the calculated cells are worked out with.
     */
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
        // By default a fresh calculator with no tie to the session.
        return Calculator.createCalculator();
    }

    /**
     * Puts the display value of the calculated cell into its json.
     */
    protected void doPresent4Recal(JSONObject jo, Calculator c, FineBook contextBook, ReportKey key,
                                   CellElement cellElement, Object cellValue) throws Exception {
    }

    /**
     * Puts the hyperlinks of the calculated cell into its json.
     */
    protected void doHyperlink4Recal(JSONObject jo, FineBook contextBook, ReportKey key, CellElement cellElement,
                                     ReportRepositoryDeal repository) throws Exception {
    }

    /**
     * Writes the sheet reportIndex names (the first when none) as HTML, by page when __cutpage__ is v
     * (page pn); centred in the browserWidth the page gives.
     */
    public void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // A timed-out session gets the error handler's answer and no HTML.
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Without reportIndex the first sheet (0) is written.
        int sheetIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ResultReport report = infor.getReport2Show(sheetIndex);
        DeclareRecordType type = getDeclareRecordType();
        // The start is logged before writing and the end in the finally, so each logged start gets
        // its end even when writing throws.
        if (type != null) {
            FRLogManager.declareWebWriteStart(infor.getBookPath(), infor.getParameterMap4Execute4Consisent(), type);
        }
        try {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            // Only EC sheets are written; any other sheet answers an empty body.
            if (report instanceof ECReport) {
                ReportRepositoryDeal repository = new ReportRepositoryDeal(req, infor, 96);
                // Without pn the first page (1) is written.
                int page = WebUtils.getHTTPRequestIntParameter(req, "pn", 1);
                writeECPane(req, pw, (ECReport) report, sheetIndex,
                        WebUtils.getHTTPRequestParameter(req, "__cutpage__"), page, repository, false);
            }
            pw.flush();
            pw.close();
        } finally {
            if (type != null) {
                FRLogManager.declareWebWriteEnd();
            }
        }
    }

    /**
     * Reads the written value of reportXML and puts it into its cell (saveCellElement gives the
     * cell); gives that cell, or null when nothing was kept.
     */
    public CellElement modifyCellElementValue(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
                                              String reportXML) throws Exception {
        // A one-element array so the anonymous reader can change it. It starts at the reportIndex
        // parameter; the R element's i attribute, when present, replaces it.
        final int[] sheet = {WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0)};
        final List<CellElement> cells = new ArrayList<CellElement>();
        // reportXML is read as UTF-8 bytes, so its characters come through as the string holds
        // them.
        XMLTools.readInputStreamXML(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    sheet[0] = reader.getAttrAsInt("i", sheet[0]);
                } else if ("C".equals(reader.getTagName())) {
                    // A missing c or r attribute means column or row 0.
                    final CellElement ce = new DefaultWriteCellElement(reader.getAttrAsInt("c", 0), reader.getAttrAsInt("r", 0));
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader r) {
                            // Only an O child sets the value. A C without one is still added, with
                            // the value a new cell starts with.
                            if (r.isChildNode() && "O".equals(r.getTagName())) {
                                ce.setValue(GeneralXMLTools.readObject(r));
                            }
                        }
                    });
                    cells.add(ce);
                }
            }
        }, new ByteArrayInputStream(reportXML.getBytes(StandardCharsets.UTF_8)));

        // Every cell goes to the one sheet read. The index is kept on the request so that
        // calculateCell, in the same request, recalculates that sheet and not the reportIndex
        // parameter.
        Report report = sessionIDInfor.getReport2Show(sheet[0]);
        req.setAttribute(WRITTEN_SHEET_ATTR, Integer.valueOf(sheet[0]));
        CellElement saved = null;
        // Every kept cell gets its value, but only the last kept one is returned. Cells that
        // saveCellElement refuses are dropped.
        for (int i = 0; i < cells.size(); i++) {
            CellElement changed = cells.get(i);
            CellElement target = saveCellElement(report, changed);
            if (target != null) {
                target.setValue(changed.getValue());
                saved = target;
            }
        }
        return saved;
    }

    /**
     * Calculates the sheet again from the changed cell and answers the cells that changed:
     * [{"c":..,"r":..,"v":..,"pv":..,"hy":..}].
     */
    public void calculateCell(ReportSessionIDInfor sessionIDInfor, CellElement changedCell,
                              HttpServletRequest req, HttpServletResponse res) throws Exception {
        Object writtenSheet = req.getAttribute(WRITTEN_SHEET_ATTR);
        // Without a written sheet on the request (no modifyCellElementValue before), reportIndex
        // is used, defaulting to 0.
        int sheetIndex = writtenSheet instanceof Integer ? ((Integer) writtenSheet).intValue()
                : WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        Report report = sessionIDInfor.getReport2Show(sheetIndex);
        List changed = new ArrayList();
        // With no changed cell, or a sheet that can't recalculate, the answer is [].
        if (changedCell != null && report instanceof CalculatableResWorkSheet) {
            changed = ((CalculatableResWorkSheet) report).recalculateCertainCell(
                    ColumnRow.valueOf(changedCell.getColumn(), changedCell.getRow()), changedCell.getValue(),
                    sessionIDInfor.getParameterMap4Execute());
        }
        Calculator c = prepareCalPresent4Recal(sessionIDInfor);
        FineBook contextBook = sessionIDInfor.getContextBook();
        ReportKey key = new ReportKey(sheetIndex);
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < changed.size(); i++) {
            CellElement ce = (CellElement) changed.get(i);
            Object value = ce.getValue();
            // A formula is answered by its result, not its text. The hooks below get the result
            // too.
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            JSONObject jo = new JSONObject();
            // e.g. column 2, row 4 holding 150 gives {"c":2,"r":4,"v":150}; the hooks may add "pv"
            // and "hy".
            jo.put("c", ce.getColumn()).put("r", ce.getRow()).put("v", WebUtils.object2JSONable(value));
            doPresent4Recal(jo, c, contextBook, key, ce, value);
            doHyperlink4Recal(jo, contextBook, key, ce, repository);
            ja.put(jo);
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        ja.write(pw);
        pw.flush();
        pw.close();
    }
}
