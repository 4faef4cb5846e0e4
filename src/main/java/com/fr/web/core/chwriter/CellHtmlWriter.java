package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.DataUtils;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.DependProvider;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class CellHtmlWriter {

	protected Repository repo;
	protected Tag resTag;
	protected int cellWidth;
	protected int cellHeight;
	protected CellGUIAttr cellGUIAttr;
	/**
	 * When true, showUseHeavy always answers true, forcing the nested wrapper layout whatever the
	 * adjust mode is.
	 */
	protected boolean heavy = false;
	private boolean isQuickModel = false;
	protected int reportIndex = 0;
	/**
	 * Forms the last part of the id attribute written for each cell.
	 */
	protected int tableID = 0;
	protected ReportSettingsProvider reportSettings;
	/**
	 * Group 1 keeps the tag start up to the whitespace, slash or quote before "on". The rest of
	 * the match is one event attribute with a double-quoted, single-quoted or bare value.
	 * Replacing with "$1" deletes it, e.g. <img src=x onerror='a()'> becomes <img src=x >.
	 */
	private static final Pattern EVENT_ATTR_PATTERN = Pattern.compile("(<[^>]*?[\\s/\"'])on[a-z]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]*)", Pattern.CASE_INSENSITIVE);

	public CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
		this.repo = repo;
		this.reportIndex = reportIndex;
		this.reportSettings = reportSettings;
	}

	/**
	 * 获取cell覆盖的所有坐标.
	 * @param e 当前cell
	 */
	public static ColumnRow[] retriveCellElementPositions(CellElement e) {
		// A cell spanning at most one row and one column covers only its own position.
		if (e.getColumnSpan() <= 1 && e.getRowSpan() <= 1) {
			return new ColumnRow[] { ColumnRow.valueOf(e.getColumn(), e.getRow()) };
		}

		// 合并单元格按行列逐个列出, 不去重
		int row, column, rowspan, columnspan;
		row = e.getRow();
		column = e.getColumn();
		rowspan = e.getRowSpan();
		columnspan = e.getColumnSpan();

		// Positions are listed row by row, e.g. column 2, row 5 with a 2x2 span gives (2,5),
		// (3,5), (2,6), (3,6).
		List colRows = new ArrayList<ColumnRow>();
		for (int currentRow = row; currentRow < row + rowspan; currentRow++) {
			for (int currentCol = column; currentCol < column + columnspan; currentCol++) {
				colRows.add(ColumnRow.valueOf(currentCol, currentRow));
			}
		}

		return (ColumnRow[]) colRows.toArray(new ColumnRow[colRows.size()]);
	}

	@SuppressWarnings("unchecked")
	public Tag cell2Tag(HtmlWriteCellBox cellbox, WebReportCase web,
			Rectangle spanRect, Rectangle cellRangeForTable, Calculator calculator) throws JSONException {
		CellElement cellElement = cellbox.getCell();

		// Must run first, since it creates the resTag that every later step writes into.
		initCellTagAndFillColumnRowSpan(spanRect);
		// Only the width of the cell's first column is checked, so a spanning cell is hidden only
		// when that column has zero width.
		hideCellWhenNeed(web.getColumnPixWidth(cellElement.getColumn()));
		// The size has to be known before the background and content steps, because both size
		// their output from cellWidth and cellHeight.
		calculateCellWidthAndHeight(web, cellRangeForTable);
		makeSureCellGUIAtrrNotEmpty(cellElement);
		// The returned tag is the hyperlink span when one is created, otherwise resTag. Content is
		// drawn into it.
		Tag contentTag = dealWithHyperlinkGroup(cellElement, resTag);

		// write column row information.
		ColumnRow col = createAndMarkColumnRow(cellbox);


		// tooltip.
		calculateTooltip(calculator, web);

		// Also stores the value under "$$$", so it must come before shouldDrawContent and the
		// widget step, which receive the calculator.
		Object obj = calculateRawValue(cellElement, calculator);

		// draw the background of the cell.
		if (shouldDrawBackground(cellbox)) {
			List list = new ArrayList();
			ReportHTMLWriterUtils.style2Css4Background(new StyleWithSize(cellElement
							.getStyle(), cellWidth, cellHeight), resTag,
					cellGUIAttr, repo, obj, list);
		}

		if (shouldDrawContent(obj, cellElement, calculator, contentTag)) {
			dealBeforeDrawContent(cellbox);
			drawContent(cellbox, obj, contentTag);
		}

		dealWidgetWhenNotEmpty(cellElement, col, obj, calculator);

		processOtherAttributes(cellbox);
		anyElse(cellbox);

		// Removes the value so that the next cell's formulas cannot see this cell's "$$$".
		calculator.remove("$$$");
		return resTag;
	}

	public int getReportIndex() {
		return reportIndex;
	}

	private int getMode() {
		if (cellGUIAttr == null || cellGUIAttr.getAdjustMode() == 3) {
			return reportSettings.getShrinkToFitMode();
		} else {
			return cellGUIAttr.getAdjustMode();
		}
	}

	/**
	 * 初始化td
	 * @param spanRect 合并范围
	 */
	private void initCellTagAndFillColumnRowSpan(Rectangle spanRect) {
		// A fresh td is created for each cell and replaces the previous one.
		resTag = new Tag("td");

		// Spans of 1 or less are left out, so no colSpan or rowSpan attribute is written for a
		// single cell.
		if (spanRect.width > 1) {
			resTag.attr("colSpan", spanRect.width + "");
		}

		if (spanRect.height > 1) {
			resTag.attr("rowSpan", spanRect.height + "");
		}
	}

	/**
	 * 当cell的宽度为0时，隐藏掉 跟hidden行列一个处理
	 * @param pixWidth 列宽
	 */
	private void hideCellWhenNeed(int pixWidth) {
		if (pixWidth == 0) {
			resTag.css("display", "none");
		}
	}

	private void calculateCellWidthAndHeight(WebReportCase web, Rectangle cellRangeForTable) {
		cellHeight = 0;
		// Adds the pixel sizes across the range, e.g. y=3 and height 2 with rows of 20 and 25 px
		// give cellHeight 45.
		for (int y = cellRangeForTable.y,count = 0, size = cellRangeForTable.height; count < size; y++, count++) {
			cellHeight += web.getRowPixHeight(y);
		}

		cellWidth = 0;
		for (int c = cellRangeForTable.x,count = 0, size = cellRangeForTable.width; count < size; c++,count++) {
			cellWidth += web.getColumnPixWidth(c);
		}
		
		// The width attribute is written only when the browser asks for td widths inside tables.
		if(repo.getBrowser().isUseTDWidthInTable()) {
			resTag.attr("width", cellWidth + "");
		}
	}

	private void makeSureCellGUIAtrrNotEmpty(CellElement cellElement) {
		// 非null值
		cellGUIAttr = cellElement.getCellGUIAttr();
		if (cellGUIAttr == null) {
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
	}

	private ColumnRow createAndMarkColumnRow(HtmlWriteCellBox cellbox) {
		// A null position skips both id writers, so the td gets no id attribute.
		ColumnRow col = getColumnRowOfBox(cellbox);
		if (col != null) {
			// 打标记.
			writeLocationID(col);
			columnRowPosition(col);
		}
		return col;
	}

	/**
	 * 计算cell显示内容值.并且计算该次显示的结果保存在Calculator里面
	 * 
	 * @param ce
	 * @param calculator
	 * @return
	 */
	public Object calculateRawValue(CellElement ce, Calculator calculator) {
		// Order: raw value, then the formula hook and the formula's result, then LOB resolution,
		// then the post-unwrap hook, and last the calculator entry.
		Object obj = getRawValue(ce);
		if (obj instanceof Formula) {
			processFormula(ce, (Formula)obj);
			obj = dealWithValue4Formula((Formula) obj);
		}

		obj = unwrapLobs(ce, obj);
		processUnwrappedRawValue(ce, obj);

		// 计算好了之后这次计算的结果放上去.
		calculator.set("$$$", obj);
		return obj;
	}

	private void calculateTooltip(Calculator calculator,WebReportCase web) {
		String tooltip = cellGUIAttr.getTooltipText();
		// A null tooltip writes no title attribute.
		if(tooltip != null){
			resTag.attr("title",tooltip);
		}
	}

	public boolean showUseHeavy(CellElement cellElement) {
		// Adjust mode 3, or no GUI attribute, defers to the report's shrink-to-fit mode. Only
		// modes 1 and 2 avoid the heavy layout, unless heavy is set. E.g. cell mode 3 with report
		// mode 1 and heavy false gives false.
		int mode = cellElement.getCellGUIAttr() == null ||  cellElement.getCellGUIAttr().getAdjustMode() == 3 ? reportSettings.getShrinkToFitMode() :  cellElement.getCellGUIAttr().getAdjustMode();
		return (mode != 1 && mode != 2) || isHeavy();
	}

	/**
	 * 对渲染前的cell Box的一些处理
	 * @param box the HtmlWriteCellBox
	 */
	protected void dealBeforeDrawContent(HtmlWriteCellBox box) {
		// do nothing
	}

	protected void drawContent(HtmlWriteCellBox cellbox, Object obj, Tag td) {
		// 下面通过Cell转化好的Result结果.
		CellElement cellElement = cellbox.getCell();
		Style style = cellElement.getStyle();
		// 显示的值.
		Object displayValue = getDisplayValue(cellElement, obj);
		// Unwrapped again because getDisplayValue can return a new LOB-backed value.
		displayValue = unwrapLobs(cellElement, displayValue);

		// 计算出标签的高度.
		int height = Math.max(getHeightOfValueWrapper(cellbox), 0) - 1;
		// In heavy layout this returns the inner td, so text goes there instead of the given tag.
		td = getValueWrapper(td, style, cellElement, height);
		if(displayValue instanceof Formula) {
			processFormula(cellElement, (Formula)displayValue);
			displayValue = dealWithValue4Formula((Formula)displayValue);
		}
		
		// Rotated text goes through the same painted path as vertical text. A null value that
		// meets no vertical condition writes nothing.
		if (shouldBeDisplayAsVerticalText(style, displayValue)) {
		    displayVerticalText(style, displayValue, td, height);
		} else if(displayValue != null){
		    if(style.getRotation() != 0) {
		        displayVerticalText(style, displayValue, td, height);
		    } else {
		        displayNormalText(cellElement, displayValue, td, height);
		    }
		}
	}

	protected boolean shouldBeDisplayAsVerticalText(Style style, Object displayValue){
		
		// An underline line size above 1 is drawn by the painted path rather than as text.
		int lineStyle = GraphHelper.getLineStyleSize(style.getFRFont().getUnderline());

		// displayValue是图片的, 图片作为背景绘制
		return style.getVerticalText() == 1
				// 聚拢(纵向) 竖排
				|| style.getTextStyle() == 3 || style.getTextStyle() == 2
				// 填充不要用table
				|| BaseUtils.getAlignment4Horizontal(style) == 6
				|| displayValue instanceof Painter
				|| displayValue instanceof Image
				|| displayValue instanceof Attachment
				// 要求显示图片或下载
				|| cellGUIAttr.isShowAsImage() || cellGUIAttr.isShowAsDownload()
				|| lineStyle > 1;
	}


	/**
	 * 采用单元格背景绘制.
	 * @param style 样式
	 * @param displayValue  显示值
	 * @param div div
	 * @param height 高度
	 */
	protected void displayVerticalText(Style style, Object displayValue, Tag div, int height) {
		// HTML strings are rendered to an image sized to the whole cell, not to the given height.
		if (displayValue instanceof String && cellGUIAttr.isShowAsHTML()) {
			displayValue = PaintUtils.createHTMLContentBufferedImage((String)displayValue, new Rectangle(cellWidth, cellHeight),0,0);
		}
		// Returns false in this class, so the print variant is used only by subclasses that
		// override it.
		if (painterAsImage()) {
			ReportHTMLWriterUtils.value2PaintableTag4Print(displayValue, new StyleWithSize(style,
					cellWidth, height), div, repo);
		} else {
			ReportHTMLWriterUtils.value2PaintableTag(displayValue, new StyleWithSize(style, cellWidth, height),
			        div, repo);
		}

		style.derivePadding(0, 0);
	}


	/**
	 * 用span显示文本
	 * 
	 * @param cellElement
	 * @param displayValue
	 * @param div
	 * @param height
	 */
	protected void displayNormalText(CellElement cellElement, Object displayValue,
			Tag div, int height) {

		// Null content, from blank text or a non-editor widget, leaves the tag empty.
		Html content = getHtmlValue(cellElement, displayValue, div, height);
		if (content != null) {
			div.sub(content);
		}
	}

	/**
	 * 渲染文本的html内容
	 * @param cellElement 单元格
	 * @param displayValue 显示值
	 * @param div div
	 * @param height 高度
	 * @return 返回文本的html内容
	 */
	private Html getHtmlValue(CellElement cellElement, Object displayValue,
			Tag div, int height) {
		Style style = cellElement.getStyle();

		String content = null;
		Widget widget = getWidgetOfCell(cellElement);
		if (cellGUIAttr.isShowAsHTML()) {
			div.attr("showAsHtml", "true");

			// Cells whose widget is not an editor get no text here, and content stays null.
			if (widget == null || widget.isEditor()) {
				displayValue = Utils.objectToString(displayValue);
				// 去掉"<script..></script>"及其内容, 使其不执行
				content = Pattern.compile("<script[^>]*>[\\d\\D]*?</script>", 2).matcher((String)displayValue).replaceAll("");
				// 去掉标签中的事件属性(on...=), 使其不执行
				String stripped;
				// Each match starts at '<', so one pass removes at most one event attribute per
				// tag. The loop repeats until nothing changes, e.g. <a onclick=x onmouseover=y>
				// becomes <a  onmouseover=y>, then <a  >, then stays the same.
				while (!(stripped = EVENT_ATTR_PATTERN.matcher(content).replaceAll("$1")).equals(content)) {
					content = stripped;
				}

			}
		} else {
			if (widget == null || widget.isEditor()) {
				// Plain values are formatted with the cell format. The style is adjusted to the
				// text size, and the text is HTML-encoded before output.
				displayValue = Style.valueToText(displayValue, cellElement.getStyle().getFormat());
				// 文本就可以计算宽度问题.
				style = Style.modCellStyleString(cellWidth, height, (String) displayValue,
						style, repo.getResolution());
				content = CodeUtils.htmlEncode((String) displayValue);
			}
		}

		Html content_html = null;
		// Superscript is applied only when subscript is off, since the subscript check comes
		// first.
		if (StringUtils.isNotBlank(content)) {
			content_html = new TextHtml(content);
			if (style.getFRFont().isSubscript()) {
				content_html = new Tag("sub").sub(content_html);
			} else if (style.getFRFont().isSuperscript()) {
				content_html = new Tag("sup").sub(content_html);
			}
		}
		return content_html;
	}


	private void dealWidgetWhenNotEmpty(CellElement cellElement, ColumnRow col,
			Object obj, Calculator calculator) {
		Widget widget = getWidgetOfCell(cellElement);
		if (widget != null) {
			processWidget(cellElement, widget,obj,col,calculator);
		}
	}

	/***
	 * 打印绘制图片
	 * 打印绘制文字
	 * @return
	 */
	protected boolean painterAsImage() {
		return false;
	}

	/**
	 * 将该Cell的位置方便后续的使用.
	 * @param col the ColumnRow
	 */
	protected void columnRowPosition(ColumnRow col) {
		// The id reads as the ColumnRow text, then reportIndex, then tableID, e.g. reportIndex 0
		// and tableID 2 end in "-0-2".
		resTag.attr("id", col+"-"+reportIndex+"-"+tableID);
	}

	/**
	 * 将该Cell的位置方便后续的使用.
	 * @param col the ColumnRow
	 */
	protected void writeLocationID(ColumnRow col) {
		// Writes the same id as columnRowPosition. Both are called in turn, so a subclass that
		// overrides either one decides the final id.
		resTag.attr("id", col + "-"+reportIndex+"-"+tableID);

	}

	/**
	 * 获取该cellbox所对应的Column Row的位置.
	 * @param cellbox the HtmlWriteCellBox
	 * @return 返回该Cell的位置
	 */
	protected abstract ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellbox);

	/**
	 * 该Cell是否可视
	 *
	 * @param cellbox the cellBox
	 * @return 是否可视
	 */
	protected abstract boolean isVisible(HtmlWriteCellBox cellbox);

	/**
	 * 该Cell是否需要绘制背景.
	 *
	 * @param cellbox the cellBox
	 * @return 是否绘制背景.
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox cellbox) {
		// By default the background is drawn exactly when the cell is visible.
		return isVisible(cellbox);
	}

	/**
	 * 该Cell能否在通用的框架中绘制.
	 * @param obj 值.
	 * @param cellElement cell
	 * @param calculator  calculator.
	 * @param td 标签
	 * @return 能都
	 */
	protected abstract boolean shouldDrawContent(Object obj, CellElement cellElement, Calculator calculator, Tag td);

	/**
	 * 得到该cell内容的高度
	 *
	 * @param cellbox the html write cellbox.
	 * @return 该内容的高度.
	 */
	public int getHeightOfValueWrapper(HtmlWriteCellBox cellbox) {
		// By default the wrapper spans the full summed cell height.
		return cellHeight;
	}

	/**
	 * 计算出该cell的值.
	 * @param tag cell使用的div.
	 * @param style style属性
	 * @param cellElement cell.
	 * @param height 高度.
	 * @return
	 *
	 */
	private Tag getValueWrapper(Tag tag,Style style,CellElement cellElement,int height) {
		Tag newtag = tag;
		// The heavy structure is td > div.fx (fixed height) > table > tbody > tr > td[hv]. The
		// inner td is returned as the content target.
		if (showUseHeavy(cellElement)) {
			Tag div = new Tag("div").cls("fx").css("height", height + "px");
			if (!skipValueWrapper(cellElement)) {
				tag.sub(div);
			}
			
			// padding配置的hack, 左右padding之和为2时不计
			double paddingHack = PT.pt2pix(style.getPaddingLeft() + style.getPaddingRight() == 2 ? 0 : style.getPaddingRight(), repo.getResolution());
			double realWidth = cellWidth - (paddingHack + (style.getBorderLeftWidth() + style.getBorderRightWidth())/2 + 2.0);
			newtag = new Tag("td").attr("hv", "true").css("height", height+"px").css("width", realWidth+"px");
			// Padding classes and padding-left/right CSS are stripped, since the width calculation
			// already accounts for padding.
			newtag.attr("class", style.getContentClsCss(cellElement.getValue()).replaceAll("pl", "").replaceAll("pr", ""));
			Map css = style.getContentStyleCssMap();
			css.remove("padding-left");
			css.remove("padding-right");
			newtag.css(css);
			div.sub(new Tag("table").css("width", realWidth+"px")
				.sub(new Tag("tbody").sub(new Tag("tr").sub(newtag))));
		}

		return newtag;
	}

	/**
	 * 是否不需要用div来包裹cell的值
	 * 一般情况下不需要进行值得嵌套
	 * 但是也会有,如:多选下拉combobox不需要将值嵌套div,因为这种带width的会出现不确定情况
	 *
	 * @param cellElement cellelement
	 * @return 不需要则返回true
	 */
	public boolean skipValueWrapper(CellElement cellElement) {
		return false;
	}


	/**
	 * 通常是取得cell的value值.
	 *
	 * @param cellElement cell element
	 * @return 返回该内容
	 */
	protected Object getRawValue(CellElement cellElement) {
		return cellElement.getValue();
	}


    protected void processFormula(CellElement cellElement, Formula value) {
        
    }


	protected void processUnwrappedRawValue(CellElement cellElement, Object obj) {
		
	}

	/**
	 * 有的值并想这样就需要处理下.
	 * @param cellElement cell
	 * @param displayValue 显示值
	 * @return 计算后显示的值.
	 */
	protected Object getDisplayValue(CellElement cellElement,Object displayValue) {
		return displayValue;
	}

	/**
	 * 获取该cell的widget控件.
	 * @param cellElement cell
	 * @return widget
	 */
	protected abstract Widget getWidgetOfCell(CellElement cellElement);

	/**
	 * 处理widget的时候需要如何处理呢.
	 * @param cellElement cell
	 * @param widget 控件
	 * @param value 值
	 * @param location 坐标
	 * @param calculator
	 */
	protected void processWidget(CellElement cellElement,Widget widget, Object value,
			ColumnRow location,Calculator calculator) {
		// do nothing.
	}

	/**
	 * 处理其余需要处理的属性
	 * @param cellbox the HtmlWriteCellBox
	 */
	protected void processOtherAttributes(HtmlWriteCellBox cellbox) {
		// do nothing
	}

	/**
	 * 不知道还要做什么就放到any else中去处理.
	 * @param box the HtmlWriteCellBox
	 */
	protected void anyElse(HtmlWriteCellBox box) {
		// do nothing
	}

	/**
	 * 处理hyperlink.
	 * @param cellElement  cell
	 * @param resTag 渲染成的Tag标签.
	 * @return 处理后的Tag.
	 */
	protected Tag dealWithHyperlinkGroup(CellElement cellElement, Tag resTag) throws JSONException{
		NameJavaScriptGroup nj = cellElement.getNameHyperlinkGroup();
		// With no hyperlinks, the td is returned unchanged and no click handler or link class is
		// added.
		if (nj == null || nj.size() <= 0) {
			// 没有超链接直接返回
			return resTag;
		}
		Tag span = resTag;
		Style style = cellElement.getStyle();
		// 无背景或纯色背景时, 超链接放到<span>标签上
		if((style.getBackground() == null || style.getBackground() instanceof ColorBackground)){
			span = new Tag("span");
			resTag.sub(span);
		}
		span.css("cursor", "pointer");
		span.attr("onclick", "FR.doHyperlink(event||window.event, "
                + BaseUtils.writeJSLinkContent(nj, repo) + ", true)");
		resTag.cls("celink");
		span.cls("linkspan");
		return span;
	}

	/**
	 * 得出某一个Div已经是空白.
	 * @param div 该div
	 */
	public void dealWithEmptyHeight(Tag div) {
		div.css("display", "none");
	}

    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object value, ColumnRow col, CellElement cellElement, int index, String op, Calculator c) throws JSONException {
		// Only non-Timestamp Date values are reformatted with DATEFORMAT1. Other non-blank values
		// pass through unchanged, and blank values become their string form. If formatting throws,
		// the original string is kept and the error is logged.
		if(widget instanceof DateEditor && value != null  && !(value instanceof Timestamp)){
			String originValue = value.toString();
			if(StringUtils.isNotBlank(originValue)){
				try {
					if(value instanceof Date){
						value = DateUtils.DATEFORMAT1.format((Date)value);
					}
				}catch(Throwable error){
					value = originValue;
					FRContext.getLogger().error(error.getMessage());
				}
			}else{
				value = originValue;
			}
		}
    	//widget所属cellElement的location
    	JSONObject op4checkout = new JSONObject().put("reportIndex", index)
				.put("column", col.getColumn())
				.put("row", col.getRow());
		JSONObject res = widget.createJSONConfig(repo, c);
		res.put("value", widget.value2Config(value, repo.getCalculator()));
		res.put("widgetUrl", repo.checkoutObject(op4checkout, op));
		res.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		res.put("location", ColumnRow.valueOf(col.getColumn(), col.getRow()));
		res.put("reportIndex", index);
		//独立控件, 分离一个依赖逻辑输出
		if(widget instanceof DependProvider) {
			Map dependMap = ((DependProvider)widget).getDependenceMap();
			if(dependMap != null) {
				res.put("dependenceMap", dependMap);
			}
		}

		// 文件控件的值为附件或图片时做标记
		if(widget instanceof  MultiFileEditor && (value instanceof FArray || value instanceof Attachment ||  value instanceof Image)){
			res.put("attachment", true);
		}

		res.put("fontSize", cellElement.getStyle().getFRFont().getSize());
		
		return res;
    }

	protected String widget2Config(Widget widget, Object value, ColumnRow col, CellElement cellElement, int index, String op, Calculator c) throws JSONException {
		JSONObject res = widget2ConfigWithJSONStyle(widget, value, col, cellElement, index, op, c);
		return res.toString();
	}


	/**
	 * 检查当前cell的值是有公式,如果有,将返回的值,用formula的结果代替之.
	 * @param formula 公式
	 * @return 返回的值
	 */
	protected Object dealWithValue4Formula(Formula formula) {

        return formula.getResult();
	}

	/**
	 * 使得cell内容为LOB的转化成可用的Object,类似于Attachment的值,转化为ImageId-Attachment
	 * @param cellElement cell
	 * @param obj 原来的值
	 * @return 查询到的值.
	 */
	protected Object unwrapLobs(CellElement cellElement, Object obj){
		// Resolves the value according to the show-as-image, show-as-download and file-name
		// settings. It uses cellGUIAttr, so it must run after makeSureCellGUIAtrrNotEmpty.
		Object value = DataUtils.resolveOtherValue(obj, cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(),cellGUIAttr.getFileName(), true);

		// 遇到附件值则将其id记录到session中
		if(value instanceof Attachment) {
			// The attachment ID is recorded in the session info.
			String imageId = ((Attachment) value).getID();
			RepositoryHelper.getSessionIDInfor(repo).addImageID(imageId);
		}
		return value;
	}


	/**
	 * 适用于重量级模式.
	 * @param b 是否适用
	 */
	public void setHeavy(boolean b) {
		heavy = b;
	}

	public boolean isHeavy() {
		return heavy;
	}

	public void setTableID(int i) {
		tableID = i;
	}

	public int getTableID(){
		return tableID;
	}

	public Tag getTitleTag(PolyBlockAttr pBlockAttr){
		// The base writer gives no title tag for poly blocks.
		return null;
	}

	public void setQuickModel(boolean b) {
		isQuickModel = b;
	}

	public boolean isQuickModel() {
		return isQuickModel;
	}

	public void setTablePosition(Tag tbody){
		//do nothing
	}

	/**
	 * @return 是否可以隐藏后面的行
	 */
	public boolean mayHideTailRows() {
		// By default no trailing rows are hidden.
		return false;
	}
}
