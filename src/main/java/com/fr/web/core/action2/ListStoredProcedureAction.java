/*
 * For "list_sp", reads a stored procedure definition as XML from the request body and the JSON
 * "pars" parameter as a map, then previews the procedure through the current environment. Each
 * resulting data model is converted into an embedded table, and the tables are written back to the
 * response as XML.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListStoredProcedureAction implements UserActionCMD2{
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response,
                               ActionContext context, Object userinfo) throws Exception {
		// The body stream is read before the pars parameter is fetched.
		StoreProcedure sp = DavXMLUtils.readXMLStoreProcedure(request.getInputStream());
		
		final Map pars4Table = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(request, "pars"));
		
	    ProcedureDataModel[] models = FRContext.getCurrentEnv().previewProcedureDataModel(sp, pars4Table, 0);
	    // One table is created per model, at the same position, so the response array lines up
	    // with the preview result.
	    EmbeddedTableData[] data = new EmbeddedTableData[models.length];
	    for (int i = 0; i < models.length; i++) {
	        data[i] = new EmbeddedTableData();
	        models[i].trans2TableData(data[i]);
		}
		
		OutputStream os = response.getOutputStream();
        DavXMLUtils.writeXMLFileTableDataArray(data, os);
        os.flush();
        os.close();
	}
	
    public String getCMD() {
		return "list_sp";
	}

}
