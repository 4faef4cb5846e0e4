/*
 * Handles the "getClasses" command, which has no module check. It lists the "classes" directory
 * recursively and prints a JSON tree. Every node gets an id from one IdGenerator shared across the
 * whole walk, text and value set to the file name without ".class", and a path relative to
 * "classes". Directories carry hasChildren and a nested ChildNodes array, while non-class files
 * are dropped.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetClassesAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "getClasses";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(getClasses("classes", new IdGenerator()).toString());
        writer.flush();
        writer.close();
    }

    private JSONArray getClasses(String rootPath, IdGenerator idgenerator) {
        JSONArray result = new JSONArray();
        String INUSE_RULE = ".class";

        // The length is 8, covering "classes" and one separator, so "classes/com/A.class" becomes
        // "com/A.class". The same length is cut at every depth because the recursion passes full
        // env paths.
        int PREFIX_LENGTH = "classes".length() + 1;
        FileNode[] nodes = null;
        try {
            nodes = FRContext.getCurrentEnv().listFile(rootPath);
        } catch (Exception e1) {
            // A listing failure is logged, and the empty check below then returns an empty array.
            FRContext.getLogger().error(e1.getMessage(), e1);
        }
        if (nodes == null || nodes.length == 0) {
            return result;
        }

        String path;
        for (int i = 0, len = nodes.length; i < len; i++) {
            FileNode file = nodes[i];
            path = file.getEnvPath().substring(PREFIX_LENGTH);

            // only directories and .class files are listed
            if ((StringUtils.isNotEmpty(path) && !file.isDirectory()) && !path.endsWith(INUSE_RULE)) {
                // Directories and ".class" files pass; a node whose relative path is empty also
                // passes.
                continue;
            }
            JSONObject jo = new JSONObject();
            // The node is added before its fields are set, so a JSONException partway leaves a
            // partial node in the result.
            result.put(jo);
            try {
                // A single generator across the recursion keeps ids unique within one response.
                jo.put("id", idgenerator.generateId());
                String name = file.getName();
                if (name.endsWith(INUSE_RULE)) {
                    // Strips the suffix, so "Foo.class" is shown as "Foo".
                    name = name.replaceAll(INUSE_RULE, "");
                }
                jo.put("text", name);
                jo.put("value", name);
                jo.put("path", path);
                jo.put("complete", true);
                jo.put("isexpand", false);

                if (file.isDirectory()) {
                    jo.put("hasChildren", true);
                    // Recurses with the full env path, which the fixed prefix length above then
                    // trims.
                    jo.put("ChildNodes", getClasses(file.getEnvPath(), idgenerator));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return result;
    }
}
