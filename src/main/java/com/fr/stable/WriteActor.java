/*
 * Supplies the write-mode versions of the report engine's hooks: the write box factory, result
 * sheet, result work book and work book executor, the write cell attributes, and the toolbars and
 * panel settings of the "write" panel, which are read from WebWrite. It reports no poly-execution
 * support, asks not to be scaled, and keeps cacheCellElement empty. Relation building wraps the
 * evaluated formula in a ResultFormula that becomes the cell's value.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.core.A.BoxFactory;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.WBProvider;
import com.fr.write.cal.sheet.WriteWorkBookExecuter;
import com.fr.write.core.WriteBoxFactory;
import com.fr.write.main.WriteRWorkBook;

import java.util.Map;

public class WriteActor extends AbstractActor {

	@Override
	public String description() {
		return Inter.getLocText("M-Write_Preview");
	}

	@Override
	public BoxFactory createBoxFactory() {
		return new WriteBoxFactory();
	}

	@Override
	public AbstractResECWorkSheet createResultECWorkSheet(BoxSheetExecuter cs) {
		// The sheet comes from StableFactory under the key "WB". When the factory returns null,
		// null is returned without setting the executor; otherwise the sheet must also be a
		// WBProvider and receives cs.
		AbstractResECWorkSheet sheet = (AbstractResECWorkSheet) StableFactory.createNewObject("WB");
		if(sheet != null) {
			((WBProvider)sheet).setSE(cs);
		}
		return sheet;
	}
	
	/**
	 * 是否有Widget
	 * @return	若有，则返回true
	 */
	public boolean hasWidget() {
		return true;
	}

	// 填报不缓存单元格
    public void cacheCellElement(AbstractResECWorkSheet workSheet, int col, int row, boolean needParent) {
    }

	/**
	 * 是否需要建立依赖关系
	 *
	 * @return 需要, 返回true
	 */
	public boolean considerBuildRelation() {
		return true;
	}

	@Override
	public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
		return attribute.lightClone4Write();
	}

	@Override
	public CellElementAttribute createHyperCellAttr() {
		return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	@Override
	public CellElementAttribute createCellGUIAttr() {
		return WriteCellElementAttribute.CELLGUIATTR;
	}

	@Override
	public CellElementAttribute createWidgetAttr() {
		return WriteCellElementAttribute.WIDGET;
	}

	@Override
    public void buildRelation(ExTool exTool, Calculator rt, Formula f, Formula onlyf, BoxCellElement cellEle) {
        ResultFormula rf = new ResultFormula(f);
        // Relation creation is switched on only while the content of onlyf, minus its first
        // character, is evaluated at the cell's column and row. That content must therefore be at
        // least one character long. The ResultFormula wrapping f and holding the result becomes
        // the cell's value.
        exTool.setCreateRelation(true);
        rf.setTransferContent(rt.exStatement(ColumnRow.valueOf(cellEle.getColumn(), cellEle.getRow()), onlyf.getContent().substring(1)));
        exTool.setCreateRelation(false);
        cellEle.setValue(rf);
    }

	@Override
	public boolean shouldPresent() {
		return false;
	}

	@Override
	public ResultWorkBook createResultBook(Map map) {
		return new WriteRWorkBook(map);
	}

	@Override
	public WorkBookExecuter createWorkBookExecuter(WorkBook book, Map env) {
		return new WriteWorkBookExecuter(book, env);
	}

	@Override
	public DeclareRecordType getRecordType() {
		return DeclareRecordType.EXECUTE_TYPE_WRITE;
	}

	@Override
	public boolean shouldRecord() {
		return LogConfig.getLogConfig().isRecordExe4write();
	}

	@Override
	public boolean supportPolyExecute() {
		return false;
	}

	@Override
	public boolean shouldNotBeScale() {
		return true;
	}

	@Override
	public String panelType() {
		return "write";
	}

	@Override
	public String mainJavaScriptPath() {
		return "/com/fr/write/web/js/write.js";
	}


	@Override
	public ToolBarManager[] toolbarManagers(Repository repo) {
		// Toolbars come from the context book, queried with 1, else from the global WebWrite, else
		// a single default write toolbar, so the returned array is never null.
		ToolBarManager[] tmgr = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).getContextBook(), 1);
		if (tmgr == null) {
			ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if (rwa != null) {
				WebWrite web = rwa.getWebWrite();
				if (web != null) {
					tmgr = web.getToolBarManagers();
				}
			}
		}
		if (tmgr == null) {
			tmgr = new ToolBarManager[]{
					ToolBarManager.createDefaultWriteToolBar()
			};
		}
		return tmgr;
	}

	@Override
	public JSONObject panelConfig(Repository repo) throws JSONException {
		JSONObject jo = super.panelConfig(repo);

		// The book's web attribute is replaced by the global one when it lacks a WebWrite. When a
		// WebWrite is found, "unloadCheck" is always written. "listeners" is written only for a
		// non-null array, and "selectedColor", taken from getColor, only when getSelectedColor is
		// non-null.
		ReportWebAttr rwa = ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).getContextBook().getReportWebAttr();
		if (rwa == null || rwa.getWebWrite() == null) {
			rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		if (rwa != null && rwa.getWebWrite() != null) {
			WebWrite web = rwa.getWebWrite();

			JSONArray ja = web.createJSONListener(repo);
			if (ja != null) {
				jo.put("listeners", ja);
			}
			if (web.getSelectedColor() != null) {
				jo.put("selectedColor", web.getColor());
			}
			jo.put("unloadCheck", web.isUnloadCheck());
		}


		return jo;
	}
}
