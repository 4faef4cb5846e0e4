/*
 * Recalculates a write-mode cell for the cal_write_cell command. It finds the session's report,
 * stores a changed value parsed from reportXML when one is given, and then calls calculateCell.
 * The overrides fill the hooks of WriteCellActionBase: saveCellElement finds or creates the target
 * cell, prepareCalPresent4Recal supplies the calculator, and doPresent4Recal and doHyperlink4Recal
 * fill the pv and hy JSON fields.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.engine.ReportKey;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 计算填报单元格并返回显示出来的值
 */
public class WriteCellCalAction extends WriteCellActionBase implements ActionCMD {
	
	@Override
	public String getCMD() {
		return "cal_write_cell";
	}

	@Override
	public void actionCMD(final HttpServletRequest req, final HttpServletResponse res, final String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An expired or unknown session is reported through the error handler, with the session id
		// in the message, and nothing is calculated.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
		CellElement changedCell = null;
		// Without reportXML no value is stored, and calculateCell receives a null changed cell.
		if (StringUtils.isNotEmpty(reportXML)) {
			//保存改变的值
			changedCell = this.modifyCellElementValue(sessionIDInfor, req, reportXML);
		}

		this.calculateCell(sessionIDInfor, changedCell, req, res);
	}

	@Override
	protected CellElement saveCellElement(Report report, CellElement changedCell) {
		// The report must be a WriteECReport or this cast throws. The method returns the write
		// cell at the changed cell's column and row; it does not copy the changed cell's value.
		WriteECReport wReport = (WriteECReport) report;
		WriteCellElement resultCell = wReport.getWriteCellElement(changedCell.getColumn(), changedCell.getRow());
		if (resultCell == null) {
			// When no cell exists at that position, an empty DefaultWriteCellElement is added so
			// there is always a cell to return.
			resultCell = new DefaultWriteCellElement(changedCell.getColumn(), changedCell.getRow());
			wReport.addCellElement(resultCell, false);
		}
		//设置原始值
		if (resultCell.getOriValue() == Constants.INIT_NULL) {
			resultCell.setOriValue(resultCell.getValue());
		}
		return resultCell;
	}

	/**
	 * 创建计算显示格式用的calculator, 带单元格值命名空间
	 * @param sessionIDInfor
	 * @return
	 */
	@Override
	protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
		Calculator c = Calculator.createCalculator();
		// The session's context book acts as the table data source when formulas run.
		c.setAttribute(TableDataSource.class, sessionIDInfor.getContextBook());
		//单元格命名空间
		c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
		return c;
	}

	/**
	 * 按单元格的显示格式计算显示值, 放到json的pv里
	 */
	@Override
	protected void doPresent4Recal(JSONObject jo, Calculator c, FineBook contextBook, ReportKey key, CellElement cellElement, Object cellValue) throws Exception {
		//显示格式
		WriteCellElement resultElement = (WriteCellElement) cellElement;
		// A cell without a present format gets no pv key.
		if (resultElement.getPresent() != null) {
			// The report and the cell position are set on the calculator before present runs, so
			// formulas inside the format resolve against this sheet and this cell.
			c.setAttribute(Report.class, contextBook.getReport(key.getReportIndex()));
			c.setAttribute(ColumnRow.class, ColumnRow.valueOf(resultElement.getColumn(), resultElement.getRow()));
			Object pv = resultElement.getPresent().present(cellValue, c);
			jo.put("pv", WebUtils.object2JSONable(pv));//显示格式 最后的结果就显示在json里的pv里
		}
	}

	@Override
	protected void doHyperlink4Recal(JSONObject jo, FineBook c, ReportKey key, CellElement cellElement, ReportRepositoryDeal ReportRepositoryDeal) throws Exception {
		// Without a hyperlink group no hy key is written.
		if (cellElement.getNameHyperlinkGroup() == null) {
			return;
		}
		StringBuilder hyperlinkBuilder = new StringBuilder();
		// The result reads FR.doHyperlink(event||window.event, link, true), where link is the JS
		// content written for the cell's hyperlink group. The browser runs this string as a
		// handler.
		hyperlinkBuilder.append("FR.doHyperlink(event||window.event, ").append(BaseUtils.writeJSLinkContent(cellElement.getNameHyperlinkGroup(), ReportRepositoryDeal)).append(", true)");
		jo.put("hy", hyperlinkBuilder.toString());//超链信息
	}

	@Override
	protected DeclareRecordType getDeclareRecordType() {
		// No declare record type is reported for this calculation.
		return null;
	}

	/**
	 * From here down the rendering hooks do nothing or return null in this action.
	 */
	@Override
	protected void miscellaneous(Tag divTag, Repository reTCP) {
	}

	@Override
	protected void decorateBackgroundTag(Tag backgroundTag) {
	}

	@Override
	protected CellHtmlWriter createCellWriter(Repository reTCP, int component_id, Report report) {
		return null;
	}

	@Override
	protected ColumnRow getFrozenColumnRow(Report report) {
		return null;
	}

}
