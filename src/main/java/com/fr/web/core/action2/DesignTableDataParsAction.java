/*
 * Reads a table data definition posted as XML in the request body and asks the current environment
 * for the parameters it needs. It then writes those parameters back as XML in the response body,
 * under the "design_td_pars" command.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.ParameterProvider;

import java.io.OutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.core.action2.ActionContext;

/**
 * 获取TableData的Parameters.
 */
public class DesignTableDataParsAction implements UserActionCMD2 {

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object pro) throws Exception {
		ServletInputStream inputStream = req.getInputStream();
		
		// The whole request body is read as one serialized TableData, so the stream is consumed
		// here.
		TableData td = DavXMLUtils.readXMLTableData(inputStream);
		
		ParameterProvider[] parameters = FRContext.getCurrentEnv().getTableDataParameters(td);
		OutputStream ut = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(parameters, ut);
		// Flush, then close, so all of the parameter XML reaches the client.
		ut.flush();
		ut.close();
		
	}

	public String getCMD() {
		return "design_td_pars";
	}

}
