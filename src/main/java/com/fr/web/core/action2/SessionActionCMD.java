/*
 * Handles "utils_reportlets" by walking the reportlets directory recursively and printing its tree
 * as a JavaScript-style object list, e.g. {text:'a',items:[{text:'b.cpt',dir:'a/b.cpt'}]} before
 * encoding.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回报表目录下的所有文件名字的树形结构给客户端
 */
public class SessionActionCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter myPW = WebUtils.createPrintWriter(res);
        StringBuffer sb = buildReportletTree("reportlets");
        myPW.print(sb);
        myPW.flush();
        myPW.close();
    }

    @Override
    public String getCMD() {
        return "utils_reportlets";
    }

    /**
     * Lists the path in the current env. A listing failure is logged and, like an empty directory,
     * yields an empty buffer. At each level directories are placed before files whatever the
     * listing order, and entries named .svn are skipped.
     */
    private static StringBuffer buildReportletTree(String path) {
        StringBuffer sb = new StringBuffer();
        FileNode fns[] = null;
        try {
            fns = FRContext.getCurrentEnv().listFile(path);
        } catch (Exception exc) {
            FRContext.getLogger().error(exc.getMessage(), exc);
        }
        if (fns == null || fns.length == 0) {
            return sb;
        }
        StringBuffer directorysb = new StringBuffer();
        StringBuffer filesb = new StringBuffer();
        for (int i = 0; i < fns.length; i++) {
            FileNode file = fns[i];
            // Strips "reportlets/" from the env path, which therefore must start with it; e.g.
            // "reportlets/a/b.cpt" gives "a/b.cpt".
            String upath = file.getEnvPath().substring("reportlets".length() + 1);
            if (!ComparatorUtils.equals(file.getName(), ".svn")) {
                StringBuffer tempsb = file.isDirectory() ? directorysb : filesb;
                if (tempsb.length() > 0) {
                    tempsb.append(',');
                }
                tempsb.append('{');
                tempsb.append("text:'").append(CodeUtils.javascriptEncode(file.getName())).append('\'');
                if (!file.isDirectory()) {
                    tempsb.append(',');
                    // File paths are JavaScript-escaped and then CJK-encoded, while names get only
                    // JavaScript escaping.
                    tempsb.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(upath))).append('\'');
                } else if (file.isDirectory()) {
                    tempsb.append(',');
                    // Recurses with the directory's env path and nests its children under items.
                    tempsb.append("items:").append('[').append(buildReportletTree(file.getEnvPath())).append(']');
                }
                tempsb.append('}');
            }
        }
        sb.append(directorysb);
        // The joining comma is added only when both groups are non-empty, so the list never holds
        // a stray separator.
        if (directorysb.length() > 0 && filesb.length() > 0) {
            sb.append(',');
        }
        sb.append(filesb);
        return sb;
    }
}
