/*
 * Streams, as XML on the raw response output stream, the accumulated modified tables. When the
 * "type" request parameter equals "CONNECTION" these are the data connections' modified tables;
 * for any other value they are the table data's. The context and userId arguments are not read.
 */
package com.fr.web.core.action2;

import com.fr.base.ModifiedTable;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取外部doGet方式请求的字段变更的数据表
 */
public class DatasourceModifiedTablesAction implements UserActionCMD2{
	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, ActionContext context, Object userId)
			throws Exception {
		ModifiedTable tables = null;
		// Only the exact value "CONNECTION" selects connection tables; anything else falls to the
		// table-data branch.
		if(ComparatorUtils.equals((WebUtils.getHTTPRequestParameter(req, "type")), "CONNECTION")){
			tables = DatasourceManager.getInstance().getConnectionTotalModifiedtables();
		}else{
			tables = DatasourceManager.getInstance().getTableDataTotalModifiedTable();
		}
        OutputStream ptarget = res.getOutputStream();
        // Serialization goes straight to the output stream, which is then flushed and closed.
        DavXMLUtils.writeXMLModifiedTables(tables, ptarget);
        ptarget.flush();
        ptarget.close();
	}

	@Override
	public String getCMD() {
		// Command name this action answers to.
		return "get_datasource_modified_tables";
	}

}
