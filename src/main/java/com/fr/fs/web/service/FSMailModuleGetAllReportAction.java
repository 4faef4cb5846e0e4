/*
 * Handles "module_getallreports" by printing, for the current user, a JSON object with one key per
 * visible root folder, numbered "0", "1" and so on by position. Each value is that folder's entry
 * array from its tree node, and entries with text also get an upper-cased pinyin field.
 * getAllReports is public and static, so it can build the same object without a request.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的报表条目
 */
public class FSMailModuleGetAllReportAction extends ActionNoSessionCMD {

    /**
     * 返回本服务的名字
     * @return 本服务的名字
     */
    public String getCMD() {
        return "module_getallreports";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        long currentUserID = ServiceUtils.getCurrentUserID(req);

        JSONObject rtjo = getAllReports(currentUserID);
        writer.print(rtjo.toString());
        writer.flush();
        writer.close();
    }

    public static JSONObject getAllReports(long currentUserID) throws Exception {
        JSONObject jo = new JSONObject();

        // Only the root folders that getShowFolderEntrys returns for this user are listed.
        FolderEntry[] fe = EntryCache.getRootNode().getShowFolderEntrys(currentUserID);
        for(int i = 0; i < fe.length; i++) {
            EntryTreeFolderNode entt = EntryControl.getInstance().getFolderNode(fe[i].getId());
            // A folder with no tree node still gets an empty array under its index, so the keys
            // stay consecutive.
            if(entt == null) {
                jo.put(String.valueOf(i), new JSONArray());
                continue;
            }
            JSONArray ja = entt.createAllEntryJSONArray(currentUserID, true);
            for(int j = 0; j < ja.length(); j++) {
                JSONObject joo = (JSONObject)ja.get(j);
                String text = (String) joo.get("text");
                // For entries with non-null text, "pinyin" is PinyinHelper's short pinyin of that
                // text, upper-cased.
                if(text != null){
                    String pinyin = PinyinHelper.getShortPinyin(text);
                    joo.put("pinyin",pinyin.toUpperCase());
                }
            }
            jo.put(String.valueOf(i), ja);
        }
        return jo;
    }

}
