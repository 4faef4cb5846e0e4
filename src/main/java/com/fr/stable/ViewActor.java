/*
 * Supplies the analysis-mode versions of the report engine's hooks. These cover factories for
 * boxes, result sheets, work books, executors, EC blocks and chart blocks, the analysis cell
 * attributes, and the toolbars and panel settings of the "view" panel. After the sheet executor
 * has built its boxes, release wires up the analysis structure in a fixed order. First each cell
 * element is registered with its left and up parents. Then every BoxSet gets box indexes, lead
 * BEBs and son and parent BEB links, and only after that is the executor flagged as released. Lead
 * BEBs are resolved recursively from parents down to children, and BEB_ERROR marks a conflict in
 * either direction.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.BoxSet;
import com.fr.report.core.A.ParentElement;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.core.A.CellRelation;
import com.fr.report.core.A.CopyBox;
import com.fr.report.core.A.BoxFactory;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.block.PolyWorkSheetExecuter;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebView;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.view.cal.AnalyPolyWorkSheetExecuter;
import com.fr.view.cal.sheet.AnalyWorkBookExecuter;
import com.fr.view.core.AnalyBoxFactory;
import com.fr.view.core.cal.BE_ANALY;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewActor extends AbstractActor {

	@Override
	public String description() {
		return Inter.getLocText("M-Data_Analysis");
	}

	@Override
	public BoxFactory createBoxFactory() {
		return new AnalyBoxFactory();
	}

	@Override
	public AbstractResECWorkSheet createResultECWorkSheet(BoxSheetExecuter cs) {
		return new AnalysisRWorkSheet(cs.getBoxSets());
	}

	@Override
	public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
		return attribute.lightClone4Analy();
	}

	@Override
	public CellElementAttribute createHyperCellAttr() {
		return AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	@Override
	public CellElementAttribute createCellGUIAttr() {
		return AnalyCellElementAttribute.CELLGUIATTR;
	}

	@Override
	public CellElementAttribute createWidgetAttr() {
		return AnalyCellElementAttribute.WIDGET;
	}

	@Override
    public void buildRelation(ExTool exTool, Calculator rt, Formula f, Formula onlyf, BoxCellElement cellEle) {
		// Relation creation on exTool is switched on only around the exStatement call, so only
		// this evaluation records cell dependencies. The content of onlyf is evaluated at the
		// cell's own column and row without its first character, so it must be at least one
		// character long. The result becomes the transfer content of a ResultFormula wrapping f,
		// and that ResultFormula replaces the cell's value.
		ResultFormula rf = new ResultFormula(f);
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
	public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet ws, Map env, Actor actor) {
		return new AnalyPolyWorkSheetExecuter(ws, env);
	}

	@Override
	public ResultWorkBook createResultBook(Map map) {
		return new AnalyRWorkBook(map);
	}

	@Override
	public WorkBookExecuter createWorkBookExecuter(WorkBook book, Map env) {
		return new AnalyWorkBookExecuter(book, env);
	}

	@Override
	public DeclareRecordType getRecordType() {
		return DeclareRecordType.EXECUTE_TYPE_VIEW;
	}

	@Override
	public boolean shouldRecord() {
		return LogConfig.getLogConfig().isRecordExe4view();
	}

	@Override
	public String panelType() {
		return "view";
	}

	@Override
	public String mainJavaScriptPath() {
		return "/com/fr/view/web/js/view.js";
	}

	@Override
	public ToolBarManager[] toolbarManagers(Repository repo) {
		// Toolbars are looked up in three steps. First come those stored in the session's context
		// book, queried with 2. Next come those of the global ReportWebAttr's WebView. Last comes
		// a single default view toolbar, so the returned array is never null.
		ToolBarManager[] tmgr = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).getContextBook(), 2);
		if (tmgr == null) {
			ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if (rwa != null) {
				WebView web = rwa.getWebView();
				if (web != null) {
					tmgr = web.getToolBarManagers();
				}
			}
		}

		if (tmgr == null) {
			tmgr = new ToolBarManager[]{
					ToolBarManager.createDefaultViewToolBar()
			};
		}

		return tmgr;
	}

	@Override
	public JSONObject panelConfig(Repository repo) throws JSONException {
		JSONObject jo = super.panelConfig(repo);
		// The context book's web attribute is used only when it carries a WebView; otherwise the
		// global ReportWebAttr is tried. The "listeners" entry is added only when a WebView is
		// found and it yields a non-null array.
		ReportWebAttr rwa = ((ReportSession) RepositoryHelper.getSessionIDInfor(repo)).getContextBook().getReportWebAttr();
		if (rwa == null || rwa.getWebView() == null) {
			rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		}

		if (rwa != null && rwa.getWebView() != null) {
			JSONArray ja = rwa.getWebView().createJSONListener(repo);
			if (ja != null) {
				jo.put("listeners", ja);
			}
		}

		return jo;
	}

	@Override
	public ResultECBlock createResultECBlock() {
		return new AnalyECBlock();
	}

	@Override
	public boolean supportPolyExecute() {
		return true;
	}

	@Override
	public void release(BoxSheetExecuter cs) {
		// Sons are registered first, then lead BEBs are initialised, and cs.setReleased(true) is called
		// last.
		initBoxCESons(cs);
		initBEBWithActor(cs);
		cs.setReleased(true);
	}

	// 把每个单元格登记为其左父格和上父格的子格
	private void initBoxCESons(BoxSheetExecuter cs) {
		BoxCellElement[][] cells = cs.getBoxCellGrid().getCells();
		for (int i = 0, row = cells.length; i < row; i++) {
			for (int j = 0, col = cells[i].length; j < col; j++) {
				BoxCellElement cell = cells[i][j];
				// Only the grid position matching the element's own column and row is processed,
				// so an element found at several positions is registered as a son just once. Every
				// cell and parent reached here must be an AbstractAnalyCellElement, or the cast
				// fails.
				if (cell != null && cell.getColumn() == j && cell.getRow() == i) {
					ParentElement leftPE = cell.getLeftPE();
					ParentElement upPE = cell.getUpPE();
					if (leftPE != null) {
						((AbstractAnalyCellElement) leftPE).addSonBoxCE((AbstractAnalyCellElement) cell);
					}
					if (upPE != null) {
						((AbstractAnalyCellElement) upPE).addSonBoxCE((AbstractAnalyCellElement) cell);
					}
				}
			}
		}
	}

	@Override
	public void initBEBWithActor(BoxSheetExecuter cs) {
		// Grid order does not matter for lead resolution, because resolveLeadBEB4Analysis resolves
		// parents on demand and skips cells that are already resolved. Every non-null BoxSet needs
		// a non-null CellRelation at its own row and column.
		BoxSet[][] cells = cs.getBoxSets();
		for (int i = 0, row = cells.length; i < row; i++) {
			for (int j = 0, col = cells[i].length; j < col; j++) {
				BoxSet cell = cells[i][j];
				if (cell != null) {
					CopyBox[] bes = cell.getBoxes();
					if (bes != null) {
						for (int k = 0, bcount = bes.length; k < bcount; k++) {
							// Every box must be a BE_ANALY, and its index is its position in the
							// set's box array, starting at 0.
							BE_ANALY be = (BE_ANALY) bes[k];
							be.setBebIndex(k);
						}
					}
					// 解决引导bebs和父bebs
					resolveLeadBEB4Analysis(cs, cell);

					// Son and parent links are looked up in cs.getBoxSets() by the referenced element's row
					// and column. Son order follows rc.sons.
					CellRelation rc = cs.getRelations()[cell.getRowIndex()][cell.getColumnIndex()];
					if (rc.sons != null) {
						int count = rc.sons.size();
						cell.setSonBEBs(new BoxElementBox[count]);
						for (int k = 0; k < count; k++) {
							CellElement ele = (CellElement) ((CellRelation) rc.sons.get(k)).cell;
							// Son links point back into the same BoxSet grid, so a son position
							// holding no BoxSet is stored as null.
							cell.getSonBEBs()[k] = cells[ele.getRow()][ele.getColumn()];
						}
					}
					if (rc.left != null) {
						CellElement ele = (CellElement) rc.left.cell;
						cell.setLeftParBEB(cells[ele.getRow()][ele.getColumn()]);
					}
					if (rc.up != null) {
						CellElement ele = (CellElement) rc.up.cell;
						cell.setUpParBEB(cells[ele.getRow()][ele.getColumn()]);
					}
				}
			}
		}
	}

	/**
	 * Assigns the cell's left and up lead BEB, each either a BoxSet or BEB_ERROR. A cell with both
	 * leads already set returns at once, so repeat calls from the grid loop and from child
	 * recursion do no work and keep earlier values. Parents are resolved before the cell so that
	 * their leads can be inherited below.
	 */
	private void resolveLeadBEB4Analysis(BoxSheetExecuter cs, BoxSet cell) {
		if(cell.getLeftLeadBEB() != null && cell.getUpLeadBEB() != null) {
			return;
		}
		// 分别找到左边和上面的父单元格
		CellRelation rc = cs.getRelations()[cell.getRowIndex()][cell.getColumnIndex()];
		BoxSet leftPar = null, upPar = null;
		BoxSet[][] cells = cs.getBoxSets();
		if (rc.left != null) {
			leftPar = cells[rc.left.cell.getRow()][rc.left.cell.getColumn()];
			resolveLeadBEB4Analysis(cs, leftPar);
		}
		if (rc.up != null) {
			upPar = cells[rc.up.cell.getRow()][rc.up.cell.getColumn()];
			resolveLeadBEB4Analysis(cs, upPar);
		}

		boolean deterByPar = false;// 是否需要根据父单元格判断
		Object value = cell.getCellValue();
		if (value instanceof DSColumn) {
			DSColumn ds = (DSColumn) value;
			// Summary columns take their leads from their parents, the same way non-dataset values
			// do.
			if (ds.getGrouper() instanceof SummaryGrouper) {
				deterByPar = true;
			} else {
				// 如果重选或者有参数,引导BEB都是自己.
				if (ds.isReselect() || ds.getParameters().length > 0) {
					cell.setLeftLeadBEB(cell);
					cell.setUpLeadBEB(cell);
				} else {
					// Ancestors on the left and up chains that read the same dataset and can lead
					// are collected per direction by getRelatedBEB.
					List leftRelaBEBs = new ArrayList();
					List upRelaBEBs = new ArrayList();
					getRelatedBEB(cs, cell, ds, leftRelaBEBs, upRelaBEBs);
					if (leftRelaBEBs.size() > 1 || upRelaBEBs.size() > 1) {
						// 同一方向上有多个相关的父单元格,引导BEB出错
						setErrorLeadBEB(cell);
					} else {
						resolveRelateParBEB(cs, cell, leftPar, upPar,
								leftRelaBEBs.size() > 0? (BoxSet)leftRelaBEBs.get(0) : null,
								upRelaBEBs.size() > 0? (BoxSet)upRelaBEBs.get(0) : null);
					}
				}
			}
		} else if (value instanceof Formula) {
			// BEB_SELF_MARK_EXPAND_FORMULA in the left lead marks an expanding formula before this
			// method runs, and here the mark is replaced by the cell itself.
			if (cell.getLeftLeadBEB() == BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA) {
				// 扩展公式的引导BEB是自己
				cell.setLeftLeadBEB(cell);
				cell.setUpLeadBEB(cell);
				// 更新子单元格.
				if (rc.sons != null) {
					for(CellRelation rcChild : (List<CellRelation>) rc.sons) {
						BoxElementBox child = cells[rcChild.cell.getRow()][rcChild.cell.getColumn()];
						Object cv = rcChild.cell.getValue();
						// 数据集列和非扩展公式以外的子单元格,引导BEB为自己.
						if (!(cv instanceof DSColumn ||
								(cv instanceof Formula && child.getLeftLeadBEB() != BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA))) {
							if (rcChild.left == rc) {
								child.setLeftLeadBEB(child);
							}
							if (rcChild.up == rc) {
								child.setUpLeadBEB(child);
							}
						}
					}
				}
			} else {
				// 非扩展公式根据父单元格判断
				deterByPar = true;
			}
		} else {
			// 其他情况,跟数据集无关,根据父单元格判断.
			deterByPar = true;
		}

		// Left is handled before up so the up parent's leads can be checked against a left lead
		// already chosen. Example: left parent L is a dataset column leading itself both ways, and
		// up parent U is a dataset column with left lead X (not U) and up lead U. The cell first
		// gets left lead L. The up step then sees a left lead already set while U's left lead is
		// not U, so it sets BEB_ERROR, and the up lead becomes U.
		if(deterByPar) {
			if (leftPar != null) {
				if (leftPar.getCellValue() instanceof DSColumn) {
					cell.setLeftLeadBEB(leftPar.getLeftLeadBEB());
					// 左父的上引导不是它自己时,沿用左父的上引导
					if (leftPar.getUpLeadBEB() != leftPar) {
						if(cell.getUpLeadBEB() == null) {
							cell.setUpLeadBEB(leftPar.getUpLeadBEB());
						} else { // 已经有上引导BEB,形成了错误引导BEB
							cell.setUpLeadBEB(BoxElementBox.BEB_ERROR);
						}
					}
				} else {
					if (cell.getLeftLeadBEB() == null) {
						cell.setLeftLeadBEB(cell);
					}
				}
			} else {
				// Without a left parent the left lead becomes the cell itself, even if one was set
				// earlier.
				cell.setLeftLeadBEB(cell);
			}

			if (upPar != null) {
				if (upPar.getCellValue() instanceof DSColumn) {
					if(cell.getLeftLeadBEB() == null) {// 没有设置左引导时,跟上父一样
						cell.setLeftLeadBEB(upPar.getLeftLeadBEB());
					} else if (upPar.getLeftLeadBEB() != upPar) {
						// A left lead already chosen conflicts when the up parent is led on the
						// left by a box other than itself.
						cell.setLeftLeadBEB(BoxElementBox.BEB_ERROR);
					}
					if (cell.getUpLeadBEB() == null) {
						cell.setUpLeadBEB(upPar.getUpLeadBEB());
					}  else if (upPar.getUpLeadBEB() != upPar) {
						cell.setUpLeadBEB(BoxElementBox.BEB_ERROR);
					}
				} else {
					if (cell.getUpLeadBEB() == null) {
						cell.setUpLeadBEB(cell);
					}
				}
			} else {
				if (cell.getUpLeadBEB() == null) {
					cell.setUpLeadBEB(cell);
				}
			}
		}
	}

	/**
	 * Walks both parent chains of cell, passing each direct parent relation to the overload below,
	 * which either collects it or keeps walking. Both lists are shared across the whole walk.
	 */
	private void getRelatedBEB(BoxSheetExecuter cs, BoxSet cell, DSColumn ds, List leftRelaBEBs, List upRelaBEBs) {
		// 分别找到左边和上面的父单元格
		CellRelation rc = cs.getRelations()[cell.getRowIndex()][cell.getColumnIndex()];
		BoxSet leftPar = null, upPar = null;
		if (rc.left != null) {
			getRelatedBEB(cs, rc.left, ds, leftRelaBEBs, upRelaBEBs);
		}
		if (rc.up != null) {
			getRelatedBEB(cs, rc.up, ds, leftRelaBEBs, upRelaBEBs);
		}
	}
	
	private void getRelatedBEB(BoxSheetExecuter cs, CellRelation rc,
			DSColumn ds, List leftRelaBEBs, List upRelaBEBs) {
		// An ancestor is collected only if it reads the same dataset name, has no reselect and no
		// parameters, uses a non-custom FunctionGrouper with divide mode 1, and has an expand
		// direction other than 2. Direction 1 goes into upRelaBEBs and any other value into
		// leftRelaBEBs, and that branch stops there. A same-dataset ancestor with reselect or
		// parameters stops the branch without being collected. Every other ancestor passes the
		// walk on to its own parents.
		Object value = rc.cell.getValue();
		BoxSet cell = cs.getBoxSets()[rc.cell.getRow()][rc.cell.getColumn()];
		if (value instanceof DSColumn) {
			DSColumn _ds = (DSColumn) value;
			if (ds.getDSName().equals(_ds.getDSName())) {
				if (_ds.isReselect() || _ds.getParameters().length > 0) {
					return;
				}
				RecordGrouper grouper = _ds.getGrouper();
				if (grouper instanceof FunctionGrouper) {
					if (!((FunctionGrouper) grouper).isCustom() && ((FunctionGrouper) grouper).getDivideMode() == 1) {
						CellExpandAttr ea = (CellExpandAttr) rc.cell.getCellExpandAttr();
						// A cell with no expand attribute is judged by the direction of a freshly
						// built CellExpandAttr.
						if(ea == null) {
							ea = new CellExpandAttr();
						}
						if (ea.getDirection() != 2) {
							if (ea.getDirection() == 1) {
								upRelaBEBs.add(cell);
							} else {
								leftRelaBEBs.add(cell);
							}
							return;
						}
					}
				}
			}
		}
		getRelatedBEB(cs, cell, ds, leftRelaBEBs, upRelaBEBs);
	}

	private void setErrorLeadBEB(BoxSet cell) {
		cell.setUpLeadBEB(BoxElementBox.BEB_ERROR);
		cell.setLeftLeadBEB(BoxElementBox.BEB_ERROR);
	}

	/**
	 * 根据相关的同名数据集父单元格确定引导BEB,同一方向引导多于一个时设为错误.
	 */
	private void resolveRelateParBEB(BoxSheetExecuter cs, BoxSet cell, BoxSet leftPar, BoxSet upPar, BoxSet leftRelatedBEB, BoxSet upRelatedBEB) {
		// cs_count[0] and cs_count[1] count left and up lead sources. In leftLeads and upLeads,
		// index 0 holds a borrowed left lead and index 1 a borrowed up lead.
		int[] cs_count = new int[2];// 记录左引导和上引导数量.
		BoxElementBox[] leftLeads = new BoxElementBox[2];
		if (leftRelatedBEB != null) {
			if(!checkLeadBEB(cs, cell, leftPar, leftRelatedBEB, cs_count, leftLeads)) {
				return;
			}
			// When the related box leads itself both ways, it becomes the left lead candidate.
			// checkLeadBEB has already counted it if it has a left parent, so it is counted here
			// only otherwise, which keeps the count at one per source.
			if (leftLeads[0] == null && leftLeads[1] == null) {
				leftLeads[0] = leftRelatedBEB;
				if (!hasParent(cs, leftRelatedBEB, true)) {
					cs_count[0]++;
				}
			}
		} else {
			// With no related box, a plain left parent still counts as one left source.
			if (leftPar != null) {
				cs_count[0]++;
			}
		}
		BoxElementBox[] upLeads = new BoxElementBox[2];
		if (upRelatedBEB != null) {
			if (!checkLeadBEB(cs, cell, upPar, upRelatedBEB, cs_count, upLeads)) {
				return;
			}
			if (upLeads[0] == null && upLeads[1] == null) {
				upLeads[1] = upRelatedBEB;
				if (!hasParent(cs, upRelatedBEB, false)) {
					cs_count[1]++;
				}
			}
		} else {
			if (upPar != null) {
				cs_count[1]++;
			}
		}
		// Example: a left related box R leads itself both ways and has no parents, and there is a
		// plain up parent. This gives leftLeads[0] = R with cs_count[0] = 1, and cs_count[1] = 1.
		// Neither count exceeds 1, so the up lead becomes the cell itself and the left lead
		// becomes R.
		if(cs_count[0] > 1 || cs_count[1] > 1) {
			setErrorLeadBEB(cell);
		} else {
			// Leads borrowed through the left related box take priority over those borrowed
			// through the up one, and the cell itself is the fallback.
			if (leftLeads[1] != null) {
				cell.setUpLeadBEB(leftLeads[1]);		
			} else if (upLeads[1] != null) {
				cell.setUpLeadBEB(upLeads[1]);
			} else {// 都为自已
				cell.setUpLeadBEB(cell);
			}
			
			if (leftLeads[0] != null) {
				cell.setLeftLeadBEB(leftLeads[0]);
			} else if (upLeads[0] != null) {
				cell.setLeftLeadBEB(upLeads[0]);
			} else {// 自已
				cell.setLeftLeadBEB(cell);
			}
		}
	}

	/**
	 * 获得引导BEB,看是否向两个方向延伸了.
	 *
	 */
	private boolean checkLeadBEB(BoxSheetExecuter cs, BoxSet cell, BoxSet _p, BoxSet _r, int[] cs_count, BoxElementBox[] leftLeads) {
		// Copies each lead of _r that is not _r itself into leftLeads, left at index 0 and up at
		// index 1, and counts it. A lead that is _r itself counts only when _r has a parent in
		// that direction. A BEB_ERROR lead on _r marks cell as an error both ways and returns
		// false, so the caller stops.
		if (_r.getLeftLeadBEB() == BoxElementBox.BEB_ERROR) {
			setErrorLeadBEB(cell);
			return false;
		}
		if (_r.getLeftLeadBEB() != _r) {// 左引导不是自己,记为左引导
			leftLeads[0] = _r.getLeftLeadBEB();
			cs_count[0]++;
		} else {// 左引导是自己,有左父单元格时也计数
			if (hasParent(cs, _r, true)) {
				cs_count[0]++;
			}
		}
		if (_r.getUpLeadBEB() == BoxElementBox.BEB_ERROR) {
			setErrorLeadBEB(cell);
			return false;
		}
		if (_r.getUpLeadBEB() != _r) {
			leftLeads[1] = _r.getUpLeadBEB();
			cs_count[1]++;
		} else {
			if (hasParent(cs, _r, false)) {
				cs_count[1]++;
			}
		}
		return true;
	}

	/**
	 * @param isLeft true,表示向左,false,表示向上
	 *
	 */
	private boolean hasParent(BoxSheetExecuter cs, BoxSet rcb, boolean isLeft) {
		// Reads the relation stored at rcb's own row and column.
		CellRelation rc = cs.getRelations()[rcb.getRowIndex()][rcb.getColumnIndex()];
		if((isLeft && rc.left != null) || (!isLeft && rc.up != null)) {
			return true;
		}
		return false;
	}

	/**
	 * 数据分析专有的图表执行函数
	 *
	 * @param cp 图表
	 * @return 图表分块
	 */
	@Override
	public ResultChartBlock getChartBlock4Ploy(BaseChartPainter cp) {
		return new AnalyChartBlock(cp);
	}
}
