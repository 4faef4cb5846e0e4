package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the files put in the folder "external" of the Env (images, scripts and styles of custom
 * login and home pages): op=fs_external_source&path=relative/path. No login is needed, as the
 * login page uses them; paths that leave the folder are not served.
 */
public class ExternalSourceService extends NoSessionIDService {

    public static final String EXTERNAL_DIR = "external";

    public String actionOP() {
        return "fs_external_source";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        File file = getExternalFile(WebUtils.getHTTPRequestParameter(req, "path"));
        // An empty, missing, escaping or directory path all get 404 with the same body, so the
        // reply does not tell them apart.
        if (file == null || !file.isFile()) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("No_such_resource");
            writer.flush();
            writer.close();
            return;
        }
        // The content type is guessed from the file name alone. Unknown names are sent as
        // octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        res.setContentType(type == null ? "application/octet-stream" : type);
        res.setContentLength((int) file.length());
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = res.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * The file of that path under the external folder, or null when the path is empty or leads out of it.
     */
    public static File getExternalFile(String path) throws Exception {
        if (path == null || path.length() == 0) {
            return null;
        }
        File root = new File(FRContext.getCurrentEnv().getPath(), EXTERNAL_DIR).getCanonicalFile();
        // The canonical form resolves ".." and links before the prefix test, e.g. "../x" lands
        // outside root and is refused.
        File file = new File(root, path).getCanonicalFile();
        // The separator is added so that a sibling such as "external2" does not count as inside
        // "external". The root folder itself fails this test too.
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return file;
    }
}
