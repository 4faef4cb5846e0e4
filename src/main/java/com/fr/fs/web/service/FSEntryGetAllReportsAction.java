/*
 * Handles the "get_all_reports" command, gated by the privilege module rather than the report
 * manager module. It walks the "reportlets" tree depth first and prints a nested JSON array of
 * folders and matching files. Every folder is listed with a children array. A file is listed only
 * when its type is in the comma-separated "fileType" parameter.
 */
package com.fr.fs.web.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetAllReportsAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }

        String fileType = WebUtils.getHTTPRequestParameter(request, "fileType");
        if (StringUtils.isEmpty(fileType)) {
            // A missing or empty parameter defaults to "cpt", while "cpt,frm" gives two types.
            fileType = "cpt";
        }
        // split does not trim, so "cpt, frm" yields " frm" as the second type.
        String[] fileTypes = fileType.split(",");

        Env env = FRContext.getCurrentEnv();
        JSONArray jaTree = new JSONArray();
        find(env, "reportlets", jaTree, fileTypes);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(jaTree);
        writer.flush();
        writer.close();
    }

    /**
     * Each call fills jaTree with the entries of one folder level and recurses into subfolders.
     */
    private void find(Env env, String fileFullPath, JSONArray jaTree, String[] fileTypes) throws Exception {
        FileNode[] files = env.listFile(fileFullPath);
        for (int i = 0; i < files.length; i++) {
            FileNode file = files[i];
            JSONObject jo = new JSONObject();
            if (file.isDirectory()) {
                jo.put("name", file.getName());
                jo.put("path", file.getEnvPath());
                // Folders are put whether or not anything below them matches, so empty folders
                // still appear.
                jaTree.put(jo);

                JSONArray jaChilds = new JSONArray();
                jo.put("children", jaChilds);
                // The child path is built with File.separator, so the separator follows the
                // server's platform.
                find(env, fileFullPath + File.separator + file.getName(), jaChilds, fileTypes);
            } else {
                for (String fileType : fileTypes) {
                    // Each requested type is tested against the file in turn.
                    if (file.isFileType(fileType)) {
                        jo.put("name", file.getName());
                        jo.put("path", file.getEnvPath());
                        jaTree.put(jo);
                    }
                }
            }
        }
    }

    @Override
    public String getCMD() {
        return "get_all_reports";
    }

}
