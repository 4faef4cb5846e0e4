package com.fr.web;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Browsers told apart by their User-Agent, and the download names written for them.
 */
public class BrowserTest {

    private static final String IE8 = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)";
    /**
     * IE11 has no MSIE token, yet it still counts as IE.
     */
    private static final String IE11 = "Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0) like Gecko";
    private static final String CHROME = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";
    private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 Version/17.0 Mobile/15E148 Safari/604.1";

    @Test
    public void oldInternetExplorersNeedTheirWorkArounds() {
        Browser ie8 = Browser.resolve(IE8);
        assertTrue(ie8.isIE());
        assertEquals("8.0", ie8.getVersion());
        // IE8 loads canvas support; IE11 does not.
        assertTrue(ie8.shouldLoadCanvas());
        assertFalse(ie8.isQuirksModel());
        Browser ie11 = Browser.resolve(IE11);
        assertTrue(ie11.isIE());
        assertFalse(ie11.shouldLoadCanvas());
        Browser chrome = Browser.resolve(CHROME);
        assertFalse(chrome.isIE());
        assertEquals("Chrome", chrome.getBrowser());
        assertTrue(chrome.supportCanvas());
        assertFalse(chrome.isMobile());
        assertTrue(Browser.resolve(IPHONE).isMobile());
        assertTrue(Browser.resolve(FIREFOX).isFireFox());
        // A null User-Agent gives "Other" rather than failing.
        assertEquals("Other", Browser.resolve((String) null).getBrowser());
    }

    @Test
    public void downloadNamesAreEncodedForTheBrowser() {
        // Chrome gets percent-encoded UTF-8: the space as %20, not +, and the character as its
        // three bytes.
        assertEquals("a%20b%E6%8A%A5", Browser.resolve(CHROME).getEncodedFileName4Download("a b\u62a5"));
        // Firefox gets the UTF-8 bytes as ISO-8859-1 characters, one character for each byte.
        assertEquals(new String("a\u62a5".getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.charset.StandardCharsets.ISO_8859_1), Browser.resolve(FIREFOX).getEncodedFileName4Download("a\u62a5"));
    }
}
