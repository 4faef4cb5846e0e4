/*
 * Renders one report sheet as HTML inside a div with class sheet-container, along one of three
 * paths. A report with a frozen column/row goes through the tree writer's frozen-content output.
 * An AnalysisRWorkSheet is streamed directly, with its float elements placed in a sized inner div.
 * Any other report writes itself into the tag. doElse and the miscellaneous hook run on every
 * path, and the calculator passed to doElse has the report set as its Report attribute.
 */
package com.fr.web.core.action2;

import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.io.PrintWriter;

public class ReportHtmlWriterAction extends ViewContentAction {

	@Override
	protected void writeSheetHtml(PrintWriter out, AnalyReport report, int sheetIndex, Repository sessionid) {
		Calculator c = Calculator.createCalculator();
		c.setAttribute(Report.class, report);
		Tag tag = new Tag("div");
		tag.cls("sheet-container");
		TreeHTMLStreamWriter writer = new TreeHTMLStreamWriter(out);
		ColumnRow frozenColumnRow = getFrozenColumnRow(report);
		CellHtmlWriter cellHtmlWriter = createCellWriter(sessionid,
				sheetIndex, report);
		// Frozen output goes into the tag's children; the tag itself is written at the end of the
		// method.
		if (frozenColumnRow != null) {
			WebElementReportCase werc = new WebElementReportCase(
					(ElementCase) report, sessionid);
			writer.writeFrozenContent(tag, werc, frozenColumnRow, sheetIndex,
					cellHtmlWriter, sessionid);
			appendFrozenInfo(werc, sessionid, tag);
		} else if (report instanceof AnalysisRWorkSheet) {
			// analysis sheets write the container tag themselves and return early
			AnalysisRWorkSheet report1 = (AnalysisRWorkSheet) report;
			// miscellaneous is applied before writeSheetWithTag, because that method emits the tag
			// immediately instead of at the end.
			writer.enable();
			miscellaneous(tag, sessionid);
			writeSheetWithTag(report1, tag, writer, cellHtmlWriter, sheetIndex, sessionid);
			doElse(cellHtmlWriter, c);
			// Returning skips the final tag.writeHtml, which would otherwise emit the container a
			// second time.
			return;
		} else {
			report.writeHtml(tag, writer, cellHtmlWriter, sheetIndex, sessionid);
		}

		doElse(cellHtmlWriter, c);
		// miscellaneous runs before the tag is written, so any changes it makes to the tag reach
		// the output.
		miscellaneous(tag, sessionid);
		tag.writeHtml(out);
	}


	/**
	 * Writes the outer tag's opening, then the sized container's opening, the sheet cells, the
	 * container's sub-tags and its close, and finally the outer tag's sub-tags and close. This
	 * order nests the cells and float elements inside both divs.
	 */
	private void writeSheetWithTag(AnalysisRWorkSheet report, Tag tag,
								   TreeHTMLStreamWriter writer, CellHtmlWriter cellHtmlWriter,
								   int sheetIndex, Repository sessionid
	) {
		PrintWriter out = writer.getWriter();
		tag.writeBegin(out);

		Tag sizedContainerTag = createSizedContainerTag(report, sessionid);
		sizedContainerTag.writeBegin(out);
		writeSheetContent(report, writer, cellHtmlWriter, sheetIndex, sessionid);
		sizedContainerTag.writeAllSubTag(out);
		sizedContainerTag.writeEnd(out);

		tag.writeAllSubTag(out);
		tag.writeEnd(out);
	}

	private void writeSheetContent(AnalysisRWorkSheet report,
								   TreeHTMLStreamWriter writer, CellHtmlWriter cellHtmlWriter, int sheetIndex,
								   Repository sessionid) {
		writer.writeReportToHtml(new WebElementReportCase(report, sessionid),
				sheetIndex, cellHtmlWriter, sessionid);
	}

	/**
	 * Float elements are added to the container tag, and the returned size plus 5 pixels becomes
	 * its width and height. For example, a 600 by 400 result gives a div of 605px by 405px.
	 */
	private Tag createSizedContainerTag(AnalysisRWorkSheet report,
										Repository sessionid) {
		ReportHelper.getColumnWidthList(report);
		ReportHelper.getRowHeightList(report);

		// The start column and row, and both offsets, passed to writeFloatElement are all zero.
		int c = 0;
		int r = 0;

		Tag containerTag = new Tag("div");

		int[] widh_height = ReportHTMLWriterUtils.writeFloatElement(report
				.floatIterator(), c, r, containerTag, 0, 0, sessionid);

		int sheetWidth = widh_height[0];
		int sheetHeight = widh_height[1];
		containerTag.css("width", sheetWidth + 5 + "px").css("height", sheetHeight + 5 + "px");
		return containerTag;
	}
}
