/*
 * Renders one page of a report session as HTML. writeReportPage finds the session and page
 * provider and rescales the page to 96. writePage then writes the provider's script, a page div
 * from buildPageTag and a registration div, between log start and end declarations. fillPageTag
 * either paints the page as a background image or converts its cells through HTMLConverter. The
 * constructor is protected, so subclasses can override createCellWriter, getPageProvider and
 * fillPageTag.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按页面，渲染，帮助类
 */
public class PageReportWriter {

	/**
	 * Created eagerly and shared by every caller of getInstance.
	 */
	private static PageReportWriter instance = new PageReportWriter();
	
	protected PageReportWriter(){};
	
	public static PageReportWriter getInstance(){
		return instance;
	}
	
	public void writeReportPage(String sessionID, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
     
        // An unknown session id, or a page the provider lookup cannot find, makes the method
        // return without writing to the response.
        if (sessionIDInfor == null) {
            return;
        }
        
        final int index = WebUtils.receivePageNumber(request);//@page number
        final ReportPageProvider provider = getPageProvider(request, sessionIDInfor, index);
        if (provider == null) {
	        return;
        }
        // The repository in buildPageTag is created with the same value, 96, so page layout and
        // cell output use one resolution.
        final ReportPageProvider page = provider.deriveResolution(96);
        writePage(page, sessionIDInfor, request, response);
    }

    private void writePage(ReportPageProvider provider, ReportSessionIDInfor sessionIDInfor, HttpServletRequest request, HttpServletResponse response) {
        FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(),
                DeclareRecordType.WEB_WRITE_TYPE_PAGE);
    	// The finally block pairs the end declaration with the start even when writing fails; any
    	// exception is rethrown wrapped by createLogPackedException.
    	try {
        	final PrintWriter w = WebUtils.createPrintWriter(response);
            provider.writeScriptForWebPage(w);
            
            //@page 输出
            long startTime = System.currentTimeMillis();
            final Tag pageTag = buildPageTag(sessionIDInfor, provider, request);
            pageTag.writeHtml(w);
            
            SessionDealWith.writeRegistrationDiv(request, w);
            w.flush();
            w.close();
            long endTime = System.currentTimeMillis();
            FRContext.getLogger().info(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html") +"\t" + Inter.getLocText("INFO-Time_Taken") + (endTime - startTime) + Inter.getLocText("Milliseconds"));
		} catch (Exception e) {
			throw FRLogManager.createLogPackedException(e);
		} finally{
			FRLogManager.declareWebWriteEnd();
		}
    }

    private Tag buildPageTag(final ReportSessionIDInfor sessionIDInfor, final ReportPageProvider provider, HttpServletRequest request) {
        Tag superTag = new Tag("div").cls("pageContentDIV");
        
		Repository  repo = new ReportRepositoryDeal(request, sessionIDInfor, 96);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));
        // The cell writer is built from the settings of report 0 of the context book, with sheet
        // index 0.
        PageCellWriter writer = createCellWriter(repo, 0, ReportUtils.getReportSettings(sessionIDInfor.getContextBook().getReport(0)));
        boolean _byPage = sessionIDInfor.getActor().isPageByPage(request);
		
        final ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        // The heavy-cell setting is applied only for browsers that need it, while the quirks-mode
        // flag is always passed.
        if (repo.getBrowser().shouldConsiderHeavyTD()){
        	writer.setHeavy(ReportUtils.isWebPageTDHeavy(reportWebAttr));
        }
        writer.setQuickModel(repo.getBrowser().isQuirksModel());
        
        boolean _cPage4Center = ReportUtils.isWebPageViewAtCenter(reportWebAttr);
        boolean _cPage4Image =  ReportUtils.isWebPagePaintModel(reportWebAttr);
        
        fillPageTag(superTag, provider, writer, _cPage4Center, _cPage4Image, _byPage, repo);
        
    	// Only for paged, centered output on a browser that needs a wrapper is the div placed
    	// inside a center tag, which is then returned in its place.
    	if (_byPage && _cPage4Center && repo.getBrowser().shouldWrapCenter()) {
            superTag = new Tag("center").sub(superTag);
        } 
    	
		return superTag;
	}

	protected PageCellWriter createCellWriter(Repository  repo, int index, ReportSettingsProvider settings) {
		return new PageCellWriter(repo, index, settings, false);
	}

	protected ReportPageProvider getPageProvider(HttpServletRequest request, ReportSessionIDInfor sessionIDInfor, int index) {
		return sessionIDInfor.getReportPage(index);
	}

	/**
	 * 填充，页面标签
	 * @param superTag
	 * @param provider
	 * @param writer
	 * @param _cPage4Center
	 * @param _cPage4Image
	 * @param _byPage
	 */
	protected void fillPageTag(Tag superTag, ReportPageProvider provider, PageCellWriter writer,
			boolean _cPage4Center, boolean _cPage4Image, boolean _byPage,
			Repository  repo) {
		// The page size is set first; image mode later replaces the height with the painted
		// image's height.
		superTag.css("width", provider.getWebPageWidth() + "px").css("height", provider.getWebPageHeight() + "px");
		if (repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
			superTag.css("position", "relative");
		}
		if (_byPage && _cPage4Center){
			superTag.cls("contentDIV");
		}
		if (_cPage4Image) {
			writePageImage(provider, superTag, repo);
		} else {
			HTMLConverter converter = new HTMLConverter(provider, writer, repo);
			// When the page has no page attributes, no frozen column or row is set.
			converter.setFrozenColumnRow((provider.getReportPageAttr() == null) ? null : provider.getReportPageAttr().getFreezeColumnRow());
			converter.setParentTag(superTag);
			converter.setShowHeaderAndFooter(true);
			converter.convert();
		}
	}
	
    private void writePageImage(ReportPageProvider provider, Tag pageTag, Repository  repo) {
    	Image image = provider.toImage(false, true);
         int imageHeight = image.getHeight(null);
		// The image is not repeated, and the height is overwritten with the image height.
		pageTag.css("background-repeat", "no-repeat").css("height", imageHeight + "px");
		ReportHTMLWriterUtils.writeTagBackground(pageTag, image, repo);
	}
}
