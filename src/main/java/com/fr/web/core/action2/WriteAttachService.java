package com.fr.web.core.action2;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件 (op=fr_attach): 上传的文件 (multipart/form-data 的每个文件) 存为附件, 答复它们的id;
 * get_attachment / ah_download 取回附件.
 */
public class WriteAttachService extends NoSessionIDService {

    /**
     * The commands for requests that aren't uploads; they run without a session.
     */
    private static ActionNoSessionCMD[] actionCMDs = new ActionNoSessionCMD[]{
            new GetAttachmentAction(),
            new AttachmentDownloadAction()
    };

    public String actionOP() {
        return "fr_attach";
    }

    /**
     * Any multipart/form-data body is taken as an upload, whatever command it names. The type is
     * compared in lower case, since header values may come in any case.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String contentType = req.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            upload(req, res, contentType);
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actionCMDs);
        }
    }

    /**
     * The whole body is read into memory before it is split. The answer is a JSON array with one
     * entry per saved file, in part order; an upload with no file parts answers [].
     */
    private void upload(HttpServletRequest req, HttpServletResponse res, String contentType) throws Exception {
        JSONArray ja = new JSONArray();
        for (Map.Entry<String, byte[]> part : WebUtils.multipartParts(contentType, req.getInputStream().readAllBytes())) {
            JSONObject saved = savePart(part.getKey(), part.getValue());
            if (saved != null) {
                ja.put(saved);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Keeps a file part (its headers and content) as an attachment; null for other parts.
     */
    private JSONObject savePart(String headers, byte[] bytes) throws Exception {
        // Parts with no filename (plain form fields) or an empty one (a file input left blank) are
        // skipped.
        String filename = headerValue(headers, "filename");
        if (filename == null || filename.length() == 0) {
            return null;
        }
        // browsers may send a full client path
        filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        // The last Content-Type header wins. Without one the type is "other", and so is any type
        // not starting with "image/".
        String partType = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                partType = line.substring("content-type:".length()).trim().toLowerCase();
            }
        }
        String type = partType != null && partType.startsWith("image/") ? "image" : "other";
        // The factory's creator is used when one is set; otherwise a random UUID.
        String id = StableFactory.getAttachmentIDCreator() == null ? new WebAttachmentIDCreator().createID()
                : StableFactory.getAttachmentIDCreator().createID();
        AttachmentSource.putAttachment(id, new Attachment(id, type, filename, bytes));

        JSONObject jo = new JSONObject();
        jo.put("attach_id", id);
        jo.put("filename", filename);
        jo.put("attach_type", type);
        jo.put("attach_size", bytes.length);
        return jo;
    }

    /**
     * Finds name="..." anywhere in the part headers, e.g. filename="a.png" gives a.png. A missing
     * key or an unclosed quote gives null.
     */
    private static String headerValue(String headers, String name) {
        String key = name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + key.length());
        return end < 0 ? null : headers.substring(i + key.length(), end);
    }
}
