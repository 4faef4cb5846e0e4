package com.fr.general;

/**
 * A value kept masked with a key: in a template ("Encrypt" values) or sent by a page (the platform
 * manager's name and password). The masked form is four hex digits a character, each character
 * xor-ed with the key's character at the same place (the key repeats); the page masks it the same way.
 */
public class Decrypt {

    private final String text;
    private final String key;

    public Decrypt(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * The plain text of the masked text; text that is not in the masked form (or an empty key) is
     * taken as already plain.
     */
    public static String decrypt(String text, String key) {
        // A length that is not a multiple of four cannot be the masked form, so the text is
        // returned unchanged.
        if (text == null || key == null || key.length() == 0 || text.length() % 4 != 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length() / 4);
        for (int i = 0; i < text.length(); i += 4) {
            int v = 0;
            for (int k = i; k < i + 4; k++) {
                int d = Character.digit(text.charAt(k), 16);
                // A single non-hex digit means the text is plain: the whole input comes back,
                // never a partial result.
                if (d < 0) {
                    return text;
                }
                v = v * 16 + d;
            }
            // The key index is the character index i / 4. Example: with key "K" (0x4B), "0023" is
            // 0x23 ^ 0x4B = 0x68, which is 'h'.
            sb.append((char) (v ^ key.charAt(i / 4 % key.length())));
        }
        return sb.toString();
    }

    /** The plain value. */
    public String toString() {
        return decrypt(text, key);
    }
}
