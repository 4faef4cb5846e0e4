/*
 * Renders one report page into an HTML Tag tree. toTag converts the page margins to pixels at the
 * repository's resolution, may paint the header and footer into background images, and builds the
 * background and content divs. It then hands each clipped page this object as its HtmlWriteContent
 * callback. writeContent places an absolutely positioned block per clip, fills it with the
 * HTMLWriter grid (frozen or plain) and appends float elements as absolute divs. In frozen mode,
 * floats that cross the frozen panes are split into image pieces across the frozen tags. resTag,
 * frozenColumnRow and showHeaderAndFooter are set by a constructor or setter and read during
 * convert.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.page.ClippedPageProvider;
import com.fr.page.HtmlWriteContent;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.core.Converter;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public class HTMLConverter implements Converter, HtmlWriteContent {
	// 页面
	protected ReportPageProvider reportPage;
	// 上级容器tag
	protected Tag resTag;

	/**
	 * Supplies the resolution used for every FU-to-pixel conversion and the browser checks, and is
	 * passed on to every writer called here.
	 */
	protected Repository repo;
	/**
	 * When ColumnRow.validate accepts it, clips use the frozen layout and the header and footer
	 * are not written.
	 */
	protected ColumnRow frozenColumnRow;
	private CellHtmlWriter cellHtmlWriter;
	private boolean showHeaderAndFooter;
	
	/**
	 * 构造函数
	 * @param reportPage
	 * @param cellHtmlWriter
	 * @param repo
	 */
	public HTMLConverter(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo) {
		// This constructor leaves resTag unset, so setParentTag must be called before convert,
		// because writeBackground attaches its divs to resTag.
		super();
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellHtmlWriter;
		this.repo = repo;
	}

	/**
	 * 构造函数
	 * @param reportPage
	 * @param cellHtmlWriter
	 * @param repo
	 * @param parentTag
	 * @param frozenColumnRow
	 * @param showHeaderAndFooter
	 */
	public HTMLConverter(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo, Tag parentTag, ColumnRow frozenColumnRow, boolean showHeaderAndFooter) {
		super();
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellHtmlWriter;
		this.repo = repo;
		this.resTag = parentTag;
		this.frozenColumnRow = frozenColumnRow;
		this.showHeaderAndFooter = showHeaderAndFooter;
	}
	
	/**
	 * 冻结的列号和行号
	 * @param columnRow
	 */
	public void setFrozenColumnRow(ColumnRow columnRow) {
		this.frozenColumnRow = columnRow;
	}
	
	/**
	 * 设置上级容器Tag 
	 * @param parentTag
	 */
	public void setParentTag(Tag parentTag) {
		this.resTag = parentTag;
	}

	/**
	 * 设置是否显示页眉页脚
	 * @param showHeaderAndFooter
	 */
	public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
		this.showHeaderAndFooter = showHeaderAndFooter;
	}

	/**
	 * Entry point from Converter; all the work happens in toTag.
	 */
	public void convert() {
		toTag();
	}
	
	private void toTag() {
		ReportSettingsProvider reportSettings = reportPage.getReportSettings();
		int resolution = repo.getResolution();
		int webPageWidth = reportPage.getWebPageWidth();
		int webPageHeight = reportPage.getWebPageHeight();

		int top = reportPage.getMarginTop().toPixI(resolution);
		int left = reportPage.getMarginLeft().toPixI(resolution);
		int bottom = reportPage.getMarginBottom().toPixI(resolution);
		int right = reportPage.getMarginRight().toPixI(resolution);
		
		// The body starts below the header only when headers are shown; for example, a 20 px top
		// margin and a 30 px header give 50.
		int contentTop = top + (showHeaderAndFooter ? reportSettings.getHeaderHeight().toPixI(resolution) : 0);

		//写页眉
		if(showHeaderAndFooter && !ColumnRow.validate(frozenColumnRow)) {
			writeHeaderToHtml(reportSettings, top, left, right, webPageWidth);
		}
		
		double xwidth = webPageWidth - left - right;
		// Both band heights are subtracted here; for example, page height 1100, top and bottom
		// margins 40 each and bands of 30 each give 1100-40-40-30-30 = 960.
		double xheight = webPageHeight - top - bottom - reportSettings.getHeaderHeight().toPixD(resolution) - reportSettings.getFooterHeight().toPixD(resolution);
		Rectangle2D.Double contentBound = new Rectangle2D.Double(left, contentTop, xwidth, xheight);

		//写页面主体
		writeReportPageContent(resTag, contentBound);
		
		//写页脚
		if(showHeaderAndFooter && !ColumnRow.validate(frozenColumnRow)) {
			writeFooterToHtml(reportSettings, left, bottom, right, webPageWidth, webPageHeight);
		}
	}

	/**
	 * Places the header band at the top margin, spanning the page width minus the side margins,
	 * and skips it when there is no header or the band has no area.
	 */
	private void writeHeaderToHtml(ReportSettingsProvider reportSettings, int top, int left, int right, int webPageWidth) {
		ReportHFProvider header = reportPage.getHeader();
		if(header != null) {
			Rectangle2D.Double headerBound = new Rectangle2D.Double(left, top, webPageWidth - left - right,  reportSettings.getHeaderHeight().toPixD(repo.getResolution()));
			if(headerBound.getWidth() > 0 && headerBound.getHeight() > 0) {
				// toTag calls this only when the layout is not frozen, so the isFrozen argument is
				// false and left and top get written.
				writeReportHF(resTag, "HF-header", ColumnRow.validate(frozenColumnRow), header, headerBound, reportPage, repo);
			}
		}
	}


	private void writeFooterToHtml(ReportSettingsProvider reportSettings, int left, int bottom, int right, int webPageWidth, int webPageHeight) {
		ReportHFProvider footer = reportPage.getFooter();
		if(footer != null) {
			// The band sits above the bottom margin; for example, height 1100, bottom 40 and
			// footer 30 put its top at 1030.
			Rectangle2D.Double footerBound = new Rectangle2D.Double(
					left, webPageHeight - bottom - reportSettings.getFooterHeight().toPixD(repo.getResolution()),
					webPageWidth - left - right,  reportSettings.getFooterHeight().toPixD(repo.getResolution()));
			if(footerBound.getWidth() > 0 && footerBound.getHeight() > 0) {
				writeReportHF(resTag, "HF-footer", ColumnRow.validate(frozenColumnRow), footer, footerBound, reportPage, repo);
			}
		}
	}

	/**
	 * 写页眉页脚.
	 *
	 * @param resTag 上级容器
	 * @param className class
	 * @param isFrozen 是否冻结
	 * @param hf 页眉或页脚
	 * @param contentBound 位置bound
	 * @param reportPage 页面
	 * @param repo
	 */
	private void writeReportHF(Tag resTag, String className, boolean isFrozen, ReportHFProvider hf, Rectangle2D contentBound, ReportPageProvider reportPage, Repository repo){
		// The header or footer is rasterized rather than emitted as HTML: it is painted on a white
		// ARGB image the size of the band, which becomes the div's background.
		Tag tag = new Tag("div").cls(className);
		resTag.sub(tag);
		tag.css("overflow", "hidden");
		tag.css("position", "absolute");
		// In the frozen layout no left or top is set, so the div keeps its default placement
		// inside the absolute box.
		if (!isFrozen) {
			tag.css("left", (int)contentBound.getX() + "px");
			tag.css("top", (int)contentBound.getY() + "px");
		}
		tag.css("width", (int)contentBound.getWidth() + "px");
		tag.css("height", (int)contentBound.getHeight() + "px");

		BufferedImage image = CoreGraphHelper.createBufferedImage((int)contentBound.getWidth(), (int)contentBound.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, contentBound.getWidth(), contentBound.getHeight());
		g.setPaint(Color.white);
		GraphHelper.fill(g, bounds);
		// The page number, total pages and first page are passed so the header or footer can
		// render page fields.
		hf.paint(g, bounds,
				(int)bounds.getWidth(), reportPage.getCurrentPageNumber(),
				reportPage.getTotalPages(), reportPage.getFirstPage(),
				false, repo.getResolution());
		image.flush();
		g.dispose();
		ReportHTMLWriterUtils.writeTagBackground(tag, image, repo);
	}

	/**
	 * Each clipped page writes into the tag returned by writeBackground, receiving this converter
	 * as the callback target.
	 */
	private void writeReportPageContent(Tag resTag, Rectangle2D contentBound){
		Tag tag = writeBackground(resTag, contentBound);
		ClippedPageProvider[] pages = reportPage.getPages();
		for(int i = 0 ; i < pages.length; i ++){
			pages[i].writeHTML(this, tag, contentBound, repo);
		}	
	}
	
	/**
	 * Builds the page background and content divs, and returns the tag that clipped pages should
	 * be written into; which tag that is depends on the browser.
	 */
	private Tag writeBackground(Tag resTag, Rectangle2D contentBound) {
		int tableWidth = reportPage.getContentWidth();
		int tableHeight = reportPage.getContentHeight();

		//页面宽度
		double webPageWidth = reportPage.getWebPageWidth();
		//页面高度
		double webPageHeight = reportPage.getWebPageHeight();

		//静态布局默认无水平偏移
		double horizontalMargin = 0;
		//静态布局无垂直偏移
		double verticalMargin = 0;

		ReportSettingsProvider reportSettings = reportPage.getReportSettings();
		PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
		// Centering offsets and margin subtraction apply only when a paper setting exists;
		// otherwise the full web page size is used with no offset.
		if (paperSetting != null) {

			if (reportSettings.isHorizontalCenterOnPage()){
				// Half the spare width; for example, a 700 px content area with a 600 px table
				// gives 50. A wider table gives a negative offset.
				horizontalMargin = (contentBound.getWidth() - tableWidth) / 2;
			}

			if (reportSettings.isVerticalCenterOnPage()){
				verticalMargin = (contentBound.getHeight() - tableHeight) / 2 ;
			}

			//默认导出网页的DPI是96
			int resolution = 96;

			//页眉页脚边距 + 页眉页脚高度
			Margin margin = paperSetting.getMargin();
			// Margins and band heights are converted at a fixed 96 DPI here, not at the
			// repository's resolution.
			double sumOfVerticalMargin = 0;
			sumOfVerticalMargin += margin.getTop().add(margin.getBottom()).add(reportSettings.getHeaderHeight()).add(reportSettings.getFooterHeight()).toPixD(resolution);
			webPageWidth -= margin.getLeft().add(margin.getRight()).toPixI(resolution);
			webPageHeight -= sumOfVerticalMargin;
		}

		// The width and height are doubles, so the CSS values carry a decimal part, such as
		// "624.0px".
		Tag pageBackground = new Tag("div").cls("report-background").css("position", "absolute").css("width", webPageWidth + "px").css("height", webPageHeight + "px");
		// For resizable output on browsers without box-model support, the background is pushed
		// behind the content.
		if(this.repo.getBrowser().shouldWriteResizableFeature() && !this.repo.getBrowser().supportBoxModel()){
			//背景置于底层
			pageBackground.css("z-index", "-1");
		}
		Tag pageContent = new Tag("div").cls("fr-page-content")
				.css("position", "absolute").css("width", webPageWidth + "px").css("height", webPageHeight + "px")
				.css("left", horizontalMargin + contentBound.getX() + "px").css("top", verticalMargin + contentBound.getY() + "px");

		pageContent.attr("id", "fr-page-content");

		// On low IE versions, the background is nested at 0,0 inside the content div, which is
		// returned. On other browsers, pageContent is never attached, and the background div
		// itself is placed at the content offset and returned.
		if (((Browser) repo.getBrowser()).isLowIEVersion()){
            pageBackground.css("z-index", "-1");
			pageBackground.css("left", "0px").css("top", "0px");
			resTag.sub(pageContent);
			pageContent.sub(pageBackground);
		} else {
			resTag.sub(pageBackground);
			pageBackground.css("left", horizontalMargin + contentBound.getX() + "px").css("top", verticalMargin + contentBound.getY() + "px");
		}

		// The background image is sized to the reduced page dimensions computed above.
		if (reportSettings.getBackground() != null) {
			BaseHTMLWriterUtils.writeBackground(pageBackground, reportSettings.getBackground(), new Dimension((int) webPageWidth, (int) webPageHeight), false, repo);
		}

		if (((Browser) repo.getBrowser()).isLowIEVersion()){
			return pageContent;
		}

		return pageBackground;
	}

	/**
	 * 写入chart的html内容
	 * @param resTag
	 * @param baseChartPainter
	 * @param clip
	 * @param dim
	 */
	public void writeChartContent(Tag resTag, BaseChartPainter baseChartPainter, ClippedPageProvider clip, Dimension dim) {
		// The chart is painted at dim size into the only cell of an x-chart-table inside the
		// clip's block.
		Tag tag = prepareWriteContent(resTag, clip, repo);

		Tag tdTag = new Tag("td");
		PaintUtils.paintTag(baseChartPainter, repo, dim.width, dim.height, null, tdTag);
		tag.sub(new Tag("table").cls("x-chart-table").sub(new Tag("tr").sub(tdTag)));
	}

	/**
	 * 写入clip的html内容
	 * @param resTag 上级容器
	 * @param clip 被写入snapshot
	 * @param repo
	 */
	public void writeContent(Tag resTag, ClippedPageProvider clip, Repository repo) {
		// ColumnRow.validate on the frozen cell selects the frozen or the plain writer path.
		Tag tag = prepareWriteContent(resTag, clip, repo);

		HTMLWriter html_writer = createHTMLWriterCase();
		boolean isFrozenWhenSupport = ColumnRow.validate(frozenColumnRow);
		if (isFrozenWhenSupport) {
			writeFrozenWhenSupport(html_writer, tag, clip);
		} else {
			writeContentWhenNotFrozen(html_writer, tag, clip);
		}
	}

	/**
	 * The frozen writer returns an array whose entry 0 is the frozen content tag and entry 1 is
	 * the scrolling centre tag, which receives floats beyond the frozen panes.
	 */
	private void writeFrozenWhenSupport(HTMLWriter html_writer, Tag tag, ClippedPageProvider clip) {
		tag.cls("frozen-page");

		Tag[] frozenTags = html_writer.writeFrozenContentWithCenterCornerNW(tag, new WebPageReportCase(clip), frozenColumnRow, 0, cellHtmlWriter, repo);
		Tag frozenContentTag = frozenTags[0];
		Tag frozenFloatCenterTag = frozenTags[1];

		Iterator<FloatElement> floatIter = clip.floatIterator();
		while(floatIter.hasNext()) {
			FloatElement floatElement = (FloatElement)floatIter.next();

			int left_inCell = 0;
			int top_inCell = 0;
			// Offsets are clamped to at least 1 px.
			int left = Math.max(floatElement.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), 1);
			int top = Math.max(floatElement.getTopDistance_inClippedPage().toPixI(repo.getResolution()), 1);
			int colNum = frozenColumnRow.getColumn();
			int rowNum = frozenColumnRow.getRow();
			int x_left_size = 0;
			int x_top_size = 0;
			// Sums the widths of the frozen columns; for example, a frozen column index of 2 with
			// widths 80 and 60 gives 140.
			for (int idx = 0; idx < colNum; idx++) {
				x_left_size += clip.getColumnWidthDynamicPixList().get(idx);
			}
			for (int idx = 0; idx < rowNum; idx++) {
				x_top_size += clip.getRowHeightDynamicPixList().get(idx);
			}

			// A positive value means the element's right edge passes the frozen columns; for
			// example, left 100, width 90 and frozen width 140 give 50, while rleft is 100-140 =
			// -40 because the element starts inside the frozen area.
			int rx_left_size = left + floatElement.getWidth().toPixI(repo.getResolution()) - x_left_size;
			int rx_top_size = top + floatElement.getHeight().toPixI(repo.getResolution()) - x_top_size;
			int rleft = left - x_left_size;
			int rtop = top - x_top_size;
			
			if(floatElement.getValue() instanceof BaseChartPainter){
				// Charts are never split: a chart goes to the page tag when it ends inside the
				// frozen area on either axis, and to the centre tag otherwise.
				Tag chartTag = (rx_left_size <= 0 || rx_top_size <= 0) ? tag : frozenFloatCenterTag;
				writeFloatElementTag(floatElement, chartTag, left, top, repo.getResolution());
			}else{
				int width = floatElement.getWidth().toPixI(repo.getResolution());
				int height = floatElement.getHeight().toPixI(repo.getResolution());
				// Non-chart floats are rasterized (style background, then content, then border) so
				// that the image can be cut along the frozen lines.
				BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
				Graphics2D g = image.createGraphics();
				g.setPaint(Color.white);
				Style.paintBackground(g, floatElement.getStyle(), width, height);
				PaintUtils.paintFloatElement(g, floatElement, width - 1, height - 1, repo.getResolution());
				Style.paintBorder(g, floatElement.getStyle(), width, height);
				image.flush();
				g.dispose();
				// Only elements that extend past both frozen edges are handed to
				// writeFloatElement; all others are written whole into the page tag.
				if (rx_left_size > 0 && rx_top_size > 0) {
					writeFloatElement(floatElement, rleft, rtop, image, tag, left, top, frozenContentTag, frozenFloatCenterTag, x_top_size, x_left_size);
				} else {
					writeFloatElementTag(floatElement, tag, left, top, repo.getResolution());
				}
			}
		}
	}

	/**
	 * Cuts the rendered image along the frozen edges. Here y is the frozen height and x the frozen
	 * width. For example, with rleft -40, rtop -10 and a 90x50 element, the pieces are a 90x10 top
	 * strip, a 40x40 left piece and a 50x40 remainder.
	 */
	private void writeFloatElement(FloatElement element, int rleft, int rtop, BufferedImage image, Tag tag, int left, int top, Tag frozenContentTag, Tag frozenFloatCenterTag, int y, int x) {
		int fwidth = element.getWidth().toPixI(repo.getResolution());
		int fheight = element.getHeight().toPixI(repo.getResolution());
		// nleft and ntop hold the element's original width and height in FU, for pieces that span
		// the full width or height.
		FU nleft = element.getWidth();
		FU ntop = element.getHeight();
		if (rleft < 0 && rtop < 0) {
			BufferedImage subimage = image.getSubimage(0, 0, fwidth, -rtop);
			BufferedImage subimage2 = image.getSubimage(0, -rtop, -rleft, fheight + rtop);
			BufferedImage subimage3 = image.getSubimage(-rleft, -rtop, fwidth + rleft, fheight + rtop);
			writeFloatEl(element, subimage, nleft, FU.valueOfPix(-rtop,repo.getResolution()), tag, left, top, repo.getResolution());
			writeFloatEl(element, subimage2, FU.valueOfPix(-rleft,repo.getResolution()), FU.valueOfPix(fheight + rtop,repo.getResolution()), frozenContentTag, left, 0, repo.getResolution());
			writeFloatEl(element, subimage3, FU.valueOfPix(fwidth + rleft,repo.getResolution()), FU.valueOfPix(fheight + rtop,repo.getResolution()), frozenFloatCenterTag, 0, 0, repo.getResolution());
		} else if(rleft < 0 && rtop >= 0) {		
			BufferedImage subimage = image.getSubimage(0, 0, -rleft, fheight);
			BufferedImage subimage2 = image.getSubimage(-rleft, 0, fwidth + rleft, fheight);
			writeFloatEl(element, subimage, FU.valueOfPix(-rleft,repo.getResolution()), ntop, tag, left, top, repo.getResolution());
			writeFloatEl(element, subimage2, FU.valueOfPix(fwidth + rleft,repo.getResolution()), ntop, frozenFloatCenterTag, 0, top - y, repo.getResolution());
		} else if(rleft >= 0 && rtop < 0) {
			BufferedImage subimage3 = image.getSubimage(0, 0, fwidth, -rtop);
			BufferedImage subimage4 = image.getSubimage(0, -rtop, fwidth, fheight + rtop);
			writeFloatEl(element, subimage3, nleft, FU.valueOfPix(-rtop,repo.getResolution()), tag, left, top, repo.getResolution());
			writeFloatEl(element, subimage4, nleft, FU.valueOfPix(fheight + rtop,repo.getResolution()), frozenFloatCenterTag, left - x, 0, repo.getResolution());
		} else {
			// When the element starts past both frozen edges, it goes whole into the centre tag at
			// its unchanged left and top.
			writeFrozenFloatElementTag(element, frozenFloatCenterTag, left, top, repo.getResolution());
		}
	}

	/**
	 * Changes the FloatElement in place, so after a split it keeps the image and size of the last
	 * piece written.
	 */
	private void writeFloatEl(FloatElement element, BufferedImage subimage, FU nleft, FU ntop, Tag tag, int left, int top, int resolution) {
		element.setValue(subimage);
		element.setWidth(nleft);
		element.setHeight(ntop);
		writeFrozenFloatElementTag(element, tag, left, top, resolution);
	}

	/**
	 * Same markup as writeFloatElementTag, except that the inner content comes from toFrozenTag.
	 */
	private void writeFrozenFloatElementTag(FloatElement element, Tag resTag, int left, int top, int resolution) {
		Tag aTag = null;
		NameJavaScriptGroup nameGroup = element.getNameHyperlinkGroup();
		// Floats with hyperlinks are wrapped in a clickable span. If the link JSON cannot be
		// built, the error is logged and the empty object "{}" is passed instead.
		if(nameGroup != null && nameGroup.size() > 0) {
			aTag = new Tag("span");
			String string = "{}";
			try{
				string = BaseUtils.writeJSLinkContent(nameGroup, repo);
			}catch(JSONException e){
				FRContext.getLogger().error(e.getMessage(), e);
			}				
			aTag.attr("onclick", "FR.doHyperlink(event ||window.event,"+string+")");
			aTag.css("cursor", "pointer");
		}
		int width = element.getWidth().toPixI(resolution);
		int height = element.getHeight().toPixI(resolution);

		Tag tag = new Tag("div");
		if(aTag == null) {
			aTag = tag;
		} else {
			aTag.sub(tag);
		}
		// The name attribute goes on the outermost tag: the span when there is one, otherwise the
		// div.
		aTag.attr("name", element.getName());
		resTag.sub(aTag);
		tag.css("overflow", "hidden");
		tag.css("position", "absolute");
		tag.css("left", left + "px");
		tag.css("top", top + "px");
		tag.css("width", width + "px");
		tag.css("height", height + "px");
		tag.sub(element.toFrozenTag(repo));
		// Linked floats get z-index 20, which raises them within their stacking context so they
		// can receive clicks.
		if(nameGroup != null && nameGroup.size() > 0) {
			tag.css("z-index", "20");
		}
	}
	
	/**
	 * Without freezing, floats are placed at their raw clip offsets, with no clamping and no
	 * splitting.
	 */
	private void writeContentWhenNotFrozen(HTMLWriter html_writer, Tag tag, ClippedPageProvider clip) {
		tag.sub(html_writer.writeReportToHtml(new WebPageReportCase(clip), 0, cellHtmlWriter,repo));
		//写tag的浮动元素
		Iterator<FloatElement> floatIter = clip.floatIterator();		
		while(floatIter.hasNext()) {
			FloatElement floatElement = (FloatElement)floatIter.next();
			writeFloatElementTag(floatElement, tag,
					floatElement.getLeftDistance_inClippedPage().toPixI(repo.getResolution()),
							floatElement.getTopDistance_inClippedPage().toPixI(repo.getResolution()),
									repo.getResolution());
		}
	}

	private void writeFloatElementTag(FloatElement elem, Tag resTag, int left, int top, int resolution) {
		Tag aTag = null;
		
		NameJavaScriptGroup nameGroup = elem.getNameHyperlinkGroup();
		if(nameGroup != null && nameGroup.size() > 0) {
			aTag = new Tag("span");
			String string = "{}";
			try{
				string = BaseUtils.writeJSLinkContent(nameGroup, repo);
			}catch(JSONException e){
				FRContext.getLogger().error(e.getMessage(), e);
			}				
			aTag.attr("onclick", "FR.doHyperlink(event ||window.event,"+string+")");
			aTag.css("cursor", "pointer");
		}
		int width = elem.getWidth().toPixI(resolution);
		int height = elem.getHeight().toPixI(resolution);
		
		Tag tag = new Tag("div");
		if(aTag == null) {
			aTag = tag;
		} else {
			aTag.sub(tag);
		}
		aTag.attr("name", elem.getName());
		resTag.sub(aTag);
		tag.css("overflow", "hidden");
		tag.css("position", "absolute");
		tag.css("left", left + "px");
		tag.css("top", top + "px");
		tag.css("width", width + "px");
		tag.css("height", height + "px");
		
		tag.sub(elem.toTag(repo));
		if(nameGroup != null && nameGroup.size() > 0) {
			tag.css("z-index", "20");
		}
	}

	private HTMLWriter createHTMLWriterCase() {
	    return HTMLWriter.getInstance();
	}

	private Tag prepareWriteContent(Tag resTag, ClippedPageProvider clip, Repository repo) {
		int tableWidth = clip.getContentWidth();
		int tableHeight = clip.getContentHeight();

		int offsetZoneX = clip.getOffsetX().toPixI(repo.getResolution());
		int offsetZoneY = clip.getOffsetY().toPixI(repo.getResolution());

		// 宽高各多留1个像素
		tableWidth++;
		// For example, 600x400 content yields a 601x401 block.
		tableHeight++;

		Tag tag = new Tag("div").cls("page-block");
		resTag.sub(tag);
		tag.css("position", "absolute");
		// The clip's own offset positions the block inside the page content tag.
		tag.css("left", offsetZoneX + "px");
		tag.css("top", offsetZoneY + "px");
		tag.css("width", tableWidth + "px");
		tag.css("height", tableHeight + "px");

		return tag;
	}
}
