/*
 * Reads the content of a fill-in (write) report for the "read_w_content" command, reusing the
 * shared reading flow in WriteCellActionBase. This class supplies the write-specific pieces:
 * frozen-cell position, a WriteCellWriter per cell, editor markup, an empty background hook and
 * the WEB_WRITE log type.
 */
package com.fr.web.core.action2;

import com.fr.general.DeclareRecordType;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.write.main.WriteRWorkBook;
import com.fr.write.web.chwriter.WriteCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public  class ReadWriteContentAction extends WriteCellActionBase implements ActionCMD {

	public String getCMD() {

		return "read_w_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String accountName) throws Exception {
		// The third argument is passed to readContent as the session identifier.
		this.readContent(req, res, accountName);
	}


	@Override
	protected ColumnRow getFrozenColumnRow(Report report) {
		// Only EC reports can have a frozen position; any other report type has no frozen cell.
		if (!(report instanceof ECReport)) {
			return null;
		}
        ColumnRow columnRow = null;
        ReportSettingsProvider reportSetting = report.getReportSettings();
        if (reportSetting != null) {
			ColumnRow reportColumnRow = (reportSetting).getWriteFrozenColumnRow();
			if (reportColumnRow != null) {
				// The result-position conversion is used only for a WriteECReport whose book
				// declares an XML version. Every other case copies the configured column and row
				// unchanged.
				if (report instanceof WriteECReport && (((WriteRWorkBook)report.getBook()).getXmlVersion() != null)) {
					if (((WriteRWorkBook)report.getBook()).getXmlVersion().isAfterWRITE_FROZEN_COLUMN_ROW()) {
						// 新版本的冻结位置需换算为结果报表中的行列
						columnRow = ((WriteECReport)report).getResultColumnRow(ColumnRow.valueOf(reportColumnRow.column, reportColumnRow.row));
					} else {
						columnRow = ColumnRow.valueOf(reportColumnRow.column, reportColumnRow.row);
					}
				} else {
					columnRow = ColumnRow.valueOf(reportColumnRow.column, reportColumnRow.row);
				}
			}
		}
		return columnRow;
	}

    /**
     * 创建填报单元格的写出器.
     */
	@Override
	protected CellHtmlWriter createCellWriter(Repository repository, int style, Report report) {
		// The report is cast to WriteECReport, so this is only valid for write EC reports.
		return new WriteCellWriter(repository, style, (WriteECReport)report);
	}
    /**
     * Fill-in cells get no extra background decoration.
     */
    @Override
    protected void decorateBackgroundTag(Tag tag){


    }
    
    @Override
    protected void miscellaneous(Tag tag,Repository repository){
    	 // Attaches the cell editor markup for the repository to each cell tag.
    	 __write_editor__with_EditComp(tag,repository);
    }

    @Override
    protected DeclareRecordType getDeclareRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
    }

    @Override
    protected CellElement saveCellElement(Report report, CellElement ce) {
        return null;
    }

}
