/*
 * Under "set_source_value", fills a form's named table data with request values and stores it. The
 * table data is looked up on the session's form by "tableDataSourceName" and evaluated with the
 * request parameters. If its data model is a FormSubmitJob, every cell is set from the request
 * parameter "<dsName>.<columnName>", and then store is called once.
 */
package com.fr.web.core.action2;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.platform.dataModel.FormSubmitJob;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通过source获取dataModel并记录下来
 */
public class SetSourceValueAction implements ActionCMD {
    public String getCMD() {
        return "set_source_value";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String dsName = WebUtils.getHTTPRequestParameter(req, "tableDataSourceName");
        // Without a data source name, nothing is looked up or stored.
        if (dsName != null) {
            FormSessionIDInfor sessionID_Infor = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            TableData tableData = sessionID_Infor.getForm2Show().getTableData(dsName);
            // An unknown data source name leaves nothing to store, and the request ends without
            // writing a response.
            if (tableData != null) {
                Calculator calculator = Calculator.createCalculator();
                // The request parameters are pushed as a name space, so the table data can resolve
                // its parameters while building the model.
                calculator.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
                DataModel data = tableData.createDataModel(calculator);
                // Only a FormSubmitJob is written back; other DataModel types are left untouched.
                if (data instanceof FormSubmitJob) {
                    for (int rowIndex = 0; rowIndex < data.getRowCount(); rowIndex++) {
                        for (int colIndex = 0; colIndex < data.getColumnCount(); colIndex++) {
                            // The parameter name has no row part, so every row gets the same value
                            // per column. For example, with dsName "ds1" and column "age", each
                            // row's age cell is set from "ds1.age".
                            String value = WebUtils.getHTTPRequestParameter(req,
                                    dsName + "." + data.getColumnName(colIndex));
                            ((FormSubmitJob) data).setValueAt(rowIndex, colIndex, value);
                        }
                    }
                    ((FormSubmitJob) data).store();
                }
            }
        }

        String widgetName = WebUtils.getHTTPRequestParameter(req, "StoreWidgetName");
        if (widgetName != null) {
        }
    }
}
