package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The names of the config files in the Env's resources/ folder as a JSON array; their contents
 * (passwords among them) are not sent.
 */
public class ConfigActionCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "utils_configs";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray names = new JSONArray();
        // The path is relative to the current Env.
        FileNode[] nodes = FRContext.getCurrentEnv().listFile("resources");
        // A null listing gives an empty array. Folders are skipped, so only file names are sent.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            if (!nodes[i].isDirectory()) {
                names.put(nodes[i].getName());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(names.toString());
        writer.flush();
        writer.close();
    }
}
