package com.fr.cache;

import java.io.Serializable;

/**
 * A file kept by the server for a while under an id: an uploaded file, a picture made for a page
 * or a login picture. Pages refer to it by id and fetch it later.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    // the kind of content, e.g. "image"
    private String type;
    private String filename;
    private byte[] bytes;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        // The array is kept as given, so a later change to it by the caller shows in getBytes.
        this.bytes = bytes;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * The file name, which may be null if null was passed in.
     */
    public String toString() {
        return filename;
    }
}
