/*
 * Gathers server, cache and mail settings into one JSON object and prints it as the response. Each
 * of the three append methods first makes sure PlatformVersion.version holds a stamp, setting it
 * to the current time while it is still -1, and stores it as fr_platform_version. Only the first
 * of them can change it; the repeated puts just overwrite the key with the same value. Clients
 * send this stamp back when saving, as CacheAttrSetCMD requires.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.Printer;
import com.fr.stable.EncodeConstants;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取配置文件的信息
 */
public class ConfigInfoCMD extends ActionNoSessionCMD{

    /**
     * 动作的命令
     * @return 返回命令的名称。
     */
    public String getCMD() {
        return "sc_get_configinfo";
    }

    /**
     * 处理web交互的行为
     * @param req  请求
     * @param res  返回相应
     * @throws Exception 抛出IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // appendServerConfig runs first, so it is the call that initialises the stamp when needed.
        appendServerConfig(jo);
        appendCacheConfig(jo);
        appendMailConfig(jo);
        writer.print(jo);
        writer.flush();
        writer.close();
    }


    /**
     * Fills jo with server-wide settings read from the ConfigManager singleton, the names of the
     * system printers, and the printers set on the global ReportWebAttr.
     */
    private void appendServerConfig(JSONObject jo) throws JSONException{
        // -1 marks a stamp not yet issued; the first reader replaces it with the current time in
        // milliseconds.
        if(PlatformVersion.version == -1){
            PlatformVersion.version = (new Date()).getTime();
        }
        jo.put("fr_platform_version", PlatformVersion.version);

        /**
         * 服务器相关
         */
        String reportletsName;
        String resourcesName;
        String serverCharSet;
        String[] encodingArray;
        String serverletMapping;
        boolean isSupportGzip;
        boolean isDownChromeFrameInLocal;
        boolean isLicUseLock;
        boolean isPopupFlashPrintSetting;
        boolean isFitPaper;
        boolean isPopupPdfPrintSetting;
        boolean isPopupAppletPrintSetting;
        Level[] LOG_LEVELS;
        Level serverLogLevel;
        String[] serverPrinterList, serverActivePrinterList;

        // These two names are fixed strings, not read from configuration.
        reportletsName = "reportlets";
        resourcesName = "resources";
        serverCharSet = ConfigManager.getInstance().getServerCharset();
        // A constant array from EncodeConstants, the same for every request.
        encodingArray = EncodeConstants.ENCODING_ARRAY;
        serverletMapping = ConfigManager.getInstance().getServletMapping();
        isSupportGzip = ConfigManager.getInstance().isSupportGzip();
        isDownChromeFrameInLocal = ConfigManager.getInstance().isDownChromeFrameInLocal();
        isLicUseLock = ConfigManager.getInstance().isLicUseLock();
        isPopupFlashPrintSetting = ConfigManager.getInstance().isPopupFlashPrintSetting();
        isFitPaper = ConfigManager.getInstance().isFitPaper();
        isPopupPdfPrintSetting = ConfigManager.getInstance().isPopupPdfPrintSetting();
        isPopupAppletPrintSetting = ConfigManager.getInstance().isPopupAppletPrintSetting();
        // Only these three levels are offered to the client, whatever the configured
        // serverLogLevel is.
        LOG_LEVELS = new Level[]{Level.SEVERE, Level.WARNING, Level.INFO};
        serverLogLevel = ConfigManager.getInstance().getServerLogLevel();
        // Holds every printer name the system reports, while serverActivePrinterList below holds
        // only the ones configured on the web attribute.
        serverPrinterList = GeneralUtils.getSystemPrinterNameArray();
        final ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        Printer serverPrinter = webAttr == null ? null : webAttr.getPrinter();
        // With no ReportWebAttr or no Printer on it, the active list is an empty array rather than
        // null, so the key is still present.
        serverActivePrinterList = serverPrinter != null ? serverPrinter.getPrinters() : new String[0];

        jo.put("reportletsName", reportletsName);
        jo.put("resourcesName", resourcesName);
        jo.put("serverCharSet", serverCharSet);
        jo.put("encodingArray", encodingArray);
        jo.put("serverletMapping", serverletMapping);
        jo.put("isSupportGzip", isSupportGzip);
        jo.put("isDownChromeFrameInLocal",isDownChromeFrameInLocal);
        jo.put("isLicUseLock", isLicUseLock);
        jo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
        jo.put("isFitPaper", isFitPaper);
        jo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);
        jo.put("isPopupAppletPrintSetting", isPopupAppletPrintSetting);
        jo.put("LOG_LEVELS", LOG_LEVELS);
        jo.put("serverLogLevel", serverLogLevel);
        jo.put("serverPrinterList", serverPrinterList);
        jo.put("serverActivePrinterList", serverActivePrinterList);
    }


    /**
     * Fills jo with the limits and eviction policy of the database cache configuration plus the
     * always-reload flag, under the same parameter names that CacheAttrSetCMD reads back.
     */
    private void appendCacheConfig(JSONObject jo) throws JSONException{
        if(PlatformVersion.version == -1){
            PlatformVersion.version = (new Date()).getTime();
        }

        jo.put("fr_platform_version", PlatformVersion.version);

        /**
         * 缓存管理
         */
        int maxElementsInMemory;
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy;
        long timeToIdleSeconds;
        long timeToLiveSeconds;
        boolean isAlwaysReloadTpl;


        // Each value is read from getDbConfig(), the same object that CacheAttrSetCMD and
        // CacheSetCMD modify.
        maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
        memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
        timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
        timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();
        isAlwaysReloadTpl = CacheManager.getInstance().isAlwaysReloadTpl();

        jo.put("maxElementsInMemory", maxElementsInMemory);
        jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        jo.put("timeToIdleSeconds", timeToIdleSeconds);
        jo.put("timeToLiveSeconds", timeToLiveSeconds);
        jo.put("alwaysReloadTpl", isAlwaysReloadTpl);
    }

    /**
     * Fills jo with the mail host, user, password and sender address from EmailManager, and the
     * names of all table data sources known to DatasourceManager.
     */
    private void appendMailConfig(JSONObject jo) throws JSONException{
        if(PlatformVersion.version == -1){
            PlatformVersion.version = (new Date()).getTime();
        }

        jo.put("fr_platform_version", PlatformVersion.version);

        /**
         * 邮件配置
         */
        String serverName;
        String userName;
        String passWord;
        String fromAddress;
        Set<String> tableDataNameSet;

        EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
        serverName = emailManager.getMailHost();
        userName = emailManager.getUser();
        passWord = emailManager.getPassword();
        fromAddress = emailManager.getFromEmailAddress();
        // Copying into a HashSet drops duplicate names and keeps no ordering, so the client sees
        // the names in hash order.
        tableDataNameSet = new HashSet<String>();
        Iterator<String> tableDataNameIt = DatasourceManager.getInstance().getTableDataNameIterator();
        while (tableDataNameIt.hasNext()){
            tableDataNameSet.add(tableDataNameIt.next());
        }
        jo.put("tableDataNameSet", tableDataNameSet);
        jo.put("serverName", serverName);
        jo.put("userName", userName);
        jo.put("passWord", passWord);
        jo.put("fromAddress", fromAddress);
    }
}
