package com.fr.fs.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.stable.CodeUtils;
import com.fr.web.WebletException;
import com.fr.web.reportlet.FixedPolicyReportlet;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a file entry of the platform: a template (.cpt), or a result kept by a schedule (.cpr,
 * shown page by page as it was computed).
 */
public class FSOutputReportlet extends FixedPolicyReportlet {

    private static final String RESULT_SUFFIX = ".cpr";

    private final String path;
    private final String name;

    public FSOutputReportlet(String path, String name) {
        super(ActorFactory.getActor("page"));
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * True for a kept result (.cpr), which is shown as computed pages.
     */
    public boolean isPage() {
        // The suffix test ignores case. A null path is never a result and goes the template way.
        return path != null && path.toLowerCase().endsWith(RESULT_SUFFIX);
    }

    /**
     * The file: the path as given (encoded paths decoded), else under the Env's folder.
     */
    private File file() {
        File file = new File(CodeUtils.decodeText(path));
        Env env = FRContext.getCurrentEnv();
        // A relative path resolves against the Env's folder. Without an Env it stays relative to
        // the process working directory.
        if (!file.isAbsolute() && env != null && env.getPath() != null) {
            file = new File(env.getPath(), CodeUtils.decodeText(path));
        }
        return file;
    }

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        if (isPage()) {
            // The result file is not read here; FSOutputWorkBook gets the absolute path.
            return new FSOutputWorkBook(file().getAbsolutePath());
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file());
            WorkBook wb = new WorkBook();
            wb.readStream(in);
            return wb;
        } catch (Exception e) {
            // Any failure to open or read, a missing file included, reaches the caller as a
            // WebletException.
            throw new WebletException("Template can't be read: " + path + " " + e.getMessage());
        } finally {
            // The stream is closed on every path, including after the return.
            close(in);
        }
    }

    /**
     * The parameters the result was computed with (empty for a template or an unreadable file).
     */
    public Map generatorParameters4CRPFile() {
        Map parameters = new HashMap();
        if (!isPage()) {
            return parameters;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file());
            PageRWorkBook result = new PageRWorkBook();
            result.readStream(in);
            if (result.getExecuteParameters() != null) {
                parameters.putAll(result.getExecuteParameters());
            }
        } catch (Exception e) {
            // A read failure is logged, not thrown; the caller gets the empty map.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            close(in);
        }
        return parameters;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                // A failure to close is ignored, as the content has already been read.
                in.close();
            } catch (Exception ignore) {
                // read already
            }
        }
    }
}
