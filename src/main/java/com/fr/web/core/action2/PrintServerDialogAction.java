/*
 * Builds the server-printer dialog for "read_print_server_dialog". The printer names stored on the
 * report session become an HTML select list. That list, with an optional page number, is placed
 * into the printServer.html template and written to the response.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintServerDialogAction implements ActionCMD {
	public String getCMD() {
		return "read_print_server_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// 过期处理
		if (sessionIDInfor == null) {
			// For an unknown or expired session, an error page naming the ID is written instead of
			// the dialog.
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		String[] serverPrinterNames = sessionIDInfor.getServerPrinterNames();
		
		StringBuffer selectBuffer = new StringBuffer();
		selectBuffer.append("<select name='serverPrinter' style='width:360px'>");
		// Each printer name becomes one option whose value and label are the same text. With no
		// names, the select is empty.
		for (int i = 0; i < serverPrinterNames.length; i++) {
		    String selected = "";
		    String ele = serverPrinterNames[i];
		    // Only the first option is marked selected, so the first printer is the default. For
		    // example, names {"P1","P2"} give <option value='P1' selected >P1</option><option
		    // value='P2'>P2</option>.
		    if (i == 0) {
		        selected = " selected ";
            }
		    selectBuffer.append("<option value='");
		    selectBuffer.append(ele);
		    selectBuffer.append('\'');
		    selectBuffer.append(selected);
		    selectBuffer.append('>');		    
		    selectBuffer.append(ele);
		    selectBuffer.append("</option>");
        }
        selectBuffer.append("</select>");
        
        Map param = new HashMap();
        param.put("PrinterServerNameList", selectBuffer);
        String pageIndex = WebUtils.getHTTPRequestParameter(req, "pn");
        // pageIndex is put only when the request carries "pn", so otherwise the key is absent from
        // the map rather than mapped to null.
        if (pageIndex != null) {
        	param.put("pageIndex", pageIndex);
        }
		WebUtils.writeOutTemplate("/com/fr/web/core/dialog/printServer.html", res, param);
	}

}
