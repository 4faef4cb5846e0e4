/*
 * Returns, as a JSON array, the folders or entries visible to the current user. Without folderID
 * it lists the visible root folders. Otherwise it lists all entries of the folder with that ID,
 * registered under get_folder.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 得到模板或者文件夹
 *
 */
public class FSReportletFolderAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        String id = WebUtils.getHTTPRequestParameter(req, "folderID");
        JSONArray ja = new JSONArray();
        //如果id为空，那么说明是第0层，需要构造rootNode里面的内容，否则是取folder节点的内容
        if (StringUtils.isEmpty(id)) {
            // Each visible root folder contributes its own JSON config. An empty root yields "[]".
            FolderEntry[] folderEntrys = EntryCache.getRootNode().getShowFolderEntrys(currentUserID);
            for (FolderEntry folderEntry : folderEntrys) {
                ja.put(folderEntry.createJSONConfig());
            }
        } else {
            //按照id查找
            com.fr.fs.cache.EntryTreeFolderNode fe = EntryControl.getInstance().getFolderNode(Long.parseLong(id));
            ja = fe.createAllEntryJSONArray(currentUserID, true);
        }
        // The body is the array's JSON text, so the client parses it directly.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "get_folder";
    }
}
