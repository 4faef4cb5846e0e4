/*
 * Renders one sheet of an ECReport as HTML into a PrintWriter. writeECPane picks a paged or
 * whole-report case, may shift the container to center it, and emits a paging script. It then
 * either lets the HTMLWriter fill in frozen-cell content, or builds a background div holding the
 * clipped cell table and absolutely positioned float elements. writeContent finally runs the
 * doElse hook and miscellaneous, then writes the body div. Subclasses supply the frozen cell, the
 * cell writer and the final decoration, and may override the protected steps.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * <p/>
 * 模板的HTML输出器。
 */
public abstract class ECPaneWriter {
    private int defaultSpacing = 2;
    /**
     * Added to both width and height in setBackgroundTagSize; at 0 the background div matches the
     * size computed from the report case.
     */
    private int sizeOffset = 0;
    
    /**
     * 获取模板冻结单元格
     * 
     * @param report 报表
     * @return frozenColumnRow 冻结单元格
     */
    protected abstract ColumnRow getFrozenColumnRow(Report report);

    /**
     * 创建一个HTML输出器。
     * 
     * @param repo   Repository
     * @param sheetIndex sheet编号
     * @param report   要输出的模板。 @return 输出器。
     */
    protected abstract CellHtmlWriter createCellWriter(Repository  repo, int sheetIndex, Report report);

    /**
     * 装饰背景Tag，可以是加固定页眉页脚， 也可以是在和单元格元素重叠的浮动元素外加上超链标签
     * 
     * @param backgroundTag 背景tag
     */
    protected abstract void decorateBackgroundTag(Tag backgroundTag);

    /**
     * 最后需要做的事情
     * 
     * @param bodyTag 容器
     * @param repo Repository
     */
    protected abstract void miscellaneous(Tag bodyTag, Repository  repo);
    
   	/**
   	 * Output order matters: the paging script is printed straight to the writer first, while the
   	 * body div is only assembled here and printed last by writeContent.
   	 */
   	public void writeECPane(final HttpServletRequest req,
   			final PrintWriter printWriter,final ECReport report,final int sheetIndex, 
   			String pageOperation, int currentPageIdx, final Repository  repo, boolean set2Center ) {
   		
   		// The calculator carries the report as an attribute and is only handed on to the doElse
   		// hook.
   		Calculator calculator = Calculator.createCalculator();
		calculator.setAttribute(Report.class, report);
	 	Tag bodyTag = new Tag("div");
		bodyTag.cls("sheet-container");
		HTMLWriter hw = getHtmlWriterInstance(printWriter);
		//按页输出
		AbstractWebReportCase wCase = null;
		int totalPageNumber = 0;
		// A pageOperation of "v" builds a page case at currentPageIdx and takes its page count;
		// any other value renders the whole report and leaves totalPageNumber at 0.
		if(ComparatorUtils.equals("v", pageOperation)){
			wCase = new WebWriteByPageReportCase(report, repo, currentPageIdx);
			totalPageNumber = ((WebWriteByPageReportCase)wCase).getTotalPage();
		}else{
			wCase = new WebElementReportCase(report, repo);
		}
		
		//决定居中的方式
		if (	!set2Center	) {
			// When set2Center is false the div is centered with a left margin from the
			// browserWidth parameter: a report 800 wide in a browser 1000 wide gives margin-left
			// 100px. No margin is set if the report is as wide or wider, or if browserWidth is
			// absent and so 0.
			int repWidth =  Math.max(wCase.getColWidth(), 1);
			int reqWidth =  WebUtils.getHTTPRequestIntParameter(req, "browserWidth", 0);
			if(repWidth < reqWidth) {
				int reqLeft = (reqWidth - repWidth) / 2;
		    	bodyTag.css("margin-left", reqLeft + "px");
			} 
		}
		
		ColumnRow frozenColumnRow = getFrozenColumnRow(report);
		
		CellHtmlWriter chw = createCellWriter(repo, sheetIndex, report);
		writeWebPage(printWriter, sheetIndex, currentPageIdx, totalPageNumber);
		//如果存在冻结单元格，先跳出去……
		if( frozenColumnRow != null ) {
			//HTML内容
			hw.writeFrozenContent(bodyTag, wCase, frozenColumnRow, sheetIndex, chw, repo);
		} else {
			buildContent(printWriter, req, report, sheetIndex, repo, bodyTag, hw, wCase, chw);
		}
		
		// Runs in both branches, so the hooks and the final write happen whatever content was
		// built.
		writeContent(printWriter, report, sheetIndex, currentPageIdx, repo,
				calculator, bodyTag, totalPageNumber, chw);
	}

	protected void writeContent(final PrintWriter printWriter,
			final ECReport report, final int sheetIndex, int currentPageIdx,
			final Repository  repo, Calculator calculator, Tag bodyTag,
			int totalPageNumber, CellHtmlWriter chw) {
		doElse(chw, calculator);
		miscellaneous(bodyTag, repo);
		bodyTag.writeHtml(printWriter);
	}

	protected void buildContent(final PrintWriter printWriter,
			final HttpServletRequest req, final ECReport report,
			final int sheetIndex, final Repository  repo, Tag bodyTag,
			HTMLWriter hw, AbstractWebReportCase wCase, CellHtmlWriter chw) {
		// The size comes from the case's column widths and row heights, floored at 1px so an empty
		// report still gets a nonzero background.
		int width =  Math.max(wCase.getColWidth(), 1);
		int height = Math.max(wCase.getRowHeight(), 1);
		//BACKGROUND TAG
		Tag backgroundTag = new Tag("div");
		// A background is painted only if the report settings define one, sized to the table
		// dimension computed above.
		if (ReportUtils.getReportSettings(report).getBackground() != null ) {
			BaseHTMLWriterUtils.writeBackground(backgroundTag, ReportUtils.getReportSettings(report).getBackground(), new Dimension(width, height), false, repo);
		} 
		
		bodyTag.sub(backgroundTag);
		
		// The table goes in before the float elements, so in the output the floats follow it
		// inside the background div.
		backgroundTag.sub(generateTableTag(req, sheetIndex, repo, hw, wCase, chw));
		
		//表格之后还需要加浮动元素
		dealWithFloatItems(report, repo, width, height, backgroundTag);
		
		setBackgroundTagSize(backgroundTag, width, height);
	}

	/**
	 * Clips rows only when both startRow and endRow are given; otherwise every column and row is
	 * output. The height is end - start + 1 because endRow is inclusive: rows 20 to 39 give a
	 * height of 20.
	 */
	protected Tag generateTableTag(final HttpServletRequest req,
			final int sheetIndex, final Repository  repo, HTMLWriter hw,
			AbstractWebReportCase wCase, CellHtmlWriter chw) {
		//浏览器刷新时要求只输出浏览器可视行
		int start = WebUtils.getHTTPRequestIntParameter(req, "startRow", -1);
		int end = WebUtils.getHTTPRequestIntParameter(req, "endRow", -1);
		if(start != -1 && end != -1) {
			// With __cutpage__ equal to "v", both bounds are shifted by the value
			// wCase.getRowByIdx returns for 0. For example, startRow 120 and endRow 139 with a
			// result of 100 become 20 and 39.
			if(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "__cutpage__"), "v")){
				int rowIdx = wCase.getRowByIdx(0);
				start -= rowIdx;
				end -= rowIdx;
			}
			return hw.clipReport2Html(wCase, new Rectangle(0, start, wCase.getColumnCount(), end - start + 1), sheetIndex, chw, repo);
		}else{
			return hw.clipReport2Html(wCase, new Rectangle(0, 0, wCase.getColumnCount(), wCase.getRowCount()), sheetIndex, chw, repo);
		}
	}
	
	/**
	 * 初始化js，翻页用
	 * @param printWriter
	 * @param sheetIndex
	 * @param currentPageIdx
	 * @param totalPageNumber 
	 */
	protected void writeWebPage(final PrintWriter printWriter, final int sheetIndex, int currentPageIdx, int totalPageNumber) {
		// An index past the total resets to 1; in whole-report mode the total is 0, so any
		// positive index becomes 1.
		if(currentPageIdx > totalPageNumber){
			currentPageIdx = 1;
		}
		StringBuffer buffer = new StringBuffer();
		// The script stores the current and total page both on the global page object and on this
		// sheet's entry in lgps, through a temporary FR._p that is deleted at the end.
		buffer.append("FR._p=_g();")
				.append("FR._p.currentPageIndex=")
				.append(currentPageIdx)
				.append(";")
				.append("FR._p.reportTotalPage=")
				.append(totalPageNumber)
				.append(";")
				.append("FR._p.lgps[")
				.append(sheetIndex)
				.append("].currentPageIndex=")
				.append(currentPageIdx)
				.append(";")
				.append("FR._p.lgps[")
				.append(sheetIndex)
				.append("].reportTotalPage=")
				.append(totalPageNumber).append(";")
				.append("delete FR._p;");
		Tag htmlText = new Tag("script").sub(new TextHtml(buffer.toString()));
		htmlText.writeHtml(printWriter);
	}
	
    /**
     * 处理浮动元素
     * 
     * @param report 报表对象
     * @param repo Repository
     * @param width 元素长乘
     * @param height 元素宽度
     * @param backgroundTag 浮动元素所在元素
     */
    public static void dealWithFloatItems(final ECReport report,
                                          final Repository  repo,
                                          int width,
                                          int height,
                                          final Tag backgroundTag) {
        // Each float element becomes an absolutely positioned div inside backgroundTag; one that
        // carries hyperlinks is wrapped in a clickable span.
        for (Iterator iterator = report.floatIterator(); iterator.hasNext(); ) {
            final FloatElement fe = (FloatElement) iterator.next();
            Tag regionTag = null;

            final NameJavaScriptGroup group = fe.getNameHyperlinkGroup();
            if (group != null && group.size() > 0) {//包含超链
                regionTag = new Tag("span");
                String arr = "{}";
                // If the link content cannot be written, the error is logged and "{}" is passed to
                // FR.doHyperlink instead.
                try {
                    arr = BaseUtils.writeJSLinkContent(group, repo);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                regionTag.attr("onclick", "FR.doHyperlink(event ||window.event," + arr + ")");
                regionTag.css("cursor", "pointer");
            }

            // Positions and sizes are converted to pixels at the repository resolution, and the
            // width and height each get one extra pixel.
            final int left = fe.getLeftDistance().toPixI(repo.getResolution());
            final int top = fe.getTopDistance().toPixI(repo.getResolution());

            int w = fe.getWidth().toPixI(repo.getResolution()) + 1;
            int h = fe.getHeight().toPixI(repo.getResolution()) + 1;
            width = Math.max(width, left + w);
            height = Math.max(height, top + h);

            Tag content = new Tag("div");

            // Without hyperlinks the content div itself is appended; with them the span is
            // appended and holds the div.
            if (regionTag == null) {
                regionTag = content;
            } else {
                regionTag.sub(content);
            }

			backgroundTag.sub(regionTag);

            content.css("overflow", "hidden");
            content.css("position", "absolute");
            content.css("left", left + "px");
            content.css("top", top + "px");
            content.css("width", w + "px");
            content.css("height", h + "px");

            // Linked floats get z-index 20 so they stack above elements with a lower z-index and
            // stay clickable.
            if (group != null && group.size() > 0) {
                content.css("z-index", "20");
            }

            content.sub(fe.toTag(repo));
        }
    }

    /**
     * Empty by default; writeContent calls it before miscellaneous, with the cell writer and the
     * calculator holding the report.
     */
    protected void doElse(CellHtmlWriter chw, Calculator c) {
    }
    
    protected void setBackgroundTagSize(Tag tag, int width, int height) {
        tag.css("width", (width +  sizeOffset) + "px").css("height", (height + sizeOffset) + "px");
    }
    
    /**
     * Ignores the writer and returns the shared HTMLWriter; subclasses can override this to supply
     * another one.
     */
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer){
        return HTMLWriter.getInstance();
    }

    /** 输出四条边框div，类名和id以pre为前缀 */
    public static void __write_boder__(Tag baseTag, Repository  repo, String pre){
		// The four divs are appended in the order top, left, bottom, right. Each gets class and id
		// pre plus the side, so pre "fD" gives "fDtop", and each holds a hidden 1x1 empty image.
		Tag top = new Tag("div");
		Tag left = new Tag("div");
		Tag bottom = new Tag("div");
		Tag right = new Tag("div");
		
		baseTag.sub(top);
		baseTag.sub(left);
		baseTag.sub(bottom);
		baseTag.sub(right);
		
		top.cls(pre + "top");
		left.cls(pre + "left");
		bottom.cls(pre + "bottom");
		right.cls(pre + "right");
		
		top.attr("id", pre + "top");
		left.attr("id", pre + "left");
		bottom.attr("id", pre + "bottom");
		right.attr("id", pre + "right");
		
		top.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo).css("display", "none"));
		left.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo).css("display", "none"));
		bottom.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo).css("display", "none"));
		right.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo).css("display", "none"));

    }
 
    /** 输出编辑器容器及其边框 */
    public static void __write_editor__with_EditComp(Tag baseTag, Repository  repository){
		// Emits one border set, then two divs, then a second border set. Only the first of the two
		// divs is styled: hidden, absolutely positioned, at z-index 4.
		__write_boder__(baseTag, repository, "fD");
		
		Tag bducksWrap = new Tag("div");
		Tag bducks = new Tag("div");
		baseTag.sub(bducksWrap);
		baseTag.sub(bducks);
		
		bducksWrap.cls("x-editor").css("position", "absolute").css("display", "none")
            .css("z-index", "4").css("padding-left", "0px");		

		__write_boder__(baseTag, repository, "gl");
    }
}
