/*
 * Handles renaming a scheduled output file. The setScheduleFileName parameter holds a JSON file
 * entry, and every file entry linked to its ID through ScheduleLinkOutputDAO is overwritten with
 * the submitted fields while keeping its own ID and path. Each updated entry is both saved through
 * EntryControl and placed in EntryCache. The response is the submitted entry as parsed, or an
 * error object when no link is found.
 */
package com.fr.schedule.web;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * set file name，目前逻辑是传入entry的id和name，服务器更新数据库的path为新的name
 * 复制来的两种解决方案，具体要看需求逻辑
 */
public class ScheduleSetFileNameAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONObject jsonObject = setScheduledFileEntry(WebUtils.getHTTPRequestParameter(req, "setScheduleFileName"));
        out.print(jsonObject.toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_setfilename";
    }


    private JSONObject setScheduledFileEntry(String entryStr) throws Exception {
        JSONObject jo = new JSONObject(entryStr);
        FileEntry fe = new FileEntry();
        fe.parseJSON(jo);//解析传入的条目信息

        // The clone is taken before the loop changes fe's ID and path, so the response reflects
        // the entry as it was submitted.
        FileEntry clone = (FileEntry) fe.clone();
        List<ScheduleLinkOutput> pkList = ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(fe.getId());
        // An empty link list produces the error JSON rather than an exception, and the page is
        // told to refresh.
        if (pkList.size() == 0) {
            return new JSONObject("{'error':'can not find the output file, maybe has "
                    + "deleted by other user, please refresh the page'}");
        }
        for (int i = 0; i < pkList.size(); i++) {
            FileEntry fileEntryTmp = FileEntryDAO.getInstance().findByID(pkList.get(i).getFileEntryId());
            // Links whose file entry no longer exists are skipped, so the loop may save nothing
            // and still return the submitted entry as if it succeeded.
            if (fileEntryTmp == null) {
                continue;
            }
            fe.setId(fileEntryTmp.getId());
            fe.setPath(fileEntryTmp.getPath());
            EntryControl.getInstance().saveOrUpdateEntry(fe);//第一种解决方式
            EntryCache.cache(fe);//第二种解决方式
        }
        return clone.createJSONConfig();
    }

}
