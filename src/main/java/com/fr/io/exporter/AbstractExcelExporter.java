/*
 * Writes a ResultWorkBook into an Excel workbook through the POIWrapper action interfaces, with
 * the sheet-level work left to subclasses. exportBook unwraps each report, reshapes write-mode and
 * float-only reports, and passes each ResultECReport to innerExportReports. The helpers here turn
 * styles, fonts, borders, print setup, headers and footers, page breaks, pictures and formulas
 * into workbook calls. Fonts are cached in hssfFontHash so equal fonts share one workbook font,
 * and totalBreak counts page breaks across calls. The inner EXT tool, registered on a Calculator
 * by setAttr4ECReportSIL, rewrites cell references so they skip zero-size rows and columns.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POICellStyleAction;
import com.fr.io.exporter.POIWrapper.POIClientAnchorAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIHeaderFooterAction;
import com.fr.io.exporter.POIWrapper.POIPatriarchAction;
import com.fr.io.exporter.POIWrapper.POIPrintSetupAction;
import com.fr.io.exporter.POIWrapper.POISheetAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.PackedReport;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFooter;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFHeader;

import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class AbstractExcelExporter extends AbstractAppExporter{
	protected static final short DEFAULT_FONT = (short)11;
	protected static final short DEFAULT_COL_WIDTH = 9;

	/**
	 * 图片类型，参见Workbook类 PICTURE_TYPE_PNG = 6
	 */
	protected static final int PICTURE_TYPE_PNG = 6;
	/**
	 * Dots per inch used for every unit-to-pixel conversion in this class, so float positions,
	 * cell sizes and line splitting share one scale.
	 */
	protected static final int EXCEL_EXPORT_RESOLUTION = 96;
	protected static final String FORMULA_ERROR = "\"FR(" + Inter.getLocText("Excel_formula_error") + "!)\"";
	/**
	 * 字体大小超过该值要缩小一下
	 */
	protected static final int MAX_PROPER_FONT = 14;
	/**
	 * 缩小倍数
	 */
	protected static final double FONT_SCALE = 0.95;

	protected List paperSettingList = null;

    /**
     * Maps each source font object (the wrapped font of a FontAdapter) to the workbook font
     * created for it, so createSimpleFont reuses one workbook font per distinct font.
     */
    protected Hashtable hssfFontHash = new Hashtable(); 
    protected Hashtable hssfCellStyleHash = new Hashtable();
    protected IntList colorList = new IntList();
    //标记 单元格超链接以及批注属性的map
	protected Map[] columnRowPostileMaps =null;
	/**
	 * One tool shared across reports; setAttr4ECReportSIL repoints its hidden lists and report
	 * before each use.
	 */
	protected EXT ex_tool = new EXT();
	//已添加的分页符总数
	protected int totalBreak;
	
	public AbstractExcelExporter()
	{
	}

	/**
	 * 导出结果工作簿.
	 * @param out 输出流
	 * @param workbook 结果工作簿
	 */
	public abstract void export(OutputStream out, ResultWorkBook workbook) throws Exception;

	protected abstract short getFormat(POIWorkbookAction wb, String format);

	protected abstract POIFontAction createFont(POIWorkbookAction wb, Font font);

	protected abstract short getRotation(Style style);

	protected abstract int getFloatLeftMax(double columnWidth);

	protected abstract int getFloatTopMax(double rowHeight);

	/**
	 * 将浮动元素位置转换成POI后的excel相关属性
	 * @param fe FloatElement对象
	 * @param rowList 报表行高值的动态数组对象
	 * @param colList 报表列宽值的动态数组对象
	 */
	protected POIPictureLocation locateFloatElementInExcel(FloatElement fe, DynamicUnitList rowList, DynamicUnitList colList, ElementCase er, Object value) {
		// Maps a float element onto Excel's anchor model: a start cell and an end cell, plus
		// offsets inside each that are scaled to the per-cell maxima from getFloatLeftMax and
		// getFloatTopMax. Element 0 of the helper's result holds the end column and row, and
		// elements 1 and 2 hold the left and top distances used inside the end cell.
		Object[] lastColumnRow = ReportHelper.calculateLastColumnAndRowOfFloatElement(er, fe);
		long left = fe.getLeftDistance().toFU();
		long top = fe.getTopDistance().toFU();
		long lastLeft = ((UNIT) lastColumnRow[1]).toFU();
		long lastTop = ((UNIT) lastColumnRow[2]).toFU();
		Point start = ReportHelper.calculateStartColumnAndRowOfFloatElement(er, fe);
		int startCol = start.x;
		int startRow = start.y;
		int endCol = ((Point) lastColumnRow[0]).x;
		int endRow = ((Point) lastColumnRow[0]).y;
		int leftPix = FU.getInstance(left).toPixI(EXCEL_EXPORT_RESOLUTION);
		int topPix = FU.getInstance(top).toPixI(EXCEL_EXPORT_RESOLUTION);
		int lastLeftPix = FU.getInstance(lastLeft).toPixI(EXCEL_EXPORT_RESOLUTION);
		int lastTopPix = FU.getInstance(lastTop).toPixI(EXCEL_EXPORT_RESOLUTION);
		// 起始行列之前所有行列的总宽高
		int colStartPix = 0;
		int rowStartPix = 0;
		for (int c = startCol; c > 0; c--) {
			colStartPix = (int) (colStartPix + colList.get(c - 1).toPixD(EXCEL_EXPORT_RESOLUTION));
		}
		for (int r = startRow; r > 0; r--) {
			rowStartPix = (int) (rowStartPix + rowList.get(r - 1).toPixD(EXCEL_EXPORT_RESOLUTION));
		}
		// Offset of the element's left edge inside the start column; a position left of the column
		// start counts as zero. Example: columns 0 and 1 are 72 px wide and startCol is 2, so
		// colStartPix is 144, and a left of 180 px gives an offset of 36.
		int leftOffset = leftPix > colStartPix ? leftPix - colStartPix : 0;
		int topOffset = topPix > rowStartPix ? topPix - rowStartPix : 0;
		// Pixel sizes of the start and end cells; the subclass turns each into the largest anchor
		// offset that cell allows.
		double startColWidth = colList.get(startCol).toPixD(EXCEL_EXPORT_RESOLUTION);
		double startRowHeight = rowList.get(startRow).toPixD(EXCEL_EXPORT_RESOLUTION);
		double endColWidth = colList.get(endCol).toPixD(EXCEL_EXPORT_RESOLUTION);
		double endRowHeight = rowList.get(endRow).toPixD(EXCEL_EXPORT_RESOLUTION);
		int startLeftMax = getFloatLeftMax(startColWidth);
		int startTopMax = getFloatTopMax(startRowHeight);
		int endLeftMax = getFloatLeftMax(endColWidth);
		int endTopMax = getFloatTopMax(endRowHeight);
		// Offsets become fractions of the cell, scaled to the cell's maximum. Continuing the
		// example with a 72 px start column and a maximum of 1023, dx1 is 36 / 72 * 1023 = 511.
		int dx1 = (int) ((double) leftOffset / startColWidth * startLeftMax);
		int dy1 = (int) ((double) topOffset / startRowHeight * startTopMax);
		int dx2 = (int) ((double) lastLeftPix / endColWidth * endLeftMax);
		int dy2 = (int) ((double) lastTopPix / endRowHeight * endTopMax);
		// Clamp each offset so it never exceeds the maximum for its cell; an end offset past the
		// column's width is pulled back to the cell's edge.
		dx1 = dx1 < startLeftMax ? dx1 : startLeftMax;
		dy1 = dy1 < startTopMax ? dy1 : startTopMax;
		dx2 = dx2 < endLeftMax ? dx2 : endLeftMax;
		dy2 = dy2 < endTopMax ? dy2 : endTopMax;
		return new POIPictureLocation(dx1, dy1, dx2, dy2, (short) startCol, startRow, (short) endCol, endRow);
	}

	/**
	 * 导出单个结果报表
	 * @param report 结果报表
	 * @param workbook 结果工作簿
	 * @param wb 外层的微软Excel
	 * @param index 报表序号
	 */
	protected abstract void innerExportReports(final ResultECReport report, final ResultWorkBook workbook, final POIWorkbookAction wb, final List paperSettings, final List<String> columnRowList, final List<Report> controlContentElementList, final int index);

	/**
	 * 按单元格所占宽高将文本拆分成多行
	 */
	protected String checkValueVertical(int column, int columnSpan, int row, int rowSpan, Object value, Style style,
			DynamicUnitList columnWidthList, DynamicUnitList rowHeightList) {
		// The area covers columns column to column+columnSpan and rows row to row+rowSpan,
		// measured at the export resolution. value must be a String, since it is cast directly.
		int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(EXCEL_EXPORT_RESOLUTION);
		int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(EXCEL_EXPORT_RESOLUTION);
		List lineTextList = BaseUtils.getLineTextList((String) value, style,
				style.getFRFont().applyResolutionNP(EXCEL_EXPORT_RESOLUTION), width, height, EXCEL_EXPORT_RESOLUTION);
		// Lines are joined with a newline between them and none after the last, so a single line
		// comes back unchanged and an empty list yields an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lineTextList.size(); i++) {
			String separator = i == lineTextList.size() - 1 ? "" : "\n";
			sb.append(lineTextList.get(i)).append(separator);
		}
		return sb.toString();
	}

	protected boolean isShowAsImage(int type, CellGUIAttr cellGUIAttr) {
		// Either of the two type codes, or the cell's own show-as-image flag, makes the cell
		// render as a picture.
		return type == 2 || type == 3 || cellGUIAttr.isShowAsImage();
	}

	/**
	 * 去掉隐藏行列后，得到修正后的索引
	 * @return 包含开始索引和跨度的一个数组
	 */
	protected int[] dealWithHiddenCR(int index, int span, IntList hiddenCRList) {
		// Each hidden index below the range moves the start back by one, and each hidden index
		// inside the range shrinks the span; indices at or past the end change neither. Example:
		// index 5, span 3 and hidden {2, 6} give {4, 2}. A duplicate hidden index is counted
		// twice.
		int[] result = new int[2];
		result[0] = index;
		result[1] = span;
		for (int i = 0; i < hiddenCRList.size(); i++) {
			final int element = hiddenCRList.get(i);
			if (element >= index && element < index + span) {
				result[1]--;
			} else if (element < index) {
				result[0]--;
			}
		}
		return result;
	}

	/**
	 * 设置行列分页符，总数超过1000后不再添加
	 */
	protected void setColumnRowBreak(CellElement ce, POISheetAction current, int startCol, int startRow, int endCol, int endRow) {
		// The cap is checked only on entry, so one call made at exactly 1000 can still add up to
		// four breaks.
		if(totalBreak > 1000) return;
		CellPageAttr cpa = ce.getCellPageAttr();
		if (cpa != null) {
			//列之前
			if (cpa.isPageBeforeColumn() && startCol > 1) {
				totalBreak++;
				current.setColumnBreak((short) (startCol - 1));
			}
			//列之后
			if (cpa.isPageAfterColumn() && endCol < ExportConstants.MAX_COLS - 1) {
				totalBreak++;
				current.setColumnBreak((short) endCol);
			}
			//行之前
			if (cpa.isPageBeforeRow() && startRow > 1) {
				totalBreak++;
				current.setRowBreak(startRow - 1);
			}
			//行之后
			if (cpa.isPageAfterRow() && endRow < ExportConstants.MAX_ROWS - 1) {
				totalBreak++;
				current.setRowBreak(endRow);
			}
		}
	}

	protected String createHFString(List list, String dateStr, String timeStr, String pageStr, String npageStr) {
		// Builds the header/footer code string. Each text element adds a font-name-and-style code,
		// a size code and a space, then its content; elements of other kinds add nothing. Header
		// and footer callers pass different placeholder codes.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			HFElement hfe = (HFElement) list.get(i);
			if (hfe instanceof TextHFElement) {
				FRFont frFont = ((TextHFElement)hfe).getFRFont();
				String style = "";
				// Only the plain, bold, italic and bold-italic combinations get a style name; any
				// other style value leaves it empty.
				if (frFont.getStyle() == Font.PLAIN){
					style = "Plain";//HSSFHeader中字体样式
				} else if (frFont.getStyle() == Font.BOLD){
					style = "Bold";
				} else if (frFont.getStyle() == Font.ITALIC){
					style = "Italic";
				} else if (frFont.getStyle() == (Font.BOLD | Font.ITALIC)){
					style = "Bold Italic";
				}
				sb.append(HSSFHeader.font(frFont.getName(), style));
				sb.append(HSSFHeader.fontSize((short)frFont.getSize()));
				sb.append(' ');
				// Content is chosen by exact class, so an element whose class is not listed,
				// NewLineHFElement included, adds only the font prefix and the space.
				if (hfe.getClass().equals(TextHFElement.class)) {
					sb.append(((TextHFElement) hfe).getText());
				} else if (hfe.getClass().equals(DateHFElement.class)) {
					sb.append(dateStr);
				} else if (hfe.getClass().equals(TimeHFElement.class)) {
					sb.append(timeStr);
				} else if (hfe.getClass().equals(PageNumberHFElement.class)) {
					sb.append(pageStr);
				} else if (hfe.getClass().equals(NumberOfPageHFElement.class)) {
					sb.append(npageStr);
				} else if (hfe.getClass().equals(NewLineHFElement.class)) {

				}
			}
		}
		return sb.toString();
	}

	/**
	 * 处理求和公式
	 * @param content 原始公式
	 * @param obj ResultValueFormula对象
	 * @param f Formula对象
	 * @param isB4DSummary 是否是B4D的求和公式
	 * @return 处理过的公式
	 */
	protected String dealWithSumFormula(String content, Object obj,
			Formula f, boolean isB4DSummary) {
		String ret = "";
		String sumPart = ((ResultFormula) obj).getTransferContent();
		// The sum is collapsed to a range only when checkSumValid accepts it and it is not a B4D
		// summary. Otherwise the transferred content is used as is, and a bare "=" falls back to
		// the formula's own content. Example: content SUM(A1:A5) with transferred content A1,A2,A3
		// becomes A1:A3, taking the first and last comma-separated parts.
		if (isB4DSummary || !checkSumValid(content, sumPart)) {
			ret = sumPart;
			if(ComparatorUtils.equals(sumPart, "=")) ret = f.getContent();
		} else {
			String[] sps = sumPart.split(",");
			ret = sps[0] + ":" + sps[sps.length - 1];
		}
		return ret;
	}
	
	private boolean checkSumValid(String content, String sumPart) {
		try {
			// Accepts only a single-range sum. The content, run through perfectStart with "=",
			// stripped of spaces and upper-cased, must contain =SUM(. The raw content must contain
			// a colon and split into exactly three pieces on parentheses, colons and commas;
			// SUM(A1:A5) gives SUM, A1 and A5, with trailing empties dropped. The transferred part
			// must contain a comma. Any exception counts as invalid.
			String mee = StringUtils.perfectStart(content, "=").replaceAll(" ", "").toUpperCase();
			return  mee.indexOf("=SUM(") != -1 &&
					content.indexOf(":") != -1 &&
					content.split("[(:,)]").length == 3 &&
					sumPart.indexOf(",") != -1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 数字格式下，将纯数字的字符串转换成Double
	 */
	protected Object checkNumberFormat(Format format, Object obj) {
		try {
			// Only strings made of digits and dots become Doubles: 12.5 converts, while -3 or
			// 1,000 stay text. 1.2.3 matches but fails to parse, so the exception is swallowed and
			// the string comes back unchanged.
			if ((format instanceof NumberFormat) && obj instanceof String && Pattern.matches("[\\d.]+", (String) obj)) {
				obj = Double.valueOf((String) obj);
			}
		} catch (Exception e) {

		}
		return obj;

	}

	/**
	 * 为格式属性SIL设置属性. 将隐藏行列加入
	 */
	protected void setAttr4ECReportSIL(Calculator cal, IntList rowHiddenList, IntList colHiddenList, ElementCase ec) {
		// Registers the shared tool on the calculator under ExTool.TAG. Clearing hhMap drops
		// hidden-line lists cached while serving another report.
		cal.setAttribute(ExTool.TAG, ex_tool);
		ex_tool.rowHiddenList = rowHiddenList;
		ex_tool.colHiddenList = colHiddenList;
		ex_tool.report = (Report) ec;
		ex_tool.hhMap = null;
	}

	public void setPostilMap(Map[] columnRowPostileMaps) {
		this.columnRowPostileMaps = columnRowPostileMaps;
	}

	/**
	 * Reference rewriter handed to the calculator. ex shifts references within the current report
	 * using its hidden lists. exSIL shifts references to another named sheet using that sheet's
	 * own hidden lines, cached in hhMap by report index.
	 */
	protected class EXT implements ExTool {

		IntList rowHiddenList = null;
		IntList colHiddenList = null;
		Report report = null;
		Map hhMap = null;

		public void setCreateRelation(boolean b) {

		}

		public String exSIL(CalculatorProvider cp, String reportName, ColumnRowRange crr) {
			if (StringUtils.isBlank(reportName) || crr == null)
				return null;
			// Cross-sheet references are rewritten only when the current report is an
			// ExcelExporterReport that belongs to a book; every other case returns null.
			if (report == null || !(report instanceof ExcelExporterReport)) {
				return null;
			}
			FineBook wb = report.getBook();
			if (wb == null)
				return null;
			// 找到该工作簿中名称对应的report.
			Report tarReport = null;
			// Scans the book's reports for the first whose name equals reportName. A match that is
			// not an ECReport, or that exceeds the 2007 row or column limits, yields null, and so
			// does no match at all.
			for (int i = 0; i < wb.getReportCount(); i++) {
				if (ComparatorUtils.equals(reportName, wb.getReportName(i))) {
					tarReport = wb.getReport(i);
					if (tarReport == null || !(tarReport instanceof ECReport)) {
						return null;
					}
					ECReport eCReport = (ECReport) tarReport;
					if (eCReport.getRowCount() > ExportConstants.MAX_ROWS_2007
							|| eCReport.getColumnCount() > ExportConstants.MAX_COLS_2007)
						return null;
					// Hidden lines are computed once per target report index and stay cached until
					// setAttr4ECReportSIL clears the map.
					if (hhMap == null) {
						hhMap = new HashMap();
					}
					IntList[] hh = (IntList[]) hhMap.get(new Integer(i));
					if (hh == null) {
						IntList rhl = new IntList();
						// A row or column counts as hidden when its size is zero. Scanning from
						// the end stores indices in descending order; slot 0 holds rows and slot 1
						// columns.
						for (int j = ReportHelper.getRowHeightList(eCReport).size() - 1; j >= 0; j--) {
							if (eCReport.getRowHeight(j).equal_zero()) {
								rhl.add(j);
							}
						}
						IntList chl = new IntList();
						for (int j = ReportHelper.getColumnWidthList(eCReport).size() - 1; j >= 0; j--) {
							if (eCReport.getColumnWidth(j).equal_zero()) {
								chl.add(j);
							}
						}
						hh = new IntList[2];
						hh[0] = rhl;
						hh[1] = chl;
						hhMap.put(new Integer(i), hh);

					}
					// The result is the sheet name in single quotes, an exclamation mark, then the
					// text of the shifted cell.
					return "'" + reportName + "'!" + deleteFromHiddenList(crr, hh[0], hh[1]).toString();
				}
			}
			return null;
		}

		public List exBoxes(ColumnRowRange crr) {

			return null;
		}

		/**
		 * 根据隐藏行列修正坐标
		 */
		public ColumnRow deleteFromHiddenList(ColumnRowRange crr, IntList rowHiddenList, IntList colHiddenList) {
			// A null range gives null. Only a single cell is handled: a range with an end part
			// throws a RuntimeException.
			if (crr == null)
				return null;
			ColumnRowLiteral from = crr.getFrom();
			ColumnRowLiteral to = crr.getTo();
			ColumnRow start = from.getTargetColumnRow();
			ColumnRow end = to == null ? null : to.getTargetColumnRow();
			List rowRectangle = new ArrayList();

			if (to == null) {
				// 如果没有to, 就相当于只有一个单元格
				return getHiddenColumnRow(start.getColumn(), start.getRow(), rowHiddenList, colHiddenList);

			} else {
				throw new RuntimeException();
			}

		}
		
		private ColumnRow getHiddenColumnRow(int column, int row, IntList rowHiddenList, IntList colHiddenList){
			int c = column;
			int r = row;
			// Each hidden index strictly below the coordinate moves it back by one. Example:
			// column 4 with hidden columns {1, 3, 6} becomes 2, and a hidden index equal to the
			// coordinate itself is not counted.
			for (int i = 0; i < column; i++) {
				if (colHiddenList.contain(i)) {
					c--;
				}
			}
			for (int i = 0; i < row; i++) {
				if (rowHiddenList.contain(i)) {
					r--;
				}
			}
			return ColumnRow.valueOf(c, r);
		}

		/**
		 * 根据隐藏行列修正后的单元格坐标.
		 */
		public String ex(CalculatorProvider cp, ColumnRowRange crr) {
			// Uses the current report's hidden lists set by setAttr4ECReportSIL; a null range
			// yields an empty string.
			ColumnRow rst = deleteFromHiddenList(crr, rowHiddenList, colHiddenList);
			return rst == null ? "" : rst.toString();
		}

	}

	/**
	 * 处理公式
	 * 
	 * @param cell
	 */
	protected void dealWithFormula(POICellAction cell, String content) {
		//公式正确才加上先
		if(!checkInvalidFormula(content)){
			// When the FR parser cannot parse the content, the cell gets type 1 and the text "="
			// followed by the content, so the formula stays visible as text.
			cell.setCellType(1);
			cell.setCellValue( "=" + content);
			return;
		}
		
		try{
			// Otherwise the content is tried as a live formula with type 2. The cell is switched
			// to type 1, the formula set again and the mismatch logged when two things hold: the
			// formula read back differs from the content ignoring case, and the content does not
			// look like a sheet!cell reference such as Sheet!AB12.
			cell.setCellType(2);
			cell.setCellFormula(content);
			if (!content.equalsIgnoreCase(cell.getCellFormula()) && !content.matches(".+![\\w&&[\\D]]+\\d+.*")) {
				cell.setCellType(1);
				cell.setCellFormula(content);
				FRContext.getLogger().error(Inter.getLocText("NS_export_excelFormula") + content);
			} 
		}catch (Exception t){
			// If setting the formula throws, the error is logged. Content containing [!0 becomes
			// the number 0 with type 0. Anything else becomes the text "=" plus the content, as in
			// the unparsable case.
			FRContext.getLogger().error(Inter.getLocText("NS_export_excelFormula") + content);
			if (content.indexOf("[!0")!=-1){
				cell.setCellType(0);
				cell.setCellValue((double) 0);
			}else{
				cell.setCellType(1);
				cell.setCellValue("=" + content);
			}
		}
	}

    
	protected String getPassword(ResultWorkBook writeFB){   	
		// Null unless the book has export attributes with an Excel part.
		String pwd = null;
		ReportExportAttr exportAttr = writeFB.getReportExportAttr();
		if (exportAttr != null && exportAttr.getExcelExportAttr() != null) {
			pwd = exportAttr.getExcelExportAttr().getPassword();
		}
		return pwd;
	}
	
	//sheet名最多保留30个字符，名称重复时改名
	protected void setSheetName(POIWorkbookAction wb, String name) {
		// A null or empty name leaves the sheet's current name untouched.
		if (StringUtils.isEmpty(name)){
			return;
		}
		// Names are cut to 30 characters. On a clash the name is replaced, not suffixed, by
		// Sheet1, Sheet2 and so on until one is free. The last sheet is renamed, so this must run
		// right after that sheet is created.
		if (name.length() > 30) {
			name = name.substring(0, 30);
		}
		int count = 1;
		while (wb.getSheet(name) != null) {
			name = "Sheet" + count;
			count++;
		}
		wb.setSheetName(wb.getNumberOfSheets() - 1, name);
	}

	protected void dealWithPrintSetUp(POIPrintSetupAction ps, PaperSize paperSize, int orientation, ReportSettingsProvider writeAttr) {
		// Each listed paper size maps to its own short code; any size not listed falls back to the
		// same code as A4.
		if (paperSize.equals(PaperSize.PAPERSIZE_A4)) {
			ps.setPaperSize((short) 9);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
			ps.setPaperSize((short) 1);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
			ps.setPaperSize((short) 2);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
			ps.setPaperSize((short) 3);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
			ps.setPaperSize((short) 4);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
			ps.setPaperSize((short) 5);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A3)) {
			ps.setPaperSize((short) 8);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A5)) {
			ps.setPaperSize((short) 11);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A6)) {
			ps.setPaperSize((short) 70);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_B4)) {
			ps.setPaperSize((short) 12);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_B5_JIS)) {
			ps.setPaperSize((short) 13);
		} else if (paperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
			ps.setPaperSize((short) 18);
		} else {
			ps.setPaperSize((short) 9);
		}
		// Orientation 1 selects landscape and page order 1 selects left-to-right; header and
		// footer heights are passed in inches.
		ps.setLandscape(orientation == 1);
		ps.setLeftToRight(writeAttr.getPageOrder() == 1);
		ps.setHeaderMargin(writeAttr.getHeaderHeight().toINCHValue4Scale3());
		ps.setFooterMargin(writeAttr.getFooterHeight().toINCHValue4Scale3());
	}

	protected void dealWithAlignAndMargin(POISheetAction target, ReportSettingsProvider wa, Margin edge) {
		target.setVerticallyCenter(wa.isVerticalCenterOnPage());
		// Margin slot 2 takes the top, 0 the left, 3 the bottom and 1 the right, all in inches.
		target.setMargin((short) 2, edge.getTop().toINCHValue4Scale3());
		target.setMargin((short) 0, edge.getLeft().toINCHValue4Scale3());
		target.setMargin((short) 3, edge.getBottom().toINCHValue4Scale3());
		target.setMargin((short) 1, edge.getRight().toINCHValue4Scale3());
	}

	/**
	 * 将图片插入到Excel中
	 * @param valueObj 单元格的值
	 * @param clientAnchor 图片所属的clientAnchor
	 * @param patriarch 待插图片的载体
	 * @param cs 格式
	 * @param precalImg 待插入的图片
	 * @param fwb 外层的微软Excel
	 */
	protected void dealWithBufferImage(Object valueObj, POIClientAnchorAction clientAnchor, POIPatriarchAction patriarch, Style cs, int j, int i,
			BufferedImage precalImg, POIWorkbookAction fwb) {
		// Only cells with a value get a picture, and anchor type 2 is set first. An IOException
		// while encoding is logged and the picture is skipped.
		if(valueObj != null){
			clientAnchor.setAnchorType(2);
			try {
				patriarch.createPicture(clientAnchor, loadPicture(precalImg, fwb));
			} catch (IOException e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}
	}
	
	/**
	 * 简单的字体创建方法.
	 * @param wb 外层的微软Excel
	 * @param font 字体
	 * @param hssfCellStyle POI全新的单元格字体
	 * @param defaultFontName 默认字体名
	 */
	protected POIFontAction createSimpleFont(POIWorkbookAction wb, FontAdapter font, POIFontAction hssfCellStyle, String defaultFontName) {
        // Looks for a cached key equal to the font. Adapters compare their wrapped font, so a
        // match means an identical source font, and its workbook font is reused.
        Enumeration e = hssfFontHash.keys();
        Object obj;
        while (e.hasMoreElements()){
            obj = e.nextElement();
            if (font.equals(obj)){
            	hssfCellStyle.setFont(hssfFontHash.get(obj));
                break;
            }
        }
        // A new workbook font is created and cached under the raw font only when nothing matched
        // and the target holds no font yet. The attributes below are then written onto whichever
        // font is held, cached ones included.
        if(hssfCellStyle.getFont() == null){
        	hssfCellStyle.setFont(wb.createFont());
        	hssfFontHash.put(font.getPackee(),hssfCellStyle.getFont());
        }
        // Size is multiplied by 20, so 12 becomes 240. A name of unknown is replaced by
        // defaultFontName, bold writes 700 and anything else writes 400.
        hssfCellStyle.setFontHeight((short)(font.getSize() * 20));
        hssfCellStyle.setFontName(ComparatorUtils.equals(font.getName(), "unknown") ? defaultFontName : font.getName());
        if(font.isBold()){
        	hssfCellStyle.setBoldweight((short) 700);
        }else{
        	hssfCellStyle.setBoldweight((short) 400);
        }
        if(font.isItalic()){
        	hssfCellStyle.setItalic(true);
        }else{
        	hssfCellStyle.setItalic(false);
        }
        return hssfCellStyle;
	}

	/**
	 * iText复杂的字体创建方法.
	 */
	protected void createComplexFont4Itext(com.fr.third.com.lowagie.text.Font textFont, Map attrMap, POIFontAction hssfCellStyle) {
		// Only switches effects on: strike-through and underline are set when present but never
		// cleared here.
		if (textFont.isStrikethru()) {
			hssfCellStyle.setStrikeout(true);
		}
		if (textFont.isUnderlined()) {
			hssfCellStyle.setUnderline((byte) 1);
		}
		if (attrMap != null && attrMap.containsKey("SUBSUPSCRIPT")) {
			// A positive SUBSUPSCRIPT value gives offset 1; zero or negative gives 2.
			if (((Number) attrMap.get("SUBSUPSCRIPT")).floatValue() > 0) {
				hssfCellStyle.setTypeOffset((short) 1);
			} else {
				hssfCellStyle.setTypeOffset((short) 2);
			}
		}
	}

	/**
	 * FR字体的删除线、上下标、下划线设置
	 */
	protected void createComplexFont4FR(FRFont fr, POIFontAction hssfCellStyle) {
		if (fr.isStrikethrough()) {
			hssfCellStyle.setStrikeout(true);
		}
		if (fr.isSubscript()) {
			hssfCellStyle.setTypeOffset((short) 2);
		}
		// Superscript is checked after subscript, so a font flagged as both ends with offset 1.
		if (fr.isSuperscript()) {
			hssfCellStyle.setTypeOffset((short) 1);
		}
		int size = GraphHelper.getLineStyleSize(fr.getUnderline());
		// Underline line sizes 0, 1 and 2 map to the same byte; any other size leaves the
		// underline as it was.
		if (size == 0) {
			hssfCellStyle.setUnderline((byte) 0);
		} else if (size == 1) {
			hssfCellStyle.setUnderline((byte) 1);
		} else if (size == 2) {
			hssfCellStyle.setUnderline((byte) 2);
		}
	}

	/**
	 * 设置单元格格式
	 * @param fwb 外层的微软Excel
	 * @param hssfCellStyle POI全新的单元格格式
	 * @param cs 格式
	 */
	protected void executeCellStyle(POIWorkbookAction fwb, POICellStyleAction hssfCellStyle, Style cs) {
		Format timeFormat = cs.getFormat();
		if (timeFormat != null) {
			if (timeFormat instanceof DecimalFormat) {
				// Decimal patterns have the currency sign ¤ swapped for ￥ before the subclass
				// resolves the format code. Formats of other classes leave the data format
				// unchanged.
				hssfCellStyle.setDataFormat(getFormat(fwb, ((DecimalFormat)timeFormat).toPattern().replace('¤','￥')));
			} else if (timeFormat instanceof SimpleDateFormat) {
				hssfCellStyle.setDataFormat(getFormat(fwb, ((SimpleDateFormat)timeFormat).toPattern()));
			} else if (timeFormat instanceof TextFormat){
				hssfCellStyle.setDataFormat((short) 49);
			}
		}
		POIFontAction hssfFont = createFont(fwb, cs.getFRFont());
		// createFont is defined by the subclass; a null result keeps the style's current font.
		if (hssfFont != null){
			hssfCellStyle.setFont(hssfFont);
		}
		hssfCellStyle.setBorderTop(getMapBorder(cs.getBorderTop()));
		hssfCellStyle.setBorderLeft(getMapBorder(cs.getBorderLeft()));
		hssfCellStyle.setBorderBottom(getMapBorder(cs.getBorderBottom()));
		hssfCellStyle.setBorderRight(getMapBorder(cs.getBorderRight()));
		// Text wraps only when the style's text style is 0.
		hssfCellStyle.setWrapText(cs.getTextStyle() == 0);
		hssfCellStyle.setRotation(getRotation(cs));

		// Horizontal alignments 2, 0 and 4 map to 1, 2 and 3, and vertical 1, 0 and 3 map to 0, 1
		// and 2. Any other value, 6 included, leaves that alignment as the cell style already had
		// it.
		int hza = BaseUtils.getAlignment4Horizontal(cs);
		if(hza == 2){
			hssfCellStyle.setAlignment((short) 1);
		}else if(hza == 0){
			hssfCellStyle.setAlignment((short) 2);
		}else if(hza == 4){
			hssfCellStyle.setAlignment((short) 3);
		}
		if(cs.getVerticalAlignment() == 1){
			hssfCellStyle.setVerticalAlignment((short) 0);
		}else if(cs.getVerticalAlignment() == 0){
			hssfCellStyle.setVerticalAlignment((short) 1);
		}else if(cs.getVerticalAlignment() == 3){
			hssfCellStyle.setVerticalAlignment((short) 2);
		}else if(cs.getVerticalAlignment() == 6){
		}
	}




	/**
	 * 将边框线型映射成微软可识别的边框格式.
	 */
	protected short getMapBorder(int line) {
		// Line types 1 to 13 pass through unchanged; every other value, 0 and negatives included,
		// maps to 0.
		if (line == 1){
			return 1;
		}else if (line == 2){
			return 2;
		}else if (line == 3){
			return 3;
		}else if (line == 4){
			return 4;
		}else if (line == 5){
			return 5;
		}else if (line == 6) {
			return 6;
		}else if (line == 7) {
			return 7;
		}else if (line == 8){
			return 8;
		}else if (line == 9){
			return 9;
		}else if (line == 10){
			return 10;
		}else if (line == 11){
			return 11;
		}else if (line == 12){
			return 12;
		}else if (line == 13){
			return 13;
		} else {
			return 0;
		}
	}

	protected int loadPicture(BufferedImage image, POIWorkbookAction fwb) throws IOException {
		ByteArrayOutputStream bos = null;
		try {
			// Encodes the image as PNG in memory and adds it to the workbook, returning the index
			// from addPicture, which createPicture then uses.
			bos = new ByteArrayOutputStream();
			GeneralUtils.writeImage(image, "png" , bos);
			return fwb.addPicture(bos.toByteArray(), PICTURE_TYPE_PNG);
		} finally{
			if (bos != null) {
				bos.flush();
				bos.close();
			}
		}
	}

	protected void applyReportHFHeader(ReportHFProvider rhp, POIHeaderFooterAction pi) {
		// Header strings use the header placeholder codes for date, time, page and page count;
		// applyReportHFFooter does the same with the footer codes.
		pi.setLeft(createHFString(rhp.getLeftList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
		pi.setCenter(createHFString(rhp.getCenterList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
		pi.setRight(createHFString(rhp.getRightList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
	}

	protected void applyReportHFFooter(ReportHFProvider rhp, POIHeaderFooterAction pi) {
		pi.setLeft(createHFString(rhp.getLeftList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
		pi.setCenter(createHFString(rhp.getCenterList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
		pi.setRight(createHFString(rhp.getRightList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
	}

	protected boolean checkInvalidFormula(String content){
	       // Returns true only when the FR parser produces a non-null expression; any parse
	       // exception yields false. Callers treat true as a usable formula.
	       StringReader reader = new StringReader(content);
	       FRLexer lexer = new FRLexer(reader);
	       FRParser parser = new FRParser(lexer);
	       Expression expression = null;
	       try{
	           expression = parser.parse();
	       }catch(Exception e){
	    	   return false;
	       }
	       return expression != null;
	}
	
	/**
	 * Lets createSimpleFont read size, name, bold and italic from either font type. equals
	 * delegates to the wrapped font, so an adapter equals the raw font stored as a cache key.
	 */
	protected interface FontAdapter{
		public boolean equals(Object obj);
		public Object getPackee();
		public boolean isBold();
		public boolean isItalic();
		public float getSize();
		public String getName();
	}
	
	/**
	 * 文本字体(com.fr.third.com.lowagie.text.Font)包装类.
	 */
	protected static class TextFontAdapter implements FontAdapter{
		
		private com.fr.third.com.lowagie.text.Font font ;
		
		protected TextFontAdapter(com.fr.third.com.lowagie.text.Font font){
			this.font = font;
		}
		
		public boolean equals(Object obj){
			// Delegates to the wrapped font, so lookups in hssfFontHash compare against the stored
			// raw fonts.
			return font.equals(obj);
		}
		
		public Object getPackee(){
			return font;
		}
		
		public boolean isBold(){
			return font.isBold();
		}
		
		public boolean isItalic(){
			return font.isItalic();
		}
		
		public float getSize(){
			return font.getSize();
		}
		
		public String getName(){
			// The family name is used as the Excel font name.
			return font.getFamilyname();
		}
	}
	
	/**
	 * Java字体(java.awt.Font)包装类.
	 */
	protected static class JavaFontAdapter implements FontAdapter{
		
		private java.awt.Font font ;
		
		protected JavaFontAdapter(java.awt.Font font){
			this.font = font;
		}
		
		public boolean equals(Object obj){
			return font.equals(obj);
		}
		
		public Object getPackee(){
			return font;
		}
		
		public boolean isBold(){
			return font.isBold();
		}
		
		public boolean isItalic(){
			return font.isItalic();
		}
		
		public float getSize(){
			return font.getSize();
		}
		
		public String getName(){
			return font.getName();
		}
	}
	
	protected String replaceNewLineChar(String value){
		// Null and empty values return unchanged.
		if(value == null || value.length() <= 0){
			return value;
		}
		// The regex matches a literal backslash followed by n, so the two-character text \n
		// becomes a real line break; a\nb typed as text splits into two lines.
		return value.replaceAll("\\\\n", "\n");
	}
	
    /**
	 *  过滤掉HTML标签
	 */
    protected String splitAndFilterString(String template){
		// Null or blank input gives an empty string. Example: <b>Hi</b>&nbsp;(x) becomes Hi x.
		if(template == null || template.trim().equals(""))
			return "";
		// Tags are removed first. Any leftover angle brackets, slashes and parentheses are then
		// removed, and &nbsp; becomes a space.
		return template.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("</[a-zA-Z]+[1-9]?>","").replaceAll("[(/>)<]","").replaceAll("&nbsp;", " ");
	}
    
    protected Style adjustProperFontSize(Style style){
		FRFont frFont = style.getFRFont();
		int fontSize = frFont.getSize();
    	// Only wrapping text (text style 0) above 14 points is scaled by 0.95 and truncated, so 20
    	// becomes 19 and 15 becomes 14. A derived style is returned in every case.
    	if (fontSize > MAX_PROPER_FONT && style.getTextStyle() == 0){
    		frFont = frFont.applySize((int) ((double) fontSize * FONT_SCALE));
    	}
    	return style.deriveFRFont(frFont);
    }
	
    protected void setDefaultFont(POIWorkbookAction wb){
		// Adjusts the workbook's font at index 0: char set 1, 11 points and the localized typeface
		// name.
		POIFontAction hf = wb.getFontAt((short) 0);
		hf.setCharSet((byte) 1);
		hf.setFontHeightInPoints(DEFAULT_FONT);
		hf.setFontName(Inter.getLocText("Song_TypeFace"));
    }
    
	protected void exportBook(ResultWorkBook writeFB, POIWorkbookAction wb, List paperSettingList, List<String> columnRowPostileMaps,List<Report> controlContentElementList, boolean isBSheetCO2Sheet) throws Exception {
		final int reportCount = writeFB.getReportCount();
		// The first pass unwraps each PackedReport chain to the innermost report while keeping
		// index c. set(c, r) assumes the list was empty on entry, so the report just added sits at
		// c.
		for(int c=0;c<reportCount;c++){
			Report r = writeFB.getReport(c); 
			controlContentElementList.add(r);
			while(r instanceof PackedReport){
				r = ((PackedReport)r).getPackee();
				controlContentElementList.set(c, r);
			}
		}
		// Exports run only after every report is unwrapped, so each innerExportReports call sees
		// the complete list.
		for(int c=0;c<reportCount;c++){
			Object o = controlContentElementList.get(c);
			processResultEC(o, writeFB, wb, paperSettingList, columnRowPostileMaps, controlContentElementList, c);
		}
	}
	
	private void processResultEC(Object obj, ResultWorkBook writeFB, POIWorkbookAction wb, List paperSettingList, List<String> columnRowPostileMaps,List<Report> controlContentElementList, int c){
		// Reports that are not ResultECReport are skipped; the index c passed on still matches the
		// report's position in the book.
		if(!(obj instanceof ResultECReport)){
			return;
		}
		if (obj instanceof WriteECReport) {
			// Write-mode reports are first converted by processWidgetAsImageInWB, and the result
			// replaces the report.
			obj = ((WriteECReport) obj).processWidgetAsImageInWB((WriteECReport) obj);
		}
		ResultECReport r = (ResultECReport) obj;
		if(! r.cellIterator().hasNext()){//非单元格元素，仅为浮动元素的时候，将浮动元素复制到一个新的PageRWorkSheet进行导出。
			PageRWorkSheet p = new PageRWorkSheet();
			Iterator it = r.floatIterator();
			while(it.hasNext()){
				p.addFloatElement((FloatElement)it.next());
			}
			// A blank cell at 0,0 is added so the copy has at least one cell element.
			p.addCellElement(new DefaultPageCellElement(0, 0, ""));
			r = p;
		}
		innerExportReports(r, writeFB, wb, paperSettingList, columnRowPostileMaps, controlContentElementList, c);
	}
}
