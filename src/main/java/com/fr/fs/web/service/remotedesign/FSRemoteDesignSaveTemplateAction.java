/*
 * Receives a file uploaded from the remote designer, writes it under report_path, and then sends
 * the saved file back. The user is resolved from the id parameter. Unless they are the super
 * manager, they must hold design privilege on the path, or the call returns without writing a
 * response. All writing happens inside the shared file lock, after checkFileNotLocked confirms the
 * file may be written. The extension picks the writer: .cpt is parsed into a WorkBook, .frm and
 * .form into a form module object, and any other file is copied as GBK text through env.writeBean.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.base.BaseFactory;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.stable.StableUtils;
import com.fr.web.core.action2.ActionException;
import com.fr.web.core.action2.UserActionCMD2;
import com.fr.web.core.action2.WebResourceUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignSaveTemplateAction implements UserActionCMD2 {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, 
    		ActionContext ac, Object fileLock) throws Exception {

        String id = WebUtils.getHTTPRequestParameter(req, "id");
        String userID = ac.getUsername(id);
        if (userID == null) throw new ActionException("invalid user.");
        String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path");
        long userIDLong = UserControl.getInstance().getUser(userID);
        Set undeletedPrivileges = UserControl.getInstance().getAllTemplatePrivileges(userIDLong);
        // Unlike the open action, this check covers every path, not only template extensions.
        if (userIDLong != UserControl.getInstance().getSuperManagerID()
                && !FSPrivilegeTools.getInstance().hasDesignPrivilege(reportPath, undeletedPrivileges)) {
            return;
        }

        String designPrefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");

        // This is the one FILE_LOCK object that FSRemoteDesignService hands to every remote design
        // action, so saves and reportlet reads run one at a time.
        synchronized (fileLock) {
            // When the check fails, the save stops before the environment is touched or the body
            // is read.
            if (!WebResourceUtils.checkFileNotLocked(res, reportPath, ac, id)) {
                return;
            }

            Env env = FRContext.getCurrentEnv();

            if (reportPath.endsWith(".cpt")) {
                WorkBook workBook = new WorkBook();
                // The upload is passed through XMLEncryptUtils.decodeInputStream before parsing;
                // the form branch below reads its body the same way.
                workBook.readStream(XMLEncryptUtils.decodeInputStream(req.getInputStream()));
                TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), workBook, reportPath);

            } else if (reportPath.endsWith(".frm") || reportPath.endsWith(".form")){
                IOFile form = BaseFactory.createIOFile("com.fr.form.module.FormModule");
                form.readStream(XMLEncryptUtils.decodeInputStream(req.getInputStream()));

                BaseFactory.getFormOperator().writeForm(env, form, reportPath);
            } else{
                // The body is read and re-encoded with the same charset, so text that GBK can
                // represent passes through unchanged.
                String encode = "GBK";

                String stream = StableUtils.inputStream2String(req.getInputStream(), encode);

                // The design prefix from the request is passed to writeBean together with the
                // path.
                OutputStream out = env.writeBean(reportPath, designPrefix);
                out.write(stream.getBytes(encode));
                out.flush();
                out.close();
            }

            // send the saved template back to the designer
            WebResourceUtils.writeReportletResource(req, res, id, reportPath, ac, fileLock);

        }

    }

    public String getCMD() {
        // The dispatcher matches this command name to route requests here.
        return "design_save_report";
    }
}
