/*
 * Serves the file named by the resource parameter for the resource op. It sets the content type
 * from the extension, then stops without a body when the path names an existing file outside the
 * environment's parent directory. With i18n=true the file is rendered as a template for the
 * request locale; otherwise text types go through the template writer and the rest is read as a
 * resource and copied raw.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 资源写入着,完成所及操作，包括i18n, 以及根据后缀名决定怎样对资源进行处理, 是直接返回url参数对应文件的，还是把路径转换为流进行输出
 */
public class ResourceWriter extends AbstractServiceAction {
    /**
     * Created on the first getInstance call; the private constructor leaves that as the only
     * source.
     */
    private static ResourceWriter INSTANCE = null;

    private ResourceWriter() {
    }

    public static ResourceWriter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceWriter();
        }
        return INSTANCE;
    }

    public String actionOP() {
        return "resource";
    }

    /**
     * Renders the single file with a calculator whose __locale__ is the given locale and writes
     * the text; being static synchronized, renders run one at a time.
     */
    private static synchronized void renderLocalizedResource(HttpServletResponse res, Locale locale, String resourcePath) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.set("__locale__", locale);
        String text = Utils.concatFiles(new String[]{resourcePath}, ';');
        String str = TemplateUtils.render(text, calculator);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.write(str);
        pw.flush();
        pw.close();
    }

    /**
     * Paths that do not exist count as inside. Otherwise the target's canonical path must equal
     * the env path's parent or start with it plus a separator: with base /srv/app, /srv/app/x.js
     * is inside but /srv/apps/x.js is outside.
     */
    private static boolean isOutsideEnv(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        File envDir = new File(FRContext.getCurrentEnv().getPath()).getCanonicalFile().getParentFile();
        // With no parent directory, every existing file counts as outside.
        if (envDir == null) {
            return true;
        }
        String base = envDir.getPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return !(target.equals(base) || target.startsWith(prefix));
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "resource");
        String sr = WebUtils.getHTTPRequestParameter(req, "i18n");
        // The content type is set before the env check, so an early return still leaves it on the
        // response.
        String type = setContentTypeByExtension(path, res);
        if (path != null && isOutsideEnv(path)) {
            return;
        }
        if (sr != null && Boolean.valueOf(sr).booleanValue()) {
            Locale locale = req == null ? FRContext.getLocale() : req.getLocale();
            renderLocalizedResource(res, locale, path);
            return;
        }
        try {
            InputStream in = null;
            if ("text".equals(type)) {
                WebUtils.dealWithTemplate(path, res);
                return;
            }
            // Adds a leading separator unless the path starts with a slash or backslash, e.g.
            // a/b.png becomes /a/b.png on Unix, before the resource lookup.
            if ((path.length() == 0 || path.charAt(0) != '/') && (path.length() == 0 || path.charAt(0) != '\\')) {
                path = File.separator + path;
            }
            if (in == null) {
                in = BaseUtils.readResource(path);
            }
            if (in != null) {
                OutputStream out = res.getOutputStream();
                try {
                    // Copy errors are dropped and the input is closed afterwards; other failures
                    // are logged with the path.
                    Utils.copyBinaryTo(in, out);
                    out.flush();
                    out.close();
                } catch (Exception exc) {
                }
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(path, e);
        }
    }

    /**
     * Returns image for png, gif and jpg; text for js, css, xml and any unmatched name; other for
     * blank input and the remaining known types. Text types carry the server charset. Matching
     * ignores case, so LOGO.PNG gives image/png.
     */
    public static String setContentTypeByExtension(String uri, HttpServletResponse res) {
        String type = "other";
        if (StringUtils.isBlank(uri)) {
            return "other";
        }
        String uri2 = uri.toLowerCase();
        String codeName = ConfigManager.getInstance().getServerCharset();
        if (uri2.endsWith(".png")) {
            type = "image";
            res.setContentType("image/png");
        } else if (uri2.endsWith(".gif")) {
            type = "image";
            res.setContentType("image/gif");
        } else if (uri2.endsWith(".jpg")) {
            type = "image";
            res.setContentType("image/jpeg");
        } else if (uri2.endsWith(".js")) {
            type = "text";
            res.setContentType("text/javascript;charset=" + codeName);
        } else if (uri2.endsWith(".css")) {
            type = "text";
            res.setContentType("text/css;charset=" + codeName);
        } else if (uri2.endsWith(".xml")) {
            type = "text";
            res.setContentType("text/xml;charset=" + codeName);
        } else if (uri2.endsWith(".swf")) {
            res.setContentType("application/x-shockwave-flash");
        } else if (uri2.endsWith(".jnlp")) {
            res.setContentType("application/x-java-jnlp-file");
        } else if (uri2.endsWith(".xls")) {
            res.setContentType("application/vnd.ms-excel");
        } else if (uri2.endsWith(".exe")) {
            res.setContentType("application/x-msdownload");
            res.setHeader("extension", "exe");
            res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
        } else if (uri2.endsWith("ttf")) {
            res.setContentType(".ttf");
        } else if (uri2.endsWith("cur")) {
            res.setContentType(".cur");
        } else if (uri2.endsWith("htc")) {
            res.setContentType("text/x-component");
        } else {
            type = "text";
            res.setContentType("text/html;charset=" + codeName);
        }
        return type;
    }
}
