package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachments the server holds, by id, until they are removed (when their session ends).
 */
public class AttachmentSource {
    /**
     * A ConcurrentHashMap, as many requests may reach it at once. It rejects null keys and values,
     * which the checks below keep out.
     */
    private static final Map<String, Attachment> ATTACHMENTS = new ConcurrentHashMap<String, Attachment>();

    private AttachmentSource() {
    }

    /**
     * The attachment of that id; null when there is none.
     */
    public static Attachment getAttachment(String id) {
        // A null id gives null instead of the NullPointerException the map would throw.
        return id == null ? null : ATTACHMENTS.get(id);
    }

    /**
     * Keeps the attachment under the id, replacing one kept there before.
     */
    public static void putAttachment(String id, Attachment attachment) {
        // A null id or attachment is ignored silently; nothing is stored.
        if (id != null && attachment != null) {
            ATTACHMENTS.put(id, attachment);
        }
    }

    public static void removeAttachment(String id) {
        if (id != null) {
            ATTACHMENTS.remove(id);
        }
    }
}
