/*
 * Writes one report of a live session as an HTML form fragment. It finds the session, picks the
 * report named by the "reportIndex" request parameter, and wraps it in a "SheetPage" page provider
 * at 96 dpi. HTMLConverter and a FormCellWriter then fill a div with the content, which may be
 * sized for centred display and wrapped in a center tag. A named form element is appended before
 * writing. Web-write logging is started before the work and ended in finally.
 */
package com.fr.report.core;

import com.fr.base.ContentWriter;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单输出内容
 */
public class FormContentWriter implements ContentWriter {

	/**
	 * 表单输出.
	 */
	public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) {

		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An expired session is reported through the error handler, and the method returns before
		// logging starts, so no matching end call is needed.
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		// Parsed outside the try block, so a missing or non-numeric reportIndex throws
		// NumberFormatException unwrapped and without any web-write log entry.
		int idx = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		ResultReport allReport = infor.getReport2Show(idx);
		FRLogManager.declareWebWriteStart(infor.getBookPath(), infor.getParameterMap4Execute4Consisent(),
				DeclareRecordType.WEB_WRITE_TYPE_FORM);
		try {

			// 构造参数的类型
			HashMap map = new HashMap();
			// Pairs argument position "0" with the type ResultReport for the factory call below.
			map.put("0", ResultReport.class);
			// Page与ResultReport相关联
			ReportPageProvider rpp = (ReportPageProvider) StableFactory.createNewObject("SheetPage",
					new Object[] { allReport }, map);

			// 96 dpi here must match the 96 given to ReportRepositoryDeal, or page sizes and cell
			// output would use different resolutions.
			rpp = rpp.deriveResolution(96);

			ColumnRow cr = null;
			// The frozen column/row is passed only when settings exist and define one; otherwise
			// the converter receives null.
			if (allReport.getReportSettings() != null && allReport.getReportSettings().getWriteFrozenColumnRow() != null) {
				cr = allReport.getReportSettings().getWriteFrozenColumnRow();
			}

			PrintWriter out = WebUtils.createPrintWriter(res);

			Tag tag = new Tag("div").cls("formContentDIV");

			Repository repository = new ReportRepositoryDeal(req, infor, 96);

			// 页面居中显示时设置内容区域的宽高
			boolean showCenter = ReportUtils.isWebPageViewAtCenter(infor.getContextBook().getReportWebAttr());
			// For centred display, the div is fixed to the page's pixel size so the browser can
			// centre a known box.
			if (showCenter) {
				tag.cls("contentDIV").css("width", rpp.getWebPageWidth() + "px")
						.css("height", rpp.getWebPageHeight() + "px");
			}

			HTMLConverter converter = new HTMLConverter(rpp, new FormCellWriter(repository, idx,
					rpp.getReportSettings()), repository);
			converter.setFrozenColumnRow(cr);
			converter.setParentTag(tag);
			converter.setShowHeaderAndFooter(true);
			converter.convert();

			// The center wrapper is added after conversion, so it encloses the finished content
			// div.
			if (repository.getBrowser().shouldWrapCenter()) {
				tag = new Tag("center").sub(tag);
			}
			
			// The form element is named "form-" plus the report's name for this index.
			tag.sub(new Tag("form").attr("name",
					"form-" + infor.getReportName(idx)).cls("form-submit"));
			tag.writeHtml(out);

			out.flush();
			out.close();

		} catch (Exception e) {
			// Every failure is rethrown wrapped by FRLogManager; the finally block still ends the
			// web-write log.
			throw FRLogManager.createLogPackedException(e);
		}
		finally {
			FRLogManager.declareWebWriteEnd();
		}
	}

}
