/*
 * Renders the first sheet of a report session as a standalone HTML form page. It wraps the result
 * report in a sheet page provider and converts its cells into a formContentDIV, writing each cell
 * in form style. Depending on the browser, it may wrap the div in a center tag, and then adds a
 * named submit form. Output is the simple_sheet.html template filled with data, then the generated
 * markup, then closing body and html tags.
 */
package com.fr.web.core.action2;

import com.fr.base.TemplateUtils;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleSheetRenderer {

    public static void renderSheet(ReportSessionIDInfor sessionID, HttpServletRequest req, HttpServletResponse res, Map data) throws Exception {
        // Only sheet 0 is rendered; the same index drives the report lookup, the cell writer and
        // the form name.
        int sheetIdx = 0;
        ResultReport tplReport = sessionID.getReport2Show(sheetIdx);

        Map<String, Class> parameterTypeMap = new HashMap<String, Class>();
        // Maps argument position "0" to its declared type ResultReport, which is used when the
        // SheetPage object is created from the argument array.
        parameterTypeMap.put("0", ResultReport.class);

        //生成pageProvider时使用的reportSettings是目标report的rs
        ReportPageProvider pageProvider = (ReportPageProvider) StableFactory.createNewObject("SheetPage", new Object[]{tplReport}, parameterTypeMap);
        ColumnRow writeFrozenCR = null;
        // The frozen cell stays null when the report has no settings or no write-frozen cell, and
        // the converter then receives null.
        if(tplReport.getReportSettings() != null
                && tplReport.getReportSettings().getWriteFrozenColumnRow() != null){
            writeFrozenCR = tplReport.getReportSettings().getWriteFrozenColumnRow();
        }
        Tag html = new Tag("div").cls("formContentDIV");
        //转换开始
        Repository repository = new ReportRepositoryDeal(req, sessionID, 96);
        //给公式转换用。转换公式时用Form的转换替换。
        HTMLConverter converter = new HTMLConverter(pageProvider, new FormCellWriter(repository, sheetIdx, pageProvider.getReportSettings()), repository);
        converter.setFrozenColumnRow(writeFrozenCR);
        converter.setParentTag(html);
        converter.setShowHeaderAndFooter(true);
        converter.convert();
        // When the browser needs centering, html is reassigned to a center tag wrapping the div,
        // so the form added below ends up inside center, after the div.
        if(repository.getBrowser().shouldWrapCenter()){
            html = new Tag("center").sub(html);
        }
        // For example, a report named "sales" gives the form name "form-sales".
        String formID = "form-" + sessionID.getReportName(sheetIdx);
        html.sub(new Tag("form").attr("name", formID).cls("form-submit"));

        //输出模板相关信息
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The template output is written first, so the generated markup and the closing tags
        // written next follow whatever the template produces.
        TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, data);
        html.writeHtml(writer);
        //输出到页面
        writer.println("</body>");
        writer.println("</html>");

        writer.flush();
        writer.close();
    }
}
