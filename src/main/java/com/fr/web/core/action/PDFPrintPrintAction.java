/*
 * Serves the "pt_print" command by writing HTML that embeds a PDF reader OBJECT pointed at the PDF
 * export of the current session. The response is rendered as a template, so the ${servletURL} and
 * ${sessionID} placeholders in the markup are filled in before it is sent.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PDF打印, 输出嵌入PDF阅读器的OBJECT标签
 */
public class PDFPrintPrintAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Delegates to the static method, so other code can produce the same output without an
		// instance.
		dealWidthPrint(req, res);
	}

	public String getCMD() {
		return "pt_print";
	}

	public static void dealWidthPrint(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// A null session ID ends the request here and writes no body.
		if (SessionDealWith.getOrGenerateSessionIDWithCheckRegister(req, res) == null) {
			return;
		}

		String pdfReaderObject = "";
		// The values after frandom are joined as text, not added, because the expression already
		// began as a String; the random digits are followed directly by the millisecond time.
		String exportURL = "${servletURL}?op=export&sessionID=${sessionID}"
				+"&format=pdf"
				+"&frandom="+ Math.random() + System.currentTimeMillis() + "&isPDFPrint=true&extype=ori";

        // Only the exact value "true" selects the full-size OBJECT with a codebase that points at
        // a reader installer resource. Anything else, including a missing parameter, gives a 0x0
        // OBJECT.
        if ("true".equals(WebUtils.getHTTPRequestParameter(req,"codebase"))) {
        	//codeBase,自动下载插件设置
        	pdfReaderObject += "<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'";
        	pdfReaderObject += " codebase=\"${servletURL}?op=resource&resource=/AdobeReader.exe\">";
        	pdfReaderObject += "<param name='src' value='" + exportURL + "'></OBJECT>"; 
        } else {
        	pdfReaderObject += "<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'>";
        	pdfReaderObject += "<param name='src' value='" + exportURL + "'></OBJECT>"; 
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(TemplateUtils.render(pdfReaderObject));
		pw.flush();
		pw.close();
	}

}
