/*
 * Serves the "ah_download" command. It reads the id parameter and splits it on dots, then passes
 * both the raw id and the pieces to an attachment downloader. A downloader registered with
 * ExtraClassManager is used first, and the default singleton otherwise.
 */
package com.fr.web.core.action2;

import com.fr.file.ExtraClassManager;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.fun.DefaultAttachmentDownloader;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件下载
 *
 **/
public class AttachmentDownloadAction extends ActionNoSessionCMD {
    
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        final String id = WebUtils.getHTTPRequestParameter(req, "id");
        /**此时的id为文件名称.文件后缀*/
        final String[] arr = id.split("\\.");
        AttachmentDownloader downloader = ExtraClassManager.getInstance().getAttachmentDownLoader();
        if(downloader == null){
            downloader = DefaultAttachmentDownloader.getInstance();
        }
        downloader.download(req, res, id, arr);
        
    }
    
    public String getCMD() {
        return "ah_download";
    }
}
