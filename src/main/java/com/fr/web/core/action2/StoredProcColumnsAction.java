/*
 * Lists the output column names of a named stored procedure as an XML document written to the
 * response stream.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoredProcColumnsAction implements UserActionCMD2 {

    @Override
    public String getCMD() {
        return "list_sp_columns";
    }

    /**
     * 执行操作
     *
     * @param req  请求
     * @param res  响应
     * @param aio  动作的上下文
     * @param user 登录的用户
     * @throws Exception 异常
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext aio, Object user) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "spName");
        WebUtils.getHTTPRequestParameter(req, "name");
        FRContext.getCurrentEnv();
        req.getInputStream();

        // 创建DataModel时需要calculator，这里新建一个
        StoreProcedure storeProcedure = DatasourceManager.getInstance().getProcedure(name);
        // Only the first data model returned is read for column names.
        String[] colNames = storeProcedure.creatDataModel(Calculator.createCalculator())[0].getColumnName();
        // The procedure is released as soon as the column names have been copied out.
        storeProcedure.release();

        OutputStream os = res.getOutputStream();
        // The XML goes straight to the raw output stream rather than through a character writer.
        DavXMLUtils.writeXMLSPColumns(colNames, os);
        os.flush();
        os.close();
    }
}
