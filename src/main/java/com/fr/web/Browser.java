package com.fr.web;

import com.fr.stable.StringUtils;
import com.fr.stable.web.BrowserProvider;

import javax.servlet.http.HttpServletRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser a request comes from, read from its User-Agent header, and what the HTML and
 * downloads written for it must take care of. Old Internet Explorers need the most work-arounds.
 */
public class Browser implements BrowserProvider {

    private static final String IE = "IE";
    private static final String FIREFOX = "Firefox";
    private static final String CHROME = "Chrome";
    private static final String SAFARI = "Safari";
    private static final String OPERA = "Opera";
    private static final String EDGE = "Edge";
    private static final String OTHER = "Other";

    /**
     * "MSIE n" names IE 10 and older; IE 11 leaves it out and gives its version as "rv:n" after
     * "Trident/".
     */
    private static final Pattern MSIE = Pattern.compile("MSIE (\\d+)");
    private static final Pattern TRIDENT = Pattern.compile("Trident/.*rv:(\\d+)");

    private final String name;
    // the major version of Internet Explorer; 0 for other browsers
    private final int ieVersion;
    private final boolean mobile;

    private Browser(String name, int ieVersion, boolean mobile) {
        this.name = name;
        this.ieVersion = ieVersion;
        this.mobile = mobile;
    }

    /** The browser of the request (a desktop browser of no known kind when there is no request). */
    public static Browser resolve(HttpServletRequest req) {
        // Without a request the User-Agent is empty: an "Other" desktop browser.
        return resolve(req == null ? null : req.getHeader("User-Agent"));
    }

    /** The browser that the User-Agent text names. */
    public static Browser resolve(String userAgent) {
        String ua = userAgent == null ? StringUtils.EMPTY : userAgent;
        // Mobile is judged apart from the name, so Safari on an iPad is a mobile Safari.
        boolean mobile = ua.contains("Mobile") || ua.contains("Android") || ua.contains("iPhone")
                || ua.contains("iPad") || ua.contains("iPod");
        Matcher m = MSIE.matcher(ua);
        if (m.find()) {
            return new Browser(IE, Integer.parseInt(m.group(1)), mobile);
        }
        m = TRIDENT.matcher(ua);
        if (m.find()) {
            return new Browser(IE, Integer.parseInt(m.group(1)), mobile);
        }
        // Order matters: Edge, Opera and Chrome all carry "Chrome" or "Safari" in their
        // User-Agent, so each is tested before the name it contains. "Edg/" marks the
        // Chromium-based Edge.
        if (ua.contains("Edge/") || ua.contains("Edg/")) {
            return new Browser(EDGE, 0, mobile);
        }
        if (ua.contains("Firefox")) {
            return new Browser(FIREFOX, 0, mobile);
        }
        if (ua.contains("OPR/") || ua.contains("Opera")) {
            return new Browser(OPERA, 0, mobile);
        }
        if (ua.contains("Chrome") || ua.contains("Chromium")) {
            return new Browser(CHROME, 0, mobile);
        }
        if (ua.contains("Safari")) {
            return new Browser(SAFARI, 0, mobile);
        }
        return new Browser(OTHER, 0, mobile);
    }

    public String getBrowser() {
        return name;
    }

    public String getFlashPlayerInstallerURL() {
        return isIE() ? "https://get.adobe.com/flashplayer/otherversions/" : "https://get.adobe.com/flashplayer/";
    }

    /** The version of Internet Explorer as "8.0"; "" for other browsers. */
    public String getVersion() {
        // IE 11 gives "11.0".
        return isIE() ? ieVersion + ".0" : "";
    }

    public boolean isIE() {
        return IE.equals(name);
    }

    private boolean isOldIE(int belowVersion) {
        // Other browsers have version 0, hence the isIE test; the bound is exclusive, so
        // isOldIE(9) covers IE 8 and older.
        return isIE() && ieVersion < belowVersion;
    }

    public boolean isFireFox() {
        return FIREFOX.equals(name);
    }

    public boolean isMobile() {
        return mobile;
    }

    /** Internet Explorer before 9, which lacks canvas and lays absolute layers out its own way. */
    public boolean isLowIEVersion() {
        return isOldIE(9);
    }

    /** IE 7 and older lay pages out in quirks mode. */
    public boolean isQuirksModel() {
        return isOldIE(8);
    }

    public boolean shouldWrapCenter() {
        return isOldIE(8);
    }

    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    /** IE before 9 draws vector shapes with VML instead of canvas or SVG. */
    public boolean shouldConsiderVML() {
        return isOldIE(9);
    }

    public boolean supportCanvas() {
        return !isOldIE(9);
    }

    /** Whether chart scripts must bring their own canvas emulation (IE before 9). */
    public boolean shouldLoadCanvas() {
        return !supportCanvas();
    }

    public boolean shouldWriteResizableFeature() {
        return true;
    }

    public boolean supportBoxModel() {
        return !isQuirksModel();
    }

    /** Old IEs size a td with its borders, so heavy borders need their own care. */
    public boolean shouldConsiderHeavyTD() {
        return isOldIE(8);
    }

    public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
        return isOldIE(8);
    }

    public boolean shouldConsiderLineBorder() {
        return isIE();
    }

    /**
     * Whether only the hidden rows at the end of a merged cell are left out (the others kept);
     * old IEs need it when the writer says tail rows may be hidden.
     */
    public boolean justDealWithTheHiddenRowsOfTail(boolean iterateFirstRow) {
        // True only for IE 8 and older, and only when iterateFirstRow is set.
        return isOldIE(9) && iterateFirstRow;
    }

    public boolean shouldAddHiddenTr() {
        return isOldIE(8);
    }

    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isQuirksModel();
    }

    public boolean supportTransparentImage() {
        // False only for IE 6 and older.
        return !isOldIE(7);
    }

    public boolean isUseTDWidthInTable() {
        return isOldIE(8);
    }

    public boolean isNoBlurInImage() {
        // False for every IE, not just old ones.
        return !isIE();
    }

    public boolean needAdjustLineHeight() {
        return isIE();
    }

    public boolean countHiddenItemForSpan() {
        // False for every IE, IE 11 included.
        return !isIE();
    }

    public boolean skipEmptyPart() {
        return !isOldIE(9);
    }

    public boolean addHiddenTRAhead() {
        return isOldIE(9);
    }

    public boolean fixRowByBorder() {
        return isOldIE(8);
    }

    public boolean fixFrozenOffsetByBorder() {
        return isOldIE(8);
    }

    /** Whether pre-calculated pages must leave the DOCTYPE out (old IEs judge the page type by it). */
    public boolean shouldCheckHTMLType() {
        return isOldIE(9);
    }

    /** Whether a zip download needs its content type set (IE guesses wrongly otherwise). */
    public boolean shouldSetContentTypeOnZipDownload() {
        return isIE();
    }

    /**
     * The file name as the browser reads it in a Content-Disposition header: URL-encoded UTF-8
     * (blanks as %20) for most browsers, the UTF-8 bytes as they are for Firefox and Safari.
     */
    public String getEncodedFileName4Download(String fileName) {
        String n = fileName == null ? StringUtils.EMPTY : fileName;
        if (isFireFox() || SAFARI.equals(name)) {
            // Each UTF-8 byte becomes one char, so a container writing the header in ISO-8859-1
            // sends the bytes unchanged: "é" becomes "Ã©".
            return new String(n.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        }
        try {
            // URLEncoder writes blanks as "+", which browsers keep in file names; a literal "+" is
            // already %2B, so only blanks change: "a b.xls" gives "a%20b.xls".
            return URLEncoder.encode(n, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected.
            return n;
        }
    }

    public String toString() {
        // Reads like "IE 8 mobile" or "Chrome".
        return name + (isIE() ? " " + ieVersion : "") + (mobile ? " mobile" : "");
    }
}
