/*
 * Serves bundled client resources picked by the "resource" request parameter: the main script,
 * CSS, toolbar icon CSS, i18n script, chart, FS and mobile files. The request "cmd=refresh" clears
 * caches instead of writing anything. The main script is jQuery plugins, then a rendered
 * server-init snippet with i18n strings, then the client scripts. Those parts are built lazily
 * into static buffers, and the full web script is cached per request URL and locale. The static
 * state is shared by all requests and is read and written inside class-synchronized methods. An
 * environment-change listener clears the per-URL script map.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.file.ExtraClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.web.Browser;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbedResourceHandler extends AbstractServiceAction {
    public static final String MAIN_JS_FILE = "finereport.js";
    public static final String TOOLBAR_CSS_FILE = "toolbar.css";
    public static final String MAIN_CSS_FILE = "finereport.css";
    public static final String I18N_JS_FILE = "i18n.js";
    public static final String CHART_JS_FILE = "finereport.chart.js";
    public static final String FS_JS_FILE = "finereport.fs.js";
    public static final String FS_CSS_FILE = "finereport.fs.css";
    public static final String MOBILE_JS_FILE = "finereport.fmobile.js";
    public static final String MOBILE_CSS_FILE = "finereport.fmobile.css";

    /**
     * Rendered with a fresh Calculator on every buildMainScript call. It creates the global FR
     * object if absent and adds the server URLs, project name and heartbeat flag to it.
     */
    private final static String SERVER_INIT_TEMPLATE = "if (window.FR == null) {window.FR = {};}" +
            "$.extend(FR, {servletURL : '${servletURL}',serverURL : '${serverURL}',server : '${serverURL}${contextPath}',PROJECTNAME:'${lic_PROJECTNAME}',shouldSendHeartBeat : ${session_heart_beat}});";

    /**
     * Lazily built caches. A null value means the next request reads and joins the files again.
     */
    private static StringBuffer webJqueryScripts = null;
    private static StringBuffer webClientScripts = null;
    private static StringBuffer webCssCache = null;
    private static StringBuffer mobileJqueryScripts = null;
    private static StringBuffer mobileClientScripts = null;
    private static StringBuffer mobileCssCache = null;


    /**
     * Holds the i18n script for currentLocale only. Any request for a different locale rebuilds it
     * and replaces currentLocale.
     */
    private static StringBuffer i18nScriptCache = null;
    public static Locale currentLocale = null;

    private static EmbedResourceHandler instance = new EmbedResourceHandler();

    /**
     * Computed once from the license at class load. When false, getMobileScript throws instead of
     * returning a script.
     */
    private static boolean mobileEnabled = true;

    static {
        mobileEnabled = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MOBILE_SHOW.support();
        // Only the per-URL map is cleared here. The jQuery, client-script, CSS and i18n buffers
        // keep their content.
        GeneralContext.addEnvChangedListener(
                new EnvChangedListener() {
                    public void envChanged() {
                        clearScriptCache();
                    }
                }
        );
    }

    /**
     * Set when the singleton is constructed. It is reported for every resource except the toolbar
     * CSS.
     */
    private long lastModifiedTime = -1;

    /**
     * Entries already in scriptCache keep the earlier client script text until that map is
     * cleared.
     */
    public static synchronized void setWebClientScriptBuffer(StringBuffer buffer) {
        webClientScripts = buffer;
    }

    private static String mobileJsContent = "";
    private static String mobileCssContent = "";

    // 按请求地址和语言缓存的客户端脚本
    private static  final Map scriptCache = new HashMap();

    private EmbedResourceHandler() {
        lastModifiedTime = System.currentTimeMillis();
    }

    public static EmbedResourceHandler getInstance() {
        return instance;
    }

    public String actionOP() {
        return "emb";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        if (isRefreshRequest(req)) {
            refreshCache();
        } else {
            writeResource(req, res);
        }
    }

    private boolean isRefreshRequest(HttpServletRequest req) {
        return ComparatorUtils.equals("refresh", WebUtils.getHTTPRequestParameter(req, "cmd"));
    }

    /**
     * Besides emptying the per-URL map, this drops the web client buffer so the next getWebScript
     * reads those files again. The jQuery, CSS, mobile and i18n caches are kept.
     */
    private static synchronized void refreshCache() {
        clearScriptCache();
        webClientScripts = null;
    }

    /**
     * 获取给定的资源修改时间
     *
     * @param resName 资源名
     * @return 资源修改时间
     */
    public long getResourceLastModified(String resName) {
        // Toolbar CSS follows IconManager's own timestamp. Every other resource reports the
        // handler's construction time.
        if (ComparatorUtils.equals(TOOLBAR_CSS_FILE, resName)) {
            return IconManager.getLastModified();
        }
        return lastModifiedTime;
    }

    /**
     * 按resource参数输出对应的资源内容.
     *
     * @param req 请求对象
     * @param res 响应对象
     * @throws Exception 错误
     */
    public static void writeResource(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The servletURL value feeds only the CSS template in the main CSS branch. The icon CSS is
        // refreshed in the same step.
        if (WebUtils.getHTTPRequestParameter(req, "__addprefix__") != null) {
            params.put("servletURL", WebUtils.createServletURL(req));
            IconManager.getIconManager().refreshCss();
        }

        //resource后面紧跟着是文件名
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        PrintWriter pw = WebUtils.createPrintWriter(res);

        ResourceWriter.setContentTypeByExtension(resource, res);

        if (ComparatorUtils.equals(MAIN_JS_FILE, resource)) {
            // An explicit "__fr_locale__" parameter wins. Otherwise the request locale is used, or
            // the FRContext locale when there is no request.
            Locale locale = StableUtils.createLocale(WebUtils.getHTTPRequestParameter(req, "__fr_locale__"));
            if (locale == null) {
                locale = (req == null) ? FRContext.getLocale() : req.getLocale();
            }

            // Mobile browsers go through getMobileScript, which gives the mobile bundle only to
            // app requests. Other mobile browsers fall back to the web script.
            pw.write(Browser.resolve(req).isMobile() ? getMobileScript(req, locale) : getWebScript(req, locale));

        } else if (ComparatorUtils.equals(MAIN_CSS_FILE, resource)) {

            String cssFile = Browser.resolve(req).isMobile() ? getCssForRequest(req) : getWebCss();
            TemplateUtils.dealWithTemplate(new StringReader(cssFile), pw, params);

        } else if (ComparatorUtils.equals(TOOLBAR_CSS_FILE, resource)) {
            String iconCss = getIconCss(req);
            if (iconCss == null) {
                iconCss = "";
            }
            pw.write(iconCss);

        } else if (ComparatorUtils.equals(I18N_JS_FILE, resource)) {
            // Produces only the server-init snippet and i18n strings, without jQuery or client
            // scripts. It always uses the request locale and ignores "__fr_locale__".
            pw.write(buildMainScript(req, req == null ? FRContext.getLocale() : req.getLocale()));
        } else if (ComparatorUtils.equals(CHART_JS_FILE, resource)) {
            // Browsers that need canvas get the IE chart file list; all others get the standard
            // list.
            writeJavaScript(res,
                    Browser.resolve(req).shouldLoadCanvas() ?
                            concatFiles(StableFactory.getChartFiles4IEWebClient())
                            : concatFiles(StableFactory.getChartFiles4WebClient()));
        } else if (ComparatorUtils.equals(MOBILE_JS_FILE, resource)) {
            // These branches write through writeJavaScript, which sets text/javascript with the
            // server charset. The extension-based content type set above is then replaced.
            writeJavaScript(res, mobileJsContent);
        } else if (ComparatorUtils.equals(MOBILE_CSS_FILE, resource)) {
            TemplateUtils.dealWithTemplate(new StringReader(mobileCssContent), pw);
        } else if (ComparatorUtils.equals(FS_JS_FILE, resource)) {
            writeJavaScript(res, concatFiles(StableFactory.getFSJavaScriptFiles4WebClient()));
        } else if (ComparatorUtils.equals(FS_CSS_FILE, resource)) {
            writeCss(res, concatFiles(StableFactory.getFSCssFiles4WebClient()));
        }

        pw.flush();
        pw.close();
    }

    public static void setMobileJsContent(String content) {
        mobileJsContent = content;
    }

    public static void setMobileCssContent(String content) {
        mobileCssContent = content;
    }


    private static void writeJavaScript(HttpServletResponse res, String content) throws IOException {
        String charset;
        ConfigManager config = ConfigManager.getInstance();
        // The charset comes from the server configuration, not from the request.
        charset = config.getServerCharset();
        //javascript file
        PrintWriter pw = WebUtils.createPrintWriter(res);
        res.setContentType("text/javascript;charset=" + charset);
        pw.write(content);
        pw.flush();
        pw.close();
    }

    private static void writeCss(HttpServletResponse res, String content) throws IOException {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        TemplateUtils.dealWithTemplate(new StringReader(content), pw);
    }

    private synchronized static String buildMainScript(HttpServletRequest req, Locale locale) throws Exception {
        // The server-init part is rendered on every call, while the i18n part comes from the
        // locale cache. The ";" keeps the two statements separate when they are joined.
        StringBuffer buf = new StringBuffer();
        buf.append(TemplateUtils.render(SERVER_INIT_TEMPLATE, Calculator.createCalculator())).append(";");

        loadI18nScript(locale);

        buf.append(i18nScriptCache);
        return buf.toString();
    }

    /**
     * The rebuild runs when there is no cache, no stored locale, or a locale different from the
     * one stored. Only one locale is held at a time, so alternating locales rebuild on each
     * switch. When English is forced, Locale.US is what gets stored. A later request for the
     * original locale therefore differs again.
     */
    private static synchronized void loadI18nScript(Locale locale) {
        //载入i18n
        if (i18nScriptCache == null || currentLocale == null
                || !ComparatorUtils.equals(currentLocale, locale)) {
            JSONObject jo = new JSONObject();
            if (FRContext.isShouldForceEnglish()) {
                locale = Locale.US;
            }
            String[] localeFiles = StableFactory.getLocaleFiles();
            for (String localeFile : localeFiles) {
                ResourceBundle rb = null;
                // Each locale file tries the requested locale first, then Locale.US. If both fail,
                // the file is skipped and only logged. Keys are merged into one JSONObject, so a
                // key repeated in a later file replaces the earlier value.
                try {
                    rb = ResourceBundle.getBundle(localeFile, locale, Inter.class.getClassLoader());
                } catch (Exception e) {
                    try {
                        rb = ResourceBundle.getBundle(localeFile, Locale.US, Inter.class.getClassLoader());
                        FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
                    } catch (Exception exc) {
                        FRLogger.getLogger().error("No suitable international properties file");
                    }
                }
                if (rb != null) {
                    Enumeration<String> keys = rb.getKeys();
                    String key;
                    while (keys.hasMoreElements()) {
                        key = keys.nextElement();
                        try {
                            jo.put(key, rb.getString(key));
                        } catch (JSONException e) {
                            FRLogger.getLogger().error(e.getMessage(), e);
                        }
                    }
                }
            }

            Map<String, Object> params = new HashMap<>();
            params.put("i18n_props", jo);
            try {
                i18nScriptCache = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", params));
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            // currentLocale is updated even when rendering failed, in which case i18nScriptCache
            // keeps its previous value.
            currentLocale = locale;
        }
    }

    private static synchronized String getMobileScript(HttpServletRequest req, Locale locale) throws Exception {
        if (!mobileEnabled) {
            throw new RegistEditionException(VT4FR.MOBILE_SHOW);
        }

        if (WebUtils.isMobileAPPRequest(req)) {
            return buildMobileScript(req, locale);
        }

        return getWebScript(req, locale);
    }

    /**
     * Unlike the web script, the result is not cached per URL. The server-init and i18n part is
     * joined again on every call.
     */
    private synchronized static String buildMobileScript(HttpServletRequest req, Locale locale) throws Exception {

        if (mobileJqueryScripts == null) {
            mobileJqueryScripts = new StringBuffer();
            // This list matches the web jQuery list exactly. The two buffers are still built and
            // cached separately.
            String[] files = {
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/jquery.hotkeys.js",
                    "/com/fr/web/core/js/jquery.draggable.js",
                    "/com/fr/web/core/js/jquery.droppable.js",
                    "/com/fr/web/core/js/jquery.resizable.js",
                    "/com/fr/web/core/js/jquery.sortable.js",
            };
            mobileJqueryScripts.append(concatResources(files)).append("\n");
        }

        if (mobileClientScripts == null) {
            String[] files = StableFactory.getFiles4MobileWebClient();
            mobileClientScripts = new StringBuffer();
            mobileClientScripts.append(concatResources(files));
        }

        StringBuffer script = new StringBuffer();
        script.append(mobileJqueryScripts);
        script.append(buildMainScript(req, locale));
        script.append(mobileClientScripts);

        return script.toString();
    }

    public synchronized static String getWebScript(HttpServletRequest req, Locale locale) throws Exception {

        if (webJqueryScripts == null) {
            webJqueryScripts = new StringBuffer();
            String[] files = {
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/jquery.hotkeys.js",
                    "/com/fr/web/core/js/jquery.draggable.js",
                    "/com/fr/web/core/js/jquery.droppable.js",
                    "/com/fr/web/core/js/jquery.resizable.js",
                    "/com/fr/web/core/js/jquery.sortable.js",
            };
            webJqueryScripts.append(concatResources(files)).append("\n");
        }

        if (webClientScripts == null) {
            String[] files = StableFactory.getFiles4WebClient();
            webClientScripts = new StringBuffer();
            webClientScripts.append(concatResources(files));
        }

        // ResourceCacheKey 是基于 URL和locale为 key 缓存 client 端脚本
        ResourceCacheKey cacheKey = new ResourceCacheKey(req.getRequestURL().toString(), locale);
        // On a cache hit, buildMainScript is skipped. The server-init values and i18n text for
        // that key stay fixed until the map is cleared.
        String cachedScript = (String) scriptCache.get(cacheKey);
        if (cachedScript == null) {
            StringBuffer script = new StringBuffer();
            script.append(webJqueryScripts);
            script.append(buildMainScript(req, locale));
            script.append(webClientScripts);
            cachedScript = script.toString();
            scriptCache.put(cacheKey, cachedScript);
        }
        return cachedScript;

    }

    private static synchronized void clearScriptCache() {
        scriptCache.clear();
    }

    /**
     * Reads each classpath file in order and lets a registered JavaScriptChanger rewrite that
     * file's text. The texts are joined with '\n' between files but not after the last, so "a",
     * "b", "c" become "a\nb\nc".
     */
    private static String concatResources(String[] files) {
        StringBuffer sb = new StringBuffer();
        String tempContent;
        for (int i = 0; i < files.length; i++) {
            tempContent = BaseUtils.readResourceAsString(files[i]);
            if (tempContent == null) {
                // a file that is not shipped adds nothing, not the text "null"
                tempContent = "";
            }
            JavaScriptChanger changer = ExtraClassManager.getInstance().getJSChanger(files[i]);
            if (changer != null) {
                tempContent = changer.getChangedScript(tempContent);
            }
            sb.append(tempContent);
            if (i < files.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private synchronized static String getCssForRequest(HttpServletRequest req) throws Exception {

        // Only mobile app requests get the mobile CSS; other mobile browsers receive the web CSS.
        if (WebUtils.isMobileAPPRequest(req)) {
            return getMobileCss();
        }
        return getWebCss();
    }

    private synchronized static String getMobileCss() throws Exception {
        if (mobileCssCache != null) {
            return mobileCssCache.toString();
        }

        String[] mobileCssFiles = StableFactory.getCssFiles4MobileWebClient();

        StringBuffer cssBuf = new StringBuffer();

        // This local variable shadows the static mobileCssContent field, so the field set by
        // setMobileCssContent is not touched here.
        String mobileCssContent;
        // CSS files are joined with newlines like scripts, but no JavaScriptChanger is applied to
        // them.
        for (int i = 0; i < mobileCssFiles.length; i++) {
            mobileCssContent = BaseUtils.readResourceAsString(mobileCssFiles[i]);
            cssBuf.append(mobileCssContent);
            if (i < mobileCssFiles.length - 1) {
                cssBuf.append("\n");
            }
        }
        mobileCssCache = cssBuf;
        return mobileCssCache.toString();
    }

    public synchronized static String getWebCss() throws Exception {

        if (webCssCache != null) {
            return webCssCache.toString();
        }

        String[] cssFiles = StableFactory.getCssFiles4WebClient();

        StringBuffer cssBuf = new StringBuffer();

        String cssContent;
        for (int i = 0; i < cssFiles.length; i++) {
            cssContent = BaseUtils.readResourceAsString(cssFiles[i]);
            cssBuf.append(cssContent);
            if (i < cssFiles.length - 1) {
                cssBuf.append("\n");
            }
        }
        webCssCache = cssBuf;

        return webCssCache.toString();
    }


    /**
     * 获取工具栏图标样式
     */
    private static String getIconCss(HttpServletRequest req) {
        return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }

    private static String concatFiles(String[] files) {
        // Files here go through Utils.concatFiles rather than concatResources, so no
        // JavaScriptChanger applies to them.
        return Utils.concatFiles(files, '\n');
    }
}
