/*
 * Holds the report server's configuration as one shared instance, read from config.xml and written
 * back as a ReportServerParameter XML tree. getInstance builds it lazily, falls back to the
 * bundled ReportServerParameter.rxml when the file read fails, and registers it with
 * ManagerFactory; an environment-change listener clears it so the next call reloads. readXML
 * routes each child tag to a setter and passes rarer tags to readSomeOther, while writeXML and its
 * helpers emit the matching tags. Styles sit in a name-to-Style map shared by reading, writing and
 * lookup.
 */
package com.fr.base;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralContext;
import com.fr.general.LogConfig;
import com.fr.general.ManagerFactory;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class ConfigManager extends XMLFileManager implements ConfigProvider {
	// 记录空闲时间
	private static final long DEFAULT_CHECK_TIME = 400000;
	/**
	 * Defaults for the two privilege timeouts, used both as initial field values and as fallbacks
	 * when the privilegeTimeout tag lacks an attribute.
	 */
	private static final long DEFAULT_DIGITAL_PRIVILEGE = 90000;
	private static final long DEFAULT_USERNAME_PRIVILEGE = 1200000;
	/**
	 * Tag and attribute names shared by readSomeOther and writeSomeOther, so a rename must change
	 * both sides together.
	 */
	private static final String PRIVILEGE_TIMEOUT_XML = "privilegeTimeout";
	private static final String DIGITAL_PRIVILEGE_XML = "digitalPrivilegeTimeout";
	private static final String USERNAME_PRIVILEGE_XML = "usernamePrivilegeTimeout";
	private static final String EXPORT_FULL_IMAGE = "exportFullImage";
	private static final String EXCEL_ADJUST = "excelAdjust";


	static {
		// Registered once when the class loads; any environment change drops the singleton so the
		// next getInstance rebuilds it from the new environment's files.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ConfigManager.envChanged();
			}
		});
	}

	/**
	 * Set by getInstance, readInputStream and checkManager, and cleared by envChanged.
	 */
	private static ConfigManager configManager = null;
	/**
	 * Null until first needed; getServerCharset then fills it from the locale.
	 */
	private String serverCharset = null;
	private Level serverLogLevel = Level.WARNING;//serveer log级别
	private FArray mailAddress4log = new FArray();//邮件发送log地址													 

	/**
	 * Arbitrary runtime attributes; values that implement XMLWriter are also written by writeXML,
	 * while others stay in memory only.
	 */
	private Map globalAttrMap = new HashMap();
	private EmailManager emailManager = new EmailManager();
	private Parameter[] globeParameters = new Parameter[0];

	private EmbeddedTableData embeddedTableData = new EmbeddedTableData();
	/**
	 * Style name to Style; putStyle keeps the first non-null style stored under a name.
	 */
	private Map styleMap = new ListMap();

	private boolean popupFlashPrintSetting = true;
	private boolean fitPaper = false;
	private boolean printWidget = false;         //是否在vm模板中加入FineReport.print方法，给第三方的打印接口。
	private boolean writeShortCuts = true;
	private boolean popupPdfPrintSetting = true;
	private boolean popupAppletPrintSetting = false;    
	private String ServletMapping = "ReportServer";  
	
	private boolean supportGzip = false; //是否支持gzip压缩
    private boolean isLicUseLock = false; 
    
    private boolean isDownChromeFrameInLocal = false; 
    
    private boolean isIncludeString = false;

	private int serverLanguage = 0;

	private String resultSaverClassName = null;
	private String errorTemplate = null;
	private JDBCDatabaseConnection platformConnection;

	private String jbosswebappname = "WebReport";

	private long sessionDeadCheckTime = DEFAULT_CHECK_TIME;
	private boolean sendHeartBeat = true;

	private String hyperlinkAddress = "";
	
	private long digitalPrivilegeTimeout = DEFAULT_DIGITAL_PRIVILEGE;
	private long usernamePrivilegeTimeout = DEFAULT_USERNAME_PRIVILEGE;
	// 导出到excel是否用整体图片导出的策略.默认为false
	private boolean exportFullImg4Excel = false;

	//导excel时调整row height.
	private float excelAdjustHeight = 20.10f;
	//导excel时调整column width.
	private double excelAdjustWidth = 34.742;
	
	/**
	 * Lazily builds the singleton under the class lock. If readXMLFile reports failure, the
	 * bundled ReportServerParameter.rxml is parsed instead; a parse error is only logged, so the
	 * instance is kept with whatever was read plus the field defaults. Registration with
	 * ManagerFactory repeats on every rebuild, including after envChanged.
	 */
	public static synchronized ConfigManager getInstance() {
		if (configManager == null) {
			configManager = new ConfigManager();
			if (!(configManager.readXMLFile())) {
				InputStream is = FRContext.getResourceStream("ReportServerParameter.rxml");
				if (is != null) {
					try {
						XMLTools.readInputStreamXML(configManager, is);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}

			//注册ConfigProvider
			ManagerFactory.registerConfigProvider(configManager);
		}
		return configManager;
	}

	private static synchronized void envChanged() {
		configManager = null;
	}

	/**
	 * Parsing into a separate instance means a stream that throws leaves the current singleton
	 * untouched; only a complete parse replaces it, after which it is persisted through the
	 * current environment's writeResource.
	 */
	public static synchronized void readInputStream(InputStream is) throws Exception {
		ConfigManager temp = new ConfigManager();
		XMLTools.readInputStreamXML(temp, is);
		configManager = temp;
		
		FRContext.getCurrentEnv().writeResource(configManager);
	}

	public boolean isFitPaper() {
		return fitPaper;
	}

	public void setFitPaper(boolean fitPaper) {
		this.fitPaper = fitPaper;
	}

	private ConfigManager() {
	}

	public String fileName() {
		return "config.xml";
	}

	/**
	 * Computed once from the locale on first call and then cached, so later locale changes have no
	 * effect until setServerCharset or a singleton rebuild. writeXML calls this, so the written
	 * encoding is never null.
	 */
	public String getServerCharset() {
		if (serverCharset == null) {
			serverCharset = getDefaultBrowserCharset();
		}
		return serverCharset;
	}

	public void setServerCharset(String serverCharset) {
		this.serverCharset = serverCharset;
	}

	public boolean isPrintWidget() {
		return printWidget;
	}

	public void setPrintWidget(boolean printWidget) {
		this.printWidget = printWidget;
	}
	
	/*根据当前语言环境返回默认的浏览器字符集，其他语言环境采用通用的UTF-8
	 * */
    private String getDefaultBrowserCharset() {
		// Checked in order; the first matching locale decides the charset name that
		// getServerCharset caches.
		if (ComparatorUtils.equals(Locale.SIMPLIFIED_CHINESE, FRContext.getLocale())) {
			return "GBK";
		} else if (ComparatorUtils.equals(Locale.TRADITIONAL_CHINESE, FRContext
				.getLocale())) {
			return "BIG5";
		} else if (ComparatorUtils.equals(Locale.JAPANESE, FRContext.getLocale())) {
			return "EUC_JP";
		} else if (ComparatorUtils.equals(Locale.KOREAN, FRContext.getLocale())) {
			return "EUC_KR";
		} else {
			return "UTF-8";
		}
	} 

	public Level getServerLogLevel() {
		return serverLogLevel;
	}

	public void setServerLogLevel(Level serverLogLevel) {
		this.serverLogLevel = serverLogLevel;
	}
	
	/**
	 * 返回邮件地址(服务端收发log)
	 * @return FArray
	 */	
	public FArray getMailAddress4log() {
		return mailAddress4log;
	}
	
	/**
	 * 设置邮件地址(服务端收发log)
	 * @param mailAddress4log FArray
	 */	
	public void setMailAddress4log(FArray mailAddress4log) {
		this.mailAddress4log = mailAddress4log;
	}
	
	/**
	 * 设置邮件地址(服务端收发log),从页面来的字符拆成数组
	 * @param string
	 */
	public void setMailAddress4log(String string) {
		// Splits on commas without trimming, so "a, b" yields "a" and " b"; an empty string yields
		// one empty entry and a null string throws NullPointerException.
		String[] tmpstring = string.split(",");
		mailAddress4log = new FArray(tmpstring);
	}
	
	/**
	 * Both delegate to LogConfig's static registration rather than a field, so they act on the
	 * process-wide log config and not just this instance.
	 */
	public LogConfig getLogConfig() {
		return LogConfig.getLogConfig();
	}

	public void setLogConfig(LogConfig logger) {
		LogConfig.registerLogConfig(logger);
	}
    
    public boolean isWriteShortCuts() {
    	return writeShortCuts;
    }
    
    public void setWriteShortCuts(boolean writeShortCuts) {
    	this.writeShortCuts = writeShortCuts;
    }
	
	public boolean isPopupFlashPrintSetting() {
		return popupFlashPrintSetting;
	}

	public boolean isPopupAppletPrintSetting() {
		return popupAppletPrintSetting;
	}
	
	public boolean isPopupPdfPrintSetting() {
		return popupPdfPrintSetting;
	}
	
	public void setPopupAppletPrintSetting(boolean popupAppletPrintSetting) {
		this.popupAppletPrintSetting = popupAppletPrintSetting;
	}

	public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
		this.popupFlashPrintSetting = popupFlashPrintSetting;
	}
	
	public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
		this.popupPdfPrintSetting = popupPdfPrintSetting;
	}
    
    public void setSupportGzip(boolean tg){
    	this.supportGzip = tg;
    }
    
    public boolean isSupportGzip(){
    	return this.supportGzip; 
    }

    public void setLicUseLock(boolean tg){
		this.isLicUseLock = tg;
	}

	public boolean isLicUseLock(){
		return this.isLicUseLock;
	}
	
	public void setServerLanguage(int lan) {
		this.serverLanguage = lan;
	}

	public int getServerLanguage() {
		return this.serverLanguage;
	}

	public long getUsernamePrivilegeTimeout() {
		return usernamePrivilegeTimeout;
	}

	public void setUsernamePrivilegeTimeout(long usernamePrivilegeTimeout) {
		this.usernamePrivilegeTimeout = usernamePrivilegeTimeout;
	}

	public long getDigitalPrivilegeTimeout() {
		return digitalPrivilegeTimeout;
	}

	public void setDigitalPrivilegeTimeout(long digitalPrivilegeTimeout) {
		this.digitalPrivilegeTimeout = digitalPrivilegeTimeout;
	}
	
	public boolean isExportFullImg4Excel() {
		return exportFullImg4Excel;
	}

	public void setExportFullImg4Excel(boolean exportFullImg4Excel) {
		this.exportFullImg4Excel = exportFullImg4Excel;
	}
	
	public float getExcelAdjustHeight() {
		return excelAdjustHeight;
	}

	public void setExcelAdjustHeight(float excelAdjustHeight) {
		this.excelAdjustHeight = excelAdjustHeight;
	}
	
	public double getExcelAdjustWidth() {
		return excelAdjustWidth;
	}

	public void setExcelAdjustWidth(double excelAdjustWidth) {
		this.excelAdjustWidth = excelAdjustWidth;
	}

	public boolean hasStyle() {
		return !styleMap.isEmpty();
	}

	public Iterator getStyleNameIterator() {
		return styleMap.keySet().iterator();
	}

	/**
	 * Exact lookup first; only a miss on a name containing ".." falls back to a partial match
	 * through getStyle4HalfName.
	 */
	public Style getStyle(String styleName) {
		Style style = (Style) styleMap.get(styleName);
        
        if(style == null && styleName != null && styleName.indexOf("..") != -1){
        	style = getStyle4HalfName(styleName);
        }
		
		return style;
	}
	
	/**
	 * Removes every dot from the name and returns the style of the first stored name, in iteration
	 * order, that contains the rest; e.g. "..Title" matches a stored "ReportTitle". With no match
	 * it returns NameStyle.getInstance().
	 */
	private Style getStyle4HalfName(String name){
		for(Iterator iter = getStyleNameIterator(); iter.hasNext();){
			String tmpName = (String) iter.next();
			
			if(tmpName.indexOf(name.replace(".", "")) != -1){
				return getStyle(tmpName);
			}
		}
		
		return NameStyle.getInstance();
	}

	/**
	 * An existing non-null entry is never replaced, so a duplicate name keeps its first style;
	 * replacing one requires putStyle with null or clearAllStyle first.
	 */
	public void putStyle(String styleName, Style style) {
		if (style == null) {
			styleMap.remove(styleName);
		}
		if (styleMap.get(styleName) != null) {
			return;
        }
		styleMap.put(styleName, style);
	}
	
	/**
	 * 清除所有
	 */
	public void clearAllStyle() {
		styleMap.clear();
	}

	public String getResultSaverClassName() {
		return resultSaverClassName;
	}

	public EmailManager getEmailManager() {
		return emailManager;
	}

	public void setEmailManager(EmailManager emailManager) {
		this.emailManager = emailManager;
	}

	public JDBCDatabaseConnection getPlatformConnection() {
		return platformConnection;
	}

	public void putGlobalAttribute(Object key, Object value) {
        globalAttrMap.put(key, value);
    }
    
    public Object getGlobalAttribute(Object key) {
        return globalAttrMap.get(key);
    }

	public String getJbossWebappName() {
		return jbosswebappname;
	}

	/**
	 * Private, so only readXML sets it, from the JbossWebappName tag.
	 */
	private void setJbossWebappName(String name) {
		this.jbosswebappname = name;
	}

	public long getSessionDeadCheckTime() {
		return sessionDeadCheckTime;
	}

	public void setSessionDeadCheckTime(long sessionDeadCheckTime) {
		this.sessionDeadCheckTime = sessionDeadCheckTime;
	}

	public boolean isSendHeartBeat() {
		return sendHeartBeat;
	}

	public void setSendHeartBeat(boolean sendHeartBeat) {
		this.sendHeartBeat = sendHeartBeat;
	}
	
	public String getHyperlinkAddress() {
		return hyperlinkAddress;
	}

	public void setHyperlinkAddress(String hyperlinkAddress) {
		this.hyperlinkAddress = hyperlinkAddress;
	}

	/**
	 * 读取xml.
	 * @param reader   
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled, and unmatched tag names fall through to readSomeOther.
		// Parameters and Global_Parameters, and ServerLogLevel and SetServerLogLevel, are read as
		// aliases of each other.
		String tagName = reader.getTagName();

		if (reader.isChildNode()) {
			if (tagName.equals("XMLVersion")) {
				String xmlVersion = reader.getElementValue();

				if (xmlVersion != null) {
					reader.setXmlVersionByString(xmlVersion);
				}
			} else if ("Write".equals(tagName)) {
				String val = reader.getAttrAsString("serverCharacterEncoding",
						null);

				if (val != null) {
					setServerCharset(val);
				}
			}else if("GZip".equals(tagName)){
				setSupportGzip(reader.getAttrAsBoolean("run",false));			
			}else if("Lic".equals(tagName)){
				setLicUseLock(reader.getAttrAsBoolean("useLock",false));		
			}else if ("ServletMapping".equals(tagName)){
				String val = reader.getAttrAsString("pattern",
				null);
				if (val != null){
					setServletMapping(val);
				}
			} else if ("ChromeChart".equals(tagName)) {
				setDownChromeFrameInLocal(reader.getAttrAsBoolean("downLocal", false));
			} else if ("Parameters".equals(tagName) || "Global_Parameters".equals(tagName)) {
				globeParameters = BaseXMLUtils.readParameters(reader);
			} else if (tagName.equals("ReportWebAttr")) {
				readReportWebAttr(reader);
			} else if ("ServerLogLevel".equals(tagName) || "SetServerLogLevel".equals(tagName)) {
				readServerLog(reader);
			} else if (tagName.equals("EmailManager")) {
				// A fresh EmailManager replaces the current one before its contents are read into
				// it.
				reader.readXMLObject(emailManager = new EmailManager());
			} else if (tagName.equals("Styles")) {
				readStyles(reader);
			} else if (tagName.equals("SessionInfo")) {
				// Absent attributes reset these to their defaults rather than keeping the current
				// values.
				setSessionDeadCheckTime(reader.getAttrAsLong("checkTime", DEFAULT_CHECK_TIME));
				setSendHeartBeat(reader.getAttrAsBoolean("heartBeat", true));
			} else if (tagName.equals("FlashPrint")) {
				setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
				setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
			} else if (tagName.equals("PdfPrint")) {
				setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
			} else if (tagName.equals("AppletPrint")) {
				// A missing attribute yields true here, although the field's initial value is
				// false.
				setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
			} else if (tagName.equals("writeShortCuts")) {
				setWriteShortCuts(reader.getAttrAsBoolean("writeShortCuts", true));
            } else if (tagName.equals("JbossWebappName")) {
                // A missing name attribute sets the webapp name to null.
                setJbossWebappName(reader.getAttrAsString("name", null));
			} else if (tagName.equals("Hyperlink")) {
				setHyperlinkAddress(reader.getAttrAsString("defaultLinkPath", null));
			} else if (tagName.equals("PrintWidget")) {
				setPrintWidget(reader.getAttrAsBoolean("print", false));
			} else {
				readSomeOther(reader);
			}
		}
	}

	
	
	/**
	 * Hands parsing of the ReportWebAttr subtree to a tokenizer loaded by class name, passing this
	 * instance inside a ThreadLocal as the context object. The tokenizer is stored in the static
	 * GeneralXMLTools.Object_Tokenizer, so it outlives this call; if loading fails, the error is
	 * logged and whatever tokenizer that field already held is used.
	 */
	private void readReportWebAttr(XMLableReader reader){
		ThreadLocal thl = new ThreadLocal();
		thl.set(this);//先存一下。
		try {
			GeneralXMLTools.Object_Tokenizer = (ObjectTokenizer) Class.forName("com.fr.xml.ReportXMLUtils$ReportObjectTokenizer").newInstance();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		GeneralXMLTools.Object_Tokenizer.tokenizerObject(reader, false, reader.getTagName(), thl);
	}		
		
	/**
	 * Second half of readXML's dispatch; tags matching none of these branches are ignored.
	 */
	private void readSomeOther(XMLableReader reader){
		String tagName = reader.getTagName();
		
		if (ComparatorUtils.equals("ErrorHandler", tagName)) {
			setErrorTemplate(reader.getAttrAsString("template", null));
        } else if(ComparatorUtils.equals("PlatformConnection", tagName)){
        	reader.readXMLObject(platformConnection = new JDBCDatabaseConnection());
        } else if(ComparatorUtils.equals("CustomLocale", tagName)){
            reader.readXMLObject(embeddedTableData = new EmbeddedTableData());
        } else if(ComparatorUtils.equals(LogConfig.XML_TAG, tagName)){
        	// The parsed LogConfig is registered process-wide through setLogConfig.
        	setLogConfig((LogConfig) reader.readXMLObject(new LogConfig()));
        } else if(ComparatorUtils.equals("FARRAY", tagName)) {
        	setMailAddress4log((FArray) reader.readXMLObject(new FArray()));
        }else if (ComparatorUtils.equals(PRIVILEGE_TIMEOUT_XML, tagName)) {
        	// Each timeout falls back to its own default, so a tag carrying only the digital
        	// attribute resets the username timeout to its default.
        	setDigitalPrivilegeTimeout(reader.getAttrAsLong(DIGITAL_PRIVILEGE_XML, DEFAULT_DIGITAL_PRIVILEGE));
        	setUsernamePrivilegeTimeout(reader.getAttrAsLong(USERNAME_PRIVILEGE_XML, DEFAULT_USERNAME_PRIVILEGE));
        }else if(ComparatorUtils.equals(EXPORT_FULL_IMAGE, tagName)) {
        	//导excel的选项
        	setExportFullImg4Excel(reader.getAttrAsBoolean("excel", false));
        }else if(ComparatorUtils.equals(EXCEL_ADJUST, tagName)){
        	//导出excel调整row height
        	setExcelAdjustHeight(reader.getAttrAsFloat("height", 20.10f));
        	// These fallbacks must equal the literals compared in writeSomeOther, since a default
        	// value is not written and is restored from here on read.
        	setExcelAdjustWidth(reader.getAttrAsDouble("width", 34.742));
        }
	}
	
	/**
	 * server log.
	 * @param reader 
	 */
	private void readServerLog(XMLableReader reader){
		String levelName = StringUtils.EMPTY;
		String val = reader.getElementValue();
		if (val != null) {
			try {
				// Level.parse accepts a level name such as WARNING or an integer value such as
				// 900; anything else is ignored and the current level is kept.
				setServerLogLevel(Level.parse(val));
			} catch (IllegalArgumentException e) {
				// do nothing
			}
		}
    }
	
	/**
	 * The attribute callback clears the map, so styles from an earlier read are dropped rather
	 * than merged. Each SAttr's name is carried to the nested reader as the XMLObject value, and a
	 * missing name becomes an empty key. Because putStyle keeps the first entry, a repeated name
	 * keeps the first style read.
	 */
	private void readStyles(XMLableReader reader){
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					styleMap.clear();
				}
				if (reader.isChildNode() && "SAttr".equals(reader.getTagName())) {
					String key = StringUtils.EMPTY;
					String val = reader.getAttrAsString("name", null);
					if (val != null) {
						key = val;
					}
					reader.readXMLObject(new XMLObject(key) {
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()
									&& "Style".equals(reader.getTagName())) {
								Style style = BaseXMLUtils.readFullStyle(reader);
								putStyle((String)getObject(), style);
							}
						}
					});

				}
			}
		});
	}

	/**
	 * 写入xml.
	 * @param writer 
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The charset, GZip, Lic, ServletMapping, ChromeChart, JbossWebappName and Hyperlink tags
		// below are always written, even when they hold default values.
		writer.startTAG("ReportServerParameter");
		
		if (serverLogLevel != null) {
			writer.startTAG("ServerLogLevel");
			writer.textNode(String.valueOf(this.getServerLogLevel()));
			writer.end();
		}
		
		// The log config comes from its static registration, so what is written is whatever was
		// last registered in the process.
		if (this.getLogConfig() != null) {
			this.getLogConfig().writeXML(writer);
		}
		
		if (this.mailAddress4log != null) {
			this.mailAddress4log.writeXML(writer);
		}
		
		writer.startTAG("Write")
				.attr("serverCharacterEncoding", this.getServerCharset());
		writer.end();
		
		writer.startTAG("GZip")
			.attr("run",this.isSupportGzip());
		writer.end();

		writer.startTAG("Lic")
			.attr("useLock",this.isLicUseLock());
		writer.end();

		writer.startTAG("ServletMapping")
		.attr("pattern", this.getServletMapping());
		writer.end();
		
		writer.startTAG("ChromeChart")
			.attr("downLocal", isDownChromeFrameInLocal);
		writer.end();
		
        writer.startTAG("JbossWebappName")
                .attr("name", this.getJbossWebappName());
        writer.end();
        
        writer.startTAG("Hyperlink")
        		.attr("defaultLinkPath",this.getHyperlinkAddress());
        writer.end();
        
        // Only values implementing XMLWriter are serialized, each writing its own tag.
        Iterator it = globalAttrMap.values().iterator();
        for (; it.hasNext();) {
            Object xmlwriterable = it.next();
            if(xmlwriterable instanceof XMLWriter) {
                ((XMLWriter)xmlwriterable).writeXML(writer);
            }
        }

		if (emailManager != null) {
			emailManager.writeXML(writer);
		}
		
		// Written through StableXMLUtils and read back by BaseXMLUtils.readParameters under the
		// Parameters or Global_Parameters tag.
		StableXMLUtils.writeParameters(writer, globeParameters);
		
		writeStyles(writer);
		
		writeSessionManage(writer);

		writePrint(writer);
		
		// Wrapped in CustomLocale, the tag readSomeOther uses to rebuild the embedded table data.
		writer.startTAG("CustomLocale");
        embeddedTableData.writeXML(writer);
        writer.end();
        
        writeSomeOther(writer);

		writer.end();
	}
	
	/**
	 * Entries whose style is null are skipped.
	 */
	private void writeStyles(XMLPrintWriter writer) {
		writer.startTAG("Styles");
		for (Iterator iter = getStyleNameIterator(); iter.hasNext();) {
			String key = (String) iter.next();
			Style style = (Style) getStyle(key);
			if (style == null) {
				continue;
			}
			writer.startTAG("SAttr").attr("name", key);
			BaseXMLUtils.writeStyle(writer, style);
			writer.end();
		}
		writer.end();
	}
	
	/**
	 * Attribute names must match those read in readXML's SessionInfo branch.
	 */
	private void writeSessionManage(XMLPrintWriter writer){
		writer.startTAG("SessionInfo")
			.attr("checkTime", this.getSessionDeadCheckTime())
			.attr("heartBeat", this.isSendHeartBeat()).end();
	}
	
	private void writePrint(XMLPrintWriter writer) {
		writer.startTAG("FlashPrint")
				.attr("popupFlashPrintSetting", this.isPopupFlashPrintSetting())
				.attr("fitPaper", this.isFitPaper()).end();
		
		writer.startTAG("PdfPrint").attr("popupPdfPrintSetting",
				isPopupPdfPrintSetting()).end();
		
		writer.startTAG("AppletPrint").attr("popupAppletPrintSetting",
				isPopupAppletPrintSetting()).end();
		
		writer.startTAG("writeShortCuts")
				.attr("writeShortCuts", this.isWriteShortCuts()).end();
		// ErrorHandler and PrintWidget are written only when set, so a file without them reads
		// back as no template and no print widget on a fresh instance.
		if (StringUtils.isNotEmpty(errorTemplate)) {
			writer.startTAG("ErrorHandler")
					.attr("template", errorTemplate).end();
		}
		if (isPrintWidget()) {
			writer.startTAG("PrintWidget")
					.attr("print", true).end();
		}
	}
	
	private void writeSomeOther(XMLPrintWriter writer){
		if(platformConnection != null){
            writer.startTAG("PlatformConnection");
            platformConnection.writeXML(writer);
            writer.end();
        }
		
		// 写入权限的超时时间
		writer.startTAG(PRIVILEGE_TIMEOUT_XML);
		writer.attr(DIGITAL_PRIVILEGE_XML, getDigitalPrivilegeTimeout());
		writer.attr(USERNAME_PRIVILEGE_XML, getUsernamePrivilegeTimeout());
		writer.end();
		
		writer.startTAG(EXPORT_FULL_IMAGE);
		// The excel attribute is written only when true; on read its absence gives false.
		if (exportFullImg4Excel) {
			writer.attr("excel", exportFullImg4Excel);
		}
		writer.end();
		
		//导出excel调整
		writer.startTAG(EXCEL_ADJUST);
		// Exact comparison with the same literals used as read fallbacks: a height of 20.10f is
		// omitted and read back as 20.10f, while 22.0f is written.
		if(this.excelAdjustHeight != 20.10f){
			writer.attr("height", this.getExcelAdjustHeight());
		}
		if(this.excelAdjustWidth != 34.742){
			writer.attr("width", this.getExcelAdjustWidth());
		}
		writer.end();
	}
	
    public Parameter[] getGlobal_Parameters(){
        return this.globeParameters;
    }

    public void setGlobal_Parameters(Parameter[] globeParameters) {
        this.globeParameters = globeParameters;
    }
    
    public String getServletMapping() {
        return ServletMapping;
    }
    
    public void setServletMapping(String ServletMapping) {
        this.ServletMapping = ServletMapping;
    }

    /**
     * Builds and registers the singleton only when none exists; unlike getInstance, it ignores
     * readXMLFile's result and has no fallback to the bundled ReportServerParameter.rxml.
     */
    public void checkManager(){
    	if(configManager == null){
    		configManager = new ConfigManager();
    		configManager.readXMLFile();
    		
    		ManagerFactory.registerConfigProvider(configManager);
    	}
    }
    
    public void setErrorTemplate(String errorTemplate) {
		this.errorTemplate = errorTemplate;
	}
    
    public String getErrorTemplate(){
    	return this.errorTemplate;
    }
    
    public void setDownChromeFrameInLocal(boolean isDownChromeFrameInLocal){
    	this.isDownChromeFrameInLocal = isDownChromeFrameInLocal;
    }
    
    public boolean isDownChromeFrameInLocal(){
    	return this.isDownChromeFrameInLocal;
    }
    
    public void setIncludeString(boolean isIncludeString) {
		this.isIncludeString = isIncludeString;
	}
    
    public boolean isIncludeString() {
		return this.isIncludeString;
	}

    /**
     * 返回flash插件安装路径
     * @param rep 浏览器信息
     * @return flash插件路径
     */	
    public String getFlashInstallPath(Repository rep){
		// The installer URL comes from the requesting browser described by rep, not from this
		// configuration.
		return rep.getBrowser().getFlashPlayerInstallerURL();
	}
}
