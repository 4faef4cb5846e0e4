package com.fr.web.core.action2;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.script.Calculator;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The form's submit (its query button): the values the request carries become the form session's
 * parameters, and the form's widgets are answered calculated with them ({type: "form", items: [...]}).
 */
public class FormActionCMD implements ActionCMD {

    public String getCMD() {
        return "form_action";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor si = SessionDealWith.getSessionIDInfor(sessionID);
        // instanceof also catches a null session and a report session sent to this form command.
        // Both answer the time-out error.
        if (!(si instanceof FormSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        FormSessionIDInfor infor = (FormSessionIDInfor) si;
        // putAll merges the request values into the session's map. Names absent from the request
        // keep their earlier values, and the new values stay for later requests.
        infor.getParameterMap4Execute().putAll(WebUtils.parameters4SessionIDInfor(req));

        Form form = infor.getForm2Show();
        Calculator c = Calculator.createCalculator();
        // The merged map is the calculator's parameter namespace, so widget formulas see the
        // values just submitted.
        c.pushNameSpace(ParameterMapNameSpace.create(infor.getParameterMap4Execute()));
        // The form itself serves as the table data source, so widgets' data queries look up the
        // form's own data sets.
        c.setAttribute(TableDataSource.class, form);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(form.createJSONConfig(new RepositoryDeal(req, infor, 96), c));
        writer.flush();
        writer.close();
    }
}
