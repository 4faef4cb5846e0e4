package com.fr.base.headerfooter;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

/**
 * A text in a header or footer, written in its font.
 */
public class TextHFElement extends HFElement {

    private static final long serialVersionUID = 1L;

    private String text;
    private FRFont frFont = FRFont.getInstance();

    public TextHFElement() {
        this("");
    }

    public TextHFElement(String text) {
        // Null becomes "", so the text is never null. hashCode and toString rely on that.
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont == null ? FRFont.getInstance() : frFont;
    }

    public boolean equals(Object o) {
        // The exact class must match, so a DateHFElement never equals a TextHFElement with the
        // same text.
        return o != null && o.getClass() == getClass() && ComparatorUtils.equals(text, ((TextHFElement) o).text)
                && ComparatorUtils.equals(frFont, ((TextHFElement) o).frFont);
    }

    public int hashCode() {
        // The font is left out of the hash. Elements that are equal still hash alike.
        return getClass().hashCode() ^ text.hashCode();
    }

    public String toString() {
        return text;
    }
}
