/*
 * Admits a request only when its template parameter carries a valid RSA signature made within the
 * configured time window. The public key is fetched over HTTP from the keyURL of the currently
 * configured privilege filter. It is kept in a static field shared by every instance and retried
 * on a timer with growing delays until it arrives. filter maps the result of doFilter to a vote:
 * SUCCESS, MP_AUTH_TIMEOUT, or on error the inherited hyperlink check. keyURL is saved in and
 * loaded from a PFKEYURL child element.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.ConfigManager;
import com.fr.data.DataUtils;
import com.fr.general.FRLogger;
import com.fr.general.http.HttpClient;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 数字签名的filter
 */
public class DigitalSignPrivilegeFilter extends BasePrivilegeFilter {
    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "PFKEYURL";
    /**
     * Searched in this order. The first non-blank parameter is the one whose value is signed.
     */
    private static final String[] CHECK_NAMES = {"reportlet", "reportlets",
            "chartlet", "formlet", "resultlet"};

    // key为1表示验证成功
    private static final int SUCCESS = 1;
    // key为0表示超时
    private static final int TIMEOUT = 0;
    // key为-1表示验证错误
    private static final int ERROR = -1;
    // 获取公钥重试间隔的基数
    public static int TIME_OUT = 2000;
    // 公钥
    private static PublicKey publicKey = null;

    /**
     * Counts every call to toGetPublicKey and is never reset. The retry delay grows with its
     * square.
     */
    private static int toGetKeyCount = 0;

    private String keyURL = null;

    public DigitalSignPrivilegeFilter() {
        this(null);
    }

    public DigitalSignPrivilegeFilter(String keyURL) {
        this.keyURL = keyURL;
    }

    public String getKeyURL() {
        return keyURL;
    }

    public void setKeyURL(String keyURL) {
        this.keyURL = keyURL;
    }

    @Override
    public void init4Server() {
        // Passing false only schedules the first fetch instead of fetching during initialisation.
        toGetPublicKey(false);
    }

    private static synchronized void toGetPublicKey(boolean isRegister) {
        toGetKeyCount++;
        if (isRegister) {
            try {
                getPublicKey();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        // Retries stop as soon as another filter type is configured.
        if (!(PrivilegeManager.getInstance().getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter)) {
            return;
        }
        //动态获取公钥的定时器
        if (publicKey == null) {
            // Delay is the count squared times TIME_OUT. The call from init4Server makes the count
            // 1 and waits 2000 ms, the first retry makes it 2 and waits 8000 ms, and the next
            // waits 18000 ms. A new Timer replaces the shared reference each time.
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = new Timer();
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            toGetPublicKey(true);
                        }
                    },
                    // n^2 * TIME_OUT
                    toGetKeyCount * toGetKeyCount * TIME_OUT);

        }
    }


    /**
     * 从keyURL动态获取公钥
     *
     * @throws Exception 获取或生成公钥失败
     */
    public static synchronized void getPublicKey() throws Exception {
        if (publicKey != null) {
            return;
        }
        // The key URL comes from whichever filter is currently configured, not from the instance
        // that triggered the call, since this method is static.
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        if (!(filter instanceof DigitalSignPrivilegeFilter)) {
            throw new Exception("No DigitalSign Settings Info exists!");
        }

        String keyURL = ((DigitalSignPrivilegeFilter) filter).getKeyURL();
        if (StringUtils.isBlank(keyURL)) {
            throw new Exception("Get PublicKey Url is blank");
        }
        HttpClient hc = new HttpClient(keyURL);
        // 去获取公钥accessor
        int response = hc.getResponseCode();
        if (response != 200) {
            throw new Exception("Get PublicKey method failed, status is : "
                    + response);
        }
        try {
            String keyRequest = hc.getResponseText();
            if (StringUtils.isBlank(keyRequest)) {
                throw new Exception("Get PublicKey failed, response is "
                        + keyRequest);
            }
            // The body must be two decimal integers, modulus then exponent, joined by one
            // ampersand. For example, 3233&17 splits into modulus 3233 and exponent 17, while a
            // body with no ampersand or with three parts is rejected.
            String[] keys = keyRequest.split("&");
            if (keys == null || keys.length != 2) {
                throw new Exception(
                        "Get PublicKey failed, response style is wrong");
            }
            BigInteger modulus = null;
            BigInteger exponent = null;
            try {
                modulus = new BigInteger(keys[0]);
                exponent = new BigInteger(keys[1]);
            } catch (Exception e) {
                throw new Exception(
                        "Generate PublicKey failed, response style is wrong, modulus str is "
                                + keys[0] + ", exponent str is " + keys[1]);
            }
            publicKey = RSAUtils.generateRSAPublicKey(modulus, exponent);
            if (publicKey != null) {
                FRLogger.getLogger().infoWithServerLevel("Get PF KEY Successfully!");
            }
        } finally {
            // The connection is released whether key creation succeeds or fails.
            hc.release();
        }
    }

    /**
     * Fetches the key lazily when it is still missing and reports failures as false instead of
     * throwing.
     */
    public static boolean verify(byte[] data, byte[] digitalSign) {
        if (publicKey == null) {
            try {
                getPublicKey();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
                return false;
            }
        }
        if (publicKey == null) {
            FRLogger.getLogger().error("No publicKey exists, verify failed.");
            return false;
        }
        try {
            return RSAUtils.verify(data, digitalSign, publicKey);
        } catch (Exception e) {
            FRLogger.getLogger().error(
                    "Privilege Filter Verify Failed " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public PrivilegeVote filter(HttpServletRequest req) {
        int filterResult = doFilter(req);
        if (filterResult == SUCCESS) {
            return PrivilegeVoteImpls.SUCCESS;
        } else if (filterResult == TIMEOUT) {
            return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
        } else {
            // Only an ERROR result reaches the hyperlink check, which here uses this class's
            // getTimeout.
            return super.isHyperLinkNoCheck(req);
        }
    }

    private int doFilter(HttpServletRequest req) {
        String verifyStr = null;
        for (int i = 0; i < CHECK_NAMES.length; i++) {
            verifyStr = DataUtils.getHTTPRequestParameter(req, CHECK_NAMES[i]);
            if (StringUtils.isNotBlank(verifyStr)) {
                break;
            }
        }
        // A request naming no template is let through without a signature.
        if (StringUtils.isBlank(verifyStr)) {
            return SUCCESS;
        }
        String verifySign = DataUtils.getHTTPRequestParameter(req,
                "fr_dsigninfo");
        if (StringUtils.isBlank(verifySign)) {
            return ERROR;
        }
        String serverTimeStr = DataUtils.getHTTPRequestParameter(req,
                "fr_dscurrenttime");
        if (StringUtils.isBlank(serverTimeStr)) {
            return ERROR;
        }
        try {
            long serviceTime = Long.parseLong(serverTimeStr);
            // Example: with a 10000 ms timeout, a timestamp 12000 ms old gives TIMEOUT. An
            // unparsable timestamp gives ERROR.
            if (System.currentTimeMillis() - serviceTime > getTimeout()) {
                return TIMEOUT;
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return ERROR;
        }
        String userName = null;
        // getSession(false) does not create a session. Without one, the user name is simply left
        // out of the signed text.
        HttpSession httpSession = req.getSession(false);
        if (httpSession != null) {
            userName = (String) httpSession
                    .getAttribute("fr_username");
        }
        String op = DataUtils.getHTTPRequestParameter(req, "op");
        // The signed text is the target value, then op, the timestamp and the session user name,
        // each after an ampersand and skipped when absent. Reportlet a.cpt, op write, time 1000
        // and user u1 give a.cpt&write&1000&u1. With no op and no session it is a.cpt&1000.
        verifyStr += (op != null ? "&" + op : "") + "&" + serverTimeStr +
                (userName != null ? "&" + userName : "");
        byte[] buffer = null;
        try {
            // The text is turned into bytes as ISO-8859-1 and the signature parameter is decoded
            // from hex, so the signer must use the same encodings.
            buffer = verifyStr.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return ERROR;
        }
        boolean success = false;
        if (DigitalSignPrivilegeFilter.verify(buffer,
                RSAUtils.hexStringToBytes(verifySign))) {
            success = true;
        }
        if (success) {
            return SUCCESS;
        } else {
            return ERROR;
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only the text of a PFKEYURL child is read, and other nodes are ignored.
        if (reader.isChildNode()) {
            if (XML_TAG.equals(reader.getTagName())) {
                keyURL = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is written only when a URL is set, so a null URL reads back as null.
        if (keyURL != null) {
            writer.startTAG(XML_TAG).textNode(keyURL).end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The key and the retry counter are static, so the clone shares them with the original.
        DigitalSignPrivilegeFilter filter = (DigitalSignPrivilegeFilter) super
                .clone();
        filter.keyURL = this.keyURL;

        return filter;
    }

    @Override
    public int getID() {
        return 2;
    }

    @Override
    protected long getTimeout() {
        // Returns the digital-sign timeout instead of the user-name timeout used by the base
        // filter.
        return ConfigManager.getInstance().getDigitalPrivilegeTimeout();
    }
}
