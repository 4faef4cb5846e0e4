package com.fr.stable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text encodings used between the server and the browser: the "cjk" form, HTML and JavaScript escapes,
 * and the reversible masking of passwords kept in setting files.
 */
public class CodeUtils {

    /** Marks a masked password; text without it is a password kept as it is. */
    private static final String PASSWORD_PREFIX = "___";
    private static final int[] PASSWORD_MASK = {19, 78, 10, 15, 100, 213, 43, 23};

    /**
     * The cjk form that URLs and cookies carry: every character above 127, and '[' and ']',
     * becomes its code in hex between brackets ("中" is "[4e2d]"); other characters stay.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127 || c == '[' || c == ']') {
                // The hex is not padded, so 'é' gives "[e9]". Brackets are encoded too ('[' gives
                // "[5b]"), so literal brackets never pass through unchanged.
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Undoes cjkEncode: "[hex]" becomes its character when the code is one that cjkEncode writes
     * (above 127, or '[' and ']'); any other bracketed text is kept as it is.
     */
    public static String cjkDecode(String text) {
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '[' ? text.indexOf(']', i + 1) : -1;
            // Only one to four hex digits between the brackets count as a code. "[]" and "[12345]"
            // stay as written.
            int code = end > i + 1 && end - i - 1 <= 4 ? hexValue(text, i + 1, end) : -1;
            // Codes of 127 or below other than the brackets are kept as written, so "[41]" stays
            // "[41]". This matches what cjkEncode never writes.
            if (code > 127 || code == '[' || code == ']') {
                sb.append((char) code);
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /** The value of the hex digits from start to end, or -1 if one is not a hex digit. */
    private static int hexValue(String s, int start, int end) {
        int v = 0;
        for (int i = start; i < end; i++) {
            int d = Character.digit(s.charAt(i), 16);
            if (d < 0) {
                return -1;
            }
            // Every caller passes at most four digits, so the value always fits in a char.
            v = v * 16 + d;
        }
        return v;
    }

    /**
     * The text safe inside HTML: &amp; &lt; &gt; &quot; and &#39; escaped, line breaks as &lt;br&gt;,
     * and runs of spaces kept with &amp;nbsp;.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\r':
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        // "\r\n" counts as a single break.
                        i++;
                    }
                    sb.append("<br>");
                    break;
                case '\n': sb.append("<br>"); break;
                // Three spaces give " &nbsp;&nbsp;": the first of a run stays a plain space.
                case ' ':
                    // a space after a space would be swallowed by the browser
                    sb.append(i > 0 && text.charAt(i - 1) == ' ' ? "&nbsp;" : " ");
                    break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text safe inside a JavaScript string literal in either quotes, and inside a script tag. */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\f': sb.append("\\f"); break;
                case '\b': sb.append("\\b"); break;
                // < and > are escaped so that "</script>" inside the text cannot end the script
                // tag.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Text as the browser may send it, made plain: the cjk form undone, then %XX escapes read as UTF-8
     * bytes ('+' stays, as in a path). A '%' that starts no escape is kept.
     */
    public static String decodeText(String text) {
        // cjkDecode only gives characters above 127 or brackets, never '%', so undoing it first
        // creates no new escapes.
        String s = cjkDecode(text);
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            // An escape needs two hex digits after the '%'. "%zz", or "%4" at the end, is kept as
            // written.
            int v = s.charAt(i) == '%' && i + 3 <= s.length() ? hexValue(s, i + 1, i + 3) : -1;
            if (v >= 0) {
                // Consecutive escapes are gathered as bytes, so a character written as several
                // UTF-8 escapes comes out as one character.
                bytes.write(v);
                i += 3;
                continue;
            }
            if (bytes.size() > 0) {
                // Bytes that are not valid UTF-8 become the replacement character rather than
                // failing.
                sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            sb.append(s.charAt(i));
            i++;
        }
        // Escapes at the very end of the text are flushed here.
        if (bytes.size() > 0) {
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /**
     * Masks a password for a setting file: "___" then four hex digits a character, each character
     * xor-ed with a repeating mask. Not a cipher: it only keeps the password from being read at a glance.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // A char xor-ed with a mask below 256 stays within 16 bits, so four hex digits always
            // hold it. "ab" becomes "___" followed by eight hex digits.
            int v = password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length];
            String hex = Integer.toHexString(v);
            for (int k = hex.length(); k < 4; k++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /** Undoes passwordEncode; text that passwordEncode did not make is taken as a plain password. */
    public static String passwordDecode(String text) {
        // Text with the prefix and a fitting length is decoded even if it was written plain.
        if (text == null || !text.startsWith(PASSWORD_PREFIX)
                || (text.length() - PASSWORD_PREFIX.length()) % 4 != 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = PASSWORD_PREFIX.length(), k = 0; i < text.length(); i += 4, k++) {
            int v = hexValue(text, i, i + 4);
            // One group that is not hex makes the whole text be taken as a plain password.
            if (v < 0) {
                return text;
            }
            // k counts characters from 0, so the mask lines up exactly as in passwordEncode.
            sb.append((char) (v ^ PASSWORD_MASK[k % PASSWORD_MASK.length]));
        }
        return sb.toString();
    }
}
