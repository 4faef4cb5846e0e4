/*
 * Session info base whose subclasses resolve a widget from a request and response and expose the
 * form file.
 */
package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.form.ui.Widget;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetSessionIDInfor extends SessionIDInfor {

	private static final long serialVersionUID = 1L;

	public abstract Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception;
	
	public abstract IOFile getForm();
}
