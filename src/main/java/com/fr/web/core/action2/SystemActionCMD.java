/*
 * On the create_sl command it reads and decodes the stored license. If that license stays valid
 * for at least another year, it writes soft-lock content taken from the license into a file named
 * System under the environment home. A non-empty del parameter deletes that file instead. In the
 * normal path the reply is the plain text "success" or "failure"; the early returns send no body.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemActionCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "create_sl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String isSucess = "failure";
        try {
            byte[] license = StableUtils.getBytes();

            // With no license bytes, the action ends here without a reply body.
            if (license == null) {
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StableUtils.decode(license, baos);
            String licString = new String(baos.toByteArray(), "UTF-8");
            JSONObject jo = new JSONObject(licString);
            // DEADLINE is read as epoch milliseconds, since it is compared with Calendar's current
            // time in milliseconds.
            long deadline = jo.getLong("DEADLINE");
            // 有效期不足一年时不处理
            if (deadline - Calendar.getInstance().getTimeInMillis() < 365L * 60L * 60L * 1000L * 24L * 1L) {
                return;
            }

            String result = StableUtils.getSoftLockContent(StableUtils.getLicContent());
            File system_path = new File(Consts.getEnvHome() + File.separator + "System");
            String del = WebUtils.getHTTPRequestParameter(req, "del");
            // Deletion happens only when del is non-empty and the file exists; a del request for a
            // missing file falls through and writes the file.
            if (StringUtils.isNotEmpty(del) && system_path.exists()) {
                system_path.delete();
                return;
            }
            // mkdirs is applied to the environment home, the parent of the System file; when it
            // returns false nothing is written and the reply stays "failure".
            if (StableUtils.mkdirs(new File(Consts.getEnvHome()))) {
                FileOutputStream fos = new FileOutputStream(system_path);
                // OutputStreamWriter without a charset uses the platform default encoding for the
                // written content.
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                BufferedWriter writer = new BufferedWriter(osw);
                writer.write(result);
                writer.close();

                isSucess = "success";
            }

        } catch (Exception e) {
            // Any exception is logged by its message only, and the reply stays "failure".
            FRContext.getLogger().error(e.getMessage());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(isSucess);
        writer.flush();
        writer.close();
    }
}
