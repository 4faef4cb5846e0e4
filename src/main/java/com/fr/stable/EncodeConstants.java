package com.fr.stable;

/**
 * Text encodings that the server's settings offer.
 */
public class EncodeConstants {

    /** The encodings a user may choose for the server's output. */
    public static final String[] ENCODING_ARRAY = {
        "UTF-8", "GBK", "GB2312", "GB18030", "BIG5", "ISO-8859-1", "US-ASCII", "UTF-16",
        "EUC-JP", "Shift_JIS", "EUC-KR", "windows-1252"
    };
}
