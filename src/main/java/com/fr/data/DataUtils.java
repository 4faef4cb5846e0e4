package com.fr.data;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.FRLogger;
import com.fr.web.utils.WebUtils;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers the data and web code share: request parameters, page templates, and turning database values
 * (blobs, clobs, streams) into what a cell shows.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * The request parameter of that name (CJK escapes decoded); null when there is none.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    /**
     * Writes the page template at that class path with its ${...} variables filled from map.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        WebUtils.writeOutTemplate(resource, res, map);
    }

    /**
     * The URL of the servlet that serves the request.
     */
    public static String createServletURL(HttpServletRequest req) {
        return WebUtils.createServletURL(req);
    }

    /**
     * The URL the request asked for, with its query.
     */
    public static String getOriginalURL(HttpServletRequest req) {
        return WebUtils.getOriginalURL(req);
    }

    /**
     * Turns a large database value into what a cell shows: a clob into its text; a blob, a stream or bytes into
     * a picture (showAsImage), a downloadable attachment (showAsDownload) or else the bytes.
     * With asAttachment a picture is kept as an attachment (pages fetch it by id) instead of an image object.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, boolean showAsDownload, String fileName,
                                           boolean asAttachment) {
        // A clob is read to text before any byte handling; a failed read gives null.
        if (value instanceof Clob) {
            return readClob((Clob) value);
        }
        byte[] bytes = readBytes(value);
        // Values that are not bytes, a blob or a stream, and reads that failed, are returned
        // unchanged.
        if (bytes == null) {
            return value;
        }
        // When both are set, download wins over showing an image.
        if (showAsDownload) {
            return keep("other", fileName, bytes);
        }
        if (showAsImage) {
            if (asAttachment) {
                return keep("image", fileName, bytes);
            }
            try {
                // ImageIO.read returns null when no reader knows the format; the raw bytes are
                // returned then.
                Object image = ImageIO.read(new ByteArrayInputStream(bytes));
                return image == null ? bytes : image;
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return bytes;
            }
        }
        return bytes;
    }

    private static Attachment keep(String type, String fileName, byte[] bytes) {
        // A random id names the attachment; a null or empty file name falls back to that id.
        String id = UUID.randomUUID().toString();
        Attachment attachment = new Attachment(id, type, fileName == null || fileName.length() == 0 ? id : fileName, bytes);
        // The attachment is registered before it is returned, so a page can fetch it by id.
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }

    private static byte[] readBytes(Object value) {
        try {
            if (value instanceof byte[]) {
                return (byte[]) value;
            }
            if (value instanceof Blob) {
                // The stream is read to its end and closed, so a caller's InputStream can be used
                // only once.
                return readStream(((Blob) value).getBinaryStream());
            }
            if (value instanceof InputStream) {
                return readStream((InputStream) value);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String readClob(Clob clob) {
        try {
            Reader reader = clob.getCharacterStream();
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
