/*
 * Serves the "acrobat_reader_dialog" command by filling a fixed dialog HTML template with no
 * parameters and writing it to the response as UTF-8 text.
 */
package com.fr.web.core.action2;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AcrobatReaderDialogAction implements ActionCMD {

	public String getCMD() {
		return "acrobat_reader_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
	    // The map stays empty, so the template is rendered without any substituted values.
	    Map params = new HashMap();

        PrintWriter ureq = WebUtils.createPrintWriter(res, "UTF8");
        
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", ureq, params);
        // Flush before close so the buffered template output reaches the client.
        ureq.flush();
        ureq.close();	
	}
	
	
}
