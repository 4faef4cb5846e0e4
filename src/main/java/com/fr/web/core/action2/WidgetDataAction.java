/*
 * Base for commands that answer with data about one widget. It resolves the widget from a widget
 * session, keeps only field editors, and writes the string built by the subclass's
 * buildResponseData to the response.
 */
package com.fr.web.core.action2;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得widget相关信息
 */
public abstract class WidgetDataAction implements ActionCMD {

	public WidgetDataAction() {
		super();
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		// 获取sessionID
		SessionIDInfor sessionID = SessionDealWith.getSessionIDInfor(sessionIDInfor);
		// A missing session, or one that is not a widget session, ends the request with no output,
		// since instanceof is false for null.
		if (sessionID instanceof WidgetSessionIDInfor) {
			WidgetSessionIDInfor widgetSession = (WidgetSessionIDInfor) sessionID;
			Widget fe = widgetSession.inspectWidget(req, res);
			if (fe == null) {
				return;
			} 
			if (fe instanceof NameWidget) {
				// A name widget is replaced by the widget built from the configuration stored
				// under its name in WidgetManager.
				fe = WidgetManager.getInstance().getWidgetConfig(((NameWidget) fe).getName()).toWidget();
			}
			// Widgets other than field editors are ignored without writing anything.
			if (!(fe instanceof FieldEditor)) {
				return;
			}

			String responseData = buildResponseData(req, res, sessionID, fe);
			writeOutput(res, responseData);
		}
	}

	protected abstract String buildResponseData(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionID, Widget fe) throws Exception;

	private void writeOutput(HttpServletResponse res, String responseData) throws IOException {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(responseData);
		pw.flush();
		pw.close();
	}
}
