package com.fr.base;

import java.awt.Image;
import java.io.ByteArrayOutputStream;

import com.fr.general.GeneralUtils;

/**
 * Base64 text of bytes and images (the standard alphabet, one line), over java.util.Base64.
 */
public class Base64 {

    /**
     * Null gives null. The output has no line breaks, unlike MIME encoding.
     */
    public static String encode(byte[] bytes) {
        return bytes == null ? null : java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /** The image written in the format ("png"...) as Base64 text. */
    public static String encode(Image image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GeneralUtils.writeImage(image, format, out);
        return encode(out.toByteArray());
    }

    /** The bytes of Base64 text; line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String text) {
        // Null gives null. The MIME decoder accepts line breaks that the basic decoder would
        // reject.
        return text == null ? null : java.util.Base64.getMimeDecoder().decode(text);
    }
}
