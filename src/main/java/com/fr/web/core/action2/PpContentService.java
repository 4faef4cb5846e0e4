/*
 * Renders print-preview pages for a report session by reusing the inherited page-writing flow. It
 * overrides how each page is obtained, how cells are written and how the page tag is filled. Pages
 * come from the session's print-preview page list. In single-sheet mode the requested page number
 * is relative to one sheet, whose start offset comes from the session's page chain. A shared
 * instance is reached through getInstance2.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

// print preview

public class PpContentService extends PageReportWriter {

	/**
	 * Shared instance returned by getInstance2; the constructor is protected, so subclasses can
	 * still create their own.
	 */
	private static PpContentService instance2 = new PpContentService();

	protected PpContentService() {
		super();
	}

	public static PpContentService getInstance2() {
		return instance2;
	}

	@Override
	protected ReportPageProvider getPageProvider(HttpServletRequest req, ReportSessionIDInfor infor, int currentPageNumber) {
		// sheet 模式
		if ("TRUE".equalsIgnoreCase(req.getParameter("__singlesheet__"))) {
			// In single-sheet mode reportIndex must be present and numeric, otherwise
			// Integer.parseInt throws.
			String reportindex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
			int reportIndex = Integer.parseInt(reportindex);
			IntList pageSetChainPageInfo = infor.getPrintPageSetChainPageInfo();
			// The chain holds each sheet's first global page index. A sheet's page count is the
			// gap to the next entry, or, for the last sheet, the gap to the total print page
			// count. Example: chain [0, 3, 7] with 10 pages gives sheet 1 four pages and sheet 2
			// three.
			int totalPage = pageSetChainPageInfo.size() > reportIndex + 1 ?
					pageSetChainPageInfo.get(reportIndex + 1) - pageSetChainPageInfo.get(reportIndex)
					: infor.getPrintPageCount() - pageSetChainPageInfo.get(reportIndex);
			// Only the upper bound is clamped, to the sheet's last page.
			if(currentPageNumber > totalPage) {
				currentPageNumber = totalPage;
			}
			// Turns the sheet-relative number into the global page number by adding the sheet's
			// start offset.
			ReportPageProvider page = infor.getPrintPreviewReportPage(pageSetChainPageInfo.get(reportIndex) + currentPageNumber);
			try {
				// The sheet-relative page number and total are set on the clone rather than on the
				// page object the session returned.
				page = (ReportPageProvider)page.clone();
				page.setCurrentPageNumber(currentPageNumber);
				page.setTotalPages(totalPage);
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
			return page;
		}
		
		return infor.getPrintPreviewReportPage(currentPageNumber);
	}

	/**
	 * 创建单元格输出.
	 *
	 * @param repository        repository
	 * @param currentPageNumber currentPageNumber
	 * @param attr              attr
	 * @return 单元格输出
	 */
	@Override
	protected PageCellWriter createCellWriter(
			Repository repository,
			int currentPageNumber,
			ReportSettingsProvider attr) {
		return new PageCellWriter(
				repository,
				currentPageNumber,
				attr,
				true);
	}

	/**
	 * 打印预览当然是支持的.
	 *
	 * @param infor infor
	 * @return true 支持的.
	 */
	protected boolean isSessionSupported(ReportSessionIDInfor infor) {
		return true;
	}

	/**
	 * 打印预览当然是支持的.
	 *
	 * @param attr attr
	 * @return true 支持的.
	 */
	protected boolean isAttrSupported(ReportWebAttr attr) {
		return true;
	}

	/**
	 * 填值啊.
	 *
	 * @param child         子tag
	 * @param provider      分页
	 * @param cellwriter    单元格
	 * @param forceBoth     是否强制加两个标签
	 * @param showPageTurns 分页预览页面
	 * @param paginated     翻页按钮.
	 * @param repository    位置仓库
	 */
	@Override
	protected void fillPageTag(Tag child, ReportPageProvider provider, PageCellWriter cellwriter, boolean forceBoth, boolean showPageTurns, boolean paginated, Repository repository) {
		// Sizes the page container to the provider's web page width and height in pixels, then
		// converts the page into that tag with header and footer shown.
		child.cls("contentDIV").css("width", provider.getWebPageWidth() + "px").css("height", provider.getWebPageHeight() + "px");
		HTMLConverter converter = new HTMLConverter(provider, cellwriter, repository);
		converter.setParentTag(child);
		converter.setShowHeaderAndFooter(true);
		converter.convert();
	}
}
