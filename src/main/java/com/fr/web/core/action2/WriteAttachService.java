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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件 (op=fr_attach): 上传的文件 (multipart/form-data 的每个文件) 存为附件, 答复它们的id;
 * get_attachment / ah_download 取回附件.
 */
public class WriteAttachService extends NoSessionIDService {

    private static ActionNoSessionCMD[] actionCMDs = new ActionNoSessionCMD[]{
            new GetAttachmentAction(),
            new AttachmentDownloadAction()
    };

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String contentType = req.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            upload(req, res, contentType);
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actionCMDs);
        }
    }

    private void upload(HttpServletRequest req, HttpServletResponse res, String contentType) throws Exception {
        String boundary = boundaryOf(contentType);
        byte[] body = readAll(req.getInputStream());
        JSONArray ja = new JSONArray();
        if (boundary != null) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                // "--" after the delimiter ends the body
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    break;
                }
                JSONObject saved = savePart(Arrays.copyOfRange(body, partStart, next));
                if (saved != null) {
                    ja.put(saved);
                }
                start = next;
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Keeps a file part (CRLF, headers, CRLF CRLF, content, CRLF) as an attachment; null for other parts.
     */
    private JSONObject savePart(byte[] part) throws Exception {
        int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (headerEnd < 0) {
            return null;
        }
        String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
        String filename = headerValue(headers, "filename");
        if (filename == null || filename.length() == 0) {
            return null;
        }
        // browsers may send a full client path
        filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        int contentStart = headerEnd + 4;
        int contentEnd = part.length;
        if (contentEnd - 2 >= contentStart && part[contentEnd - 2] == '\r' && part[contentEnd - 1] == '\n') {
            contentEnd -= 2;
        }
        byte[] bytes = Arrays.copyOfRange(part, contentStart, contentEnd);
        String partType = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                partType = line.substring("content-type:".length()).trim().toLowerCase();
            }
        }
        String type = partType != null && partType.startsWith("image/") ? "image" : "other";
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

    private static String boundaryOf(String contentType) {
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.toLowerCase().startsWith("boundary=")) {
                String b = item.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    private static String headerValue(String headers, String name) {
        String key = name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + key.length());
        return end < 0 ? null : headers.substring(i + key.length(), end);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
