/*
 * Holds the platform's single configuration, read from and written back to fsconfig.xml: login
 * page look, authentication settings for the ldap and http modes, the active data-access control,
 * mobile device bindings, permission flags and the list of enabled plates. getInstance builds the
 * singleton lazily; refreshFSConfig reads the file through readXML, which sends element attributes
 * to readAttr and child elements to readChild. addFSPlate then registers the licensed plates with
 * PlateFactory and deletes stored data for the rest. writeXML mirrors the read; images live in
 * AttachmentSource keyed by id, and only their ids are kept in fields. release() or an environment
 * change drops the instance so the next getInstance reloads the file.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.file.XMLFileManager;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.Control;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FSConfig extends XMLFileManager {

	/**
	 * Name of the root element that writeXML opens.
	 */
	private static final String XML_TAG = "fsconfig";
	// sun的默认认证工厂
    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * 认证类型
     */
    public final static String AUTH_SIMPLE = "simple";
    
	public final static String REFERRAL_FOLLOW = "follow";
	/**
	 * 默认的认证方式
	 */
	public final static String DEFAULT_AUTHENTICATION_TYPE = "default";
	/**
	 * LDAP的认证方式
	 */
	public final static String LDAP_AUTHENTICATION_TYPE = "ldap";
	
    public final static String HTTP_AUTHENTICATION_TYPE = "http";

	/**
	 * LDAP getters treat any value longer than this many characters as invalid and clear it before
	 * returning.
	 */
	public final static int ERROR_LDAP_LENGTH = 100;

	private boolean useFS = false;

	/**
	 * The shared instance; null until getInstance runs, and reset to null by release() or an
	 * environment change.
	 */
	private static FSConfig SC = null;
	/**
	 * The active data-access control. readAttr replaces it from controlType, and setControl
	 * replaces it at run time.
	 */
	private Control control = HSQLDBDAOControl.getInstance();
	/**
	 * tdControl and hsqlControl are the objects that the matching child elements are read into and
	 * written from, whichever of them control currently points to.
	 */
	private TableDataDAOControl tdControl = TableDataDAOControl.getInstance();
	private HSQLDBDAOControl hsqlControl = HSQLDBDAOControl.getInstance();
	// 导航图数组
	private JSONArray navigationImages4FS = new JSONArray();
	private SystemManagerFavoriteAndADHOC sysManagerFvAndAD = SystemManagerFavoriteAndADHOC.getInstance();
	// 登录页面logoID
	private String loginImageID4FS;
	// 背景图片id
	private String bgImageID4FS;
	// 登录页面的URL
	private String loginUrl4FS;
	// 登录页面的页面标题
	private String loginTitle4FS;
	// 是否在登录页面显示logo
	private boolean isLoginPageImg;
	// 主页上显示的URL
	private String homePageURL;
	// 是否有导航图
	private boolean hasNavigation = false;
	// 是否提示升级
	private boolean needUpdate = true;
	// 已添加的平台配置
	private List<FSPlateConfig> plateList = new ArrayList<FSPlateConfig>();

	// 认证方式
	private AuthenticationProvider currentAuthenticationProvider;

	// 认证类型
	private String authenticateType;

	// url
	private String ldapUrl = StringUtils.EMPTY;

	
	// 认证域 OU=xx,DC=example,DC=com
	private String ldapSearchBase = StringUtils.EMPTY;

	// 认证类型
	private String authentication = AUTH_SIMPLE;

	// 认证工厂
	private String contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;

	// referral
	private String referral = REFERRAL_FOLLOW;

	// 拼接的后缀
	private String principalSuffix = StringUtils.EMPTY;

	// 查询的系统名称
	private String ldapSystemName = StringUtils.EMPTY;

	// 查询的系统密码
	private String ldapSystemPassword = StringUtils.EMPTY;

	private String httpUrl = StringUtils.EMPTY;

	// 是否绑定手机
	private boolean mobiledevbind = false;

	// 绑定的手机信息
	private JSONObject mobileDevInfo = new JSONObject();

	// 默认的登录后台事件。
	private ActionNoSessionCMD loginAction = new FSLoadLoginAction();

	/**
	 * This initial value holds only until a read; readAttr sets "darkblue" when the style
	 * attribute is missing.
	 */
	private String style = "lightblue";
	/**
	 * Evaluated once when the instance is built. The grade and edit-report setters and getters AND
	 * their flags with it, so without the license those flags stay false.
	 */
	private boolean hasGradeAuth = VT4FR.isLicAvailable(StableUtils.getBytes())
			&& VT4FR.MULTI_PRIVILEGE.support();
	private boolean gradeAuthority = false;
	private boolean editReportAuthority = false;
	// 数据连接读写权限
	private boolean dataConnectionAuthority = false;
	private boolean hasUpdated = false;
	// xml版本号
	private long xmlVersion;

    static {
        // Clearing SC makes the next getInstance build a new instance from the new environment's
        // file and register the plates again.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                SC = null;
            }
        });
    }

	/**
	 * Duplicates are detected with the list's equals check, so a config already in the list is not
	 * put into PlateFactory a second time.
	 */
	public void addPlateConfig(FSPlateConfig pc) {
		if (!plateList.contains(pc)) {
			plateList.add(pc);
			PlateFactory.putPlate2Factory(pc.getPlateName(), pc.toFSPlate());
		}
	}

	public Iterator<FSPlateConfig> plateConfigIterator() {
		return plateList.iterator();
	}

	/**
	 * Empties only the local list; plates already put into PlateFactory stay registered there.
	 */
	public void clearPlateConfig() {
		plateList.clear();
	}

	/**
	 * The first call, or the first call after a reset, reads the file and then registers the
	 * plates. Both run under the class lock.
	 */
	public static synchronized FSConfig getInstance() {
		// Once set, the cached instance is returned without reading the file again.
		if (SC != null) {
			return SC;
		}

		// The read has to come first, because addFSPlate adds configs to SC and checks SC's
		// control.
		refreshFSConfig();
		addFSPlate();

		return SC;
	}

	public static void release() {
		SC = null;
	}

	/**
	 * Takes the same class lock as getInstance, which is reentrant there. If an instance already
	 * exists it is read again in place.
	 */
	private static void refreshFSConfig() {
		synchronized (FSConfig.class) {
			if (SC == null) {
				SC = new FSConfig();
			}
			SC.readXMLFile();
		}
	}

	/**
	 * Builds the fixed set of five plate configs and lets addPlateByConfig split them into
	 * supported and unsupported. Mappers and services are registered for every plate in the
	 * factory, and then the modules of unsupported plates are deleted in a new DAO session. A
	 * HashSet is used, so the order in which plates are processed is not fixed.
	 */
	private static void addFSPlate() {
		HashSet<FSPlateConfig> set = new HashSet<FSPlateConfig>();
		HashSet<FSPlateConfig> waitRemovedSet = new HashSet<FSPlateConfig>();

		// 添加各平台配置
		set.add(new FSPlateConfig(FSConstants.PLATE.PROCESS, "process", "com.fr.process.ProcessPlate", 13L, 1L));
		set.add(new FSPlateConfig(FSConstants.PLATE.SCHEDULE, "schedule", "com.fr.schedule.SchedulePlate", 16L, 1L));
		set.add(new FSPlateConfig(FSConstants.PLATE.BIS, "BI", "com.fr.bi.BIPlate", 15L, 1L));
		set.add(new FSPlateConfig(FSConstants.PLATE.MOBILE, "MOBILE", "com.fr.mobile.FMobilePlate", 17L, 1L));
		set.add(new FSPlateConfig(FSConstants.PLATE.BSDESIGNER, "bsdesigner", "com.fr.adhoc.AdhocPlate", 7L, 1L));

		// Each unsupported config lands in waitRemovedSet; each supported one is added to SC and
		// PlateFactory.
		for (FSPlateConfig fp : set) {
			addPlateByConfig(fp, waitRemovedSet);
		}
		// Runs before the deletions, over every name PlateFactory holds, including plates placed
		// there before this call.
		registerPlateMapperAndService();

		// Deletion runs only for plates that toFSPlate returned as null or reported as
		// unsupported.
		Iterator<FSPlateConfig> it = waitRemovedSet.iterator();
		while (it.hasNext()) {
			FSPlateConfig mapConfig = it.next();
			PlateFactory.deletePlateModule(FSDAOManager.createSession(), mapConfig);
		}

		// tabledata控件 初始化 rolePlateIDMap
		if (getInstance().control instanceof TableDataDAOControl) {
			TableDataSyncDB.getInstance().initRolePlateIDMap();
		}
	}

	/**
	 * A null plate is handled like an unlicensed one: it is queued for removal and its mappers are
	 * never added.
	 */
	private static void addPlateByConfig(FSPlateConfig config, HashSet<FSPlateConfig> waitRemoveSet) {
		FSPlate p = config.toFSPlate();
		if (p == null || !p.isSupport()) {
			 // 超过授权去除，并删除数据库中的数据
			waitRemoveSet.add(config);
		} else {
			// 添加平台的mappers
			FSHelper.addColumnFieldMappers4Company(p.columnMappers4Company());
			FSHelper.putColumnFieldMappers4Custom(p.columnMappers4Custom());
			// Uses the static SC, so refreshFSConfig must have created it before this runs.
			SC.addPlateConfig(config);
		}
	}

	/**
	 * Each plate refreshes its managers only after its mappers are registered, and its group
	 * service is then registered with ReportDispatcher.
	 */
	private static void registerPlateMapperAndService() {
		Iterator<String> it = PlateFactory.plateNameIterator();
		while (it.hasNext()) {
			FSPlate p = PlateFactory.getPlateWithPlateName(it.next());
			// 批量注册新增加的Mapper
			FSHelper.registerNecessaryMappers(p.mappers4Register());
			// 刷新平台所含的Manager
			p.refreshManager();
			// 添加平台的group service
			ReportDispatcher.registerGroupService(p.service4Register());
		}

	}

	/**
	 * Reader for the children of navigationImages. Each navigationImg element becomes a JSON entry
	 * with id, cls and type.
	 */
	private XMLReadable getNavigationImagesReader() {
		return new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String id = null;
					String cls = null;
					String type = null;
					String groovy = null;
					byte[] data = null;
					JSONObject jo = new JSONObject();
					if (ComparatorUtils.equals("navigationImg", reader.getTagName())) {
						id = reader.getAttrAsString("id", null);
						cls = reader.getAttrAsString("cls", null);
						type = reader.getAttrAsString("type", null);
						data = GeneralXMLTools.readByteArray(reader);
						// The image bytes are stored only when both an id and data are present.
						// The JSON entry is still appended without them, with a null id if that
						// attribute was missing.
						if (StringUtils.isNotBlank(id) && data != null) {
							AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
						}
						try {
							jo.put("id", id).put("cls", cls).put("type", type);
							FSConfig.this.navigationImages4FS.put(jo);
						} catch (JSONException e) {
							FRLogger.getLogger().error(e.getMessage());
						}

					}
				}
			}

		};
	}
	
	/**
	 * Reader for the children of mobileDevs. For each userdev element it gathers the nested device
	 * records into an array under the user's name.
	 */
	private XMLReadable getMobileDevReader() {
		return new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					try {
						String username = null;
						final JSONArray devs = new JSONArray();
						if (ComparatorUtils.equals("userdev", reader.getTagName())) {
							username = reader.getAttrAsString("username", null);
							// Nested reader: only elements with the device tag become
							// FMobileDeviceInfo objects, and other children are ignored.
							reader.readXMLObject(new XMLReadable(){
								public void readXML(XMLableReader reader) {
									if (ComparatorUtils.equals(FMobileDeviceInfo.XML_TAG, reader.getTagName())) {
										FMobileDeviceInfo dev = new FMobileDeviceInfo();
										reader.readXMLObject(dev);
										devs.put(dev);
									}
								}
							});
						}
						// A user is recorded only with a non-blank name and at least one device; a
						// userdev with zero devices leaves no entry.
						if (StringUtils.isNotBlank(username) && devs.length() > 0) {
							FSConfig.this.getMobileDevInfo().put(username, devs);
						}
					} catch (JSONException e) {
						FRLogger.getLogger().error(e.getMessage());
					}
				}
			}

		};
	}

	/**
	 * Loads the root element's attributes. It runs before readChild, so control is already chosen
	 * when the child control elements call init.
	 */
	private void readAttr(XMLableReader reader) {
        // 是否使用FR服务器
        useFS = reader.getAttrAsBoolean("useFS", false);
    	// 是否存在导航图
    	hasNavigation = reader.getAttrAsBoolean("hasNavigation", false);
    	// 是否显示登录界面logo
		isLoginPageImg = reader.getAttrAsBoolean("isLoginPageImg", true);
		// 登录的URL
		loginUrl4FS = reader.getAttrAsString("loginUrl", null);
		// 登录界面标题
		loginTitle4FS = reader.getAttrAsString("loginTitle", null);
		// A missing controlType defaults to 0, which selects the HSQLDB control below.
		int controlType = reader.getAttrAsInt("controlType", 0);

		// 认证类型
		authenticateType = reader.getAttrAsString("authenticateType", null);

		style = reader.getAttrAsString("style", "darkblue");

		// LDAP fields are read only in ldap mode, and missing attributes become null. Their
		// getters return null as is, except authentication, contextFactory and referral, which
		// fall back to their defaults when empty.
		if (ComparatorUtils.equals(LDAP_AUTHENTICATION_TYPE, authenticateType)) {
			// ldap
			ldapUrl = reader.getAttrAsString("ldapUrl", null);
			referral = reader.getAttrAsString("referral", null);
			ldapSearchBase = reader.getAttrAsString("ldapSearchBase", null);
			authentication = reader.getAttrAsString("authentication", null);
			contextFactory = reader.getAttrAsString("contextFactory", null);
			principalSuffix = reader.getAttrAsString("principalSuffix", null);
			ldapSystemName = reader.getAttrAsString("ldapSystemName", null);
			ldapSystemPassword = reader.getAttrAsString("ldapSystemPassword", null);
		} else if(ComparatorUtils.equals(HTTP_AUTHENTICATION_TYPE, authenticateType)){
		    httpUrl = reader.getAttrAsString("httpUrl", null);
		}
		// 数据库连接类型 0：hsql 1：tableData
		if (controlType == 1) {
			control = TableDataDAOControl.getInstance();
		} else {
			// Any controlType other than 1 ends up here, for example 0 or 2.
			control = HSQLDBDAOControl.getInstance();
		}
		setHomePageURL(reader.getAttrAsString("homePageURL", null));
		// The flag comes from the reader's XML version, not from an attribute.
		setNeedUpdate(reader.getXMLVersion().needVersionUpdate());
		setLoginTitle4FS(reader.getAttrAsString("loginTitle", null));
		setMobiledevbind(reader.getAttrAsBoolean("mobiledevbind", false));
		// Through these setters, grade and edit-report authority are stored as false when the
		// license lacks multi-privilege support.
		setGradeAuthority(reader.getAttrAsBoolean("gradeAuthority", false));
		setEditReportAuthority(reader.getAttrAsBoolean("editReportAuthority", false));
		setDataConnectionAuthority(reader.getAttrAsBoolean("dataConnectionAuthority", false));
		setXmlVersion(reader.getAttrAsLong("xmlVersion", 0L));
		// The list is emptied on every read, so addFSPlate rebuilds it from scratch after a
		// reload.
		clearPlateConfig();
	}

	private void readChild(XMLableReader reader) {
		String tag = reader.getTagName();
		// 数据库连接
		if (ComparatorUtils.equals("tabledataConrol", tag)) {
			reader.readXMLObject(tdControl);
			// init is called on the control chosen by controlType, which need not be the object
			// just read.
			control.init();
		} else if (ComparatorUtils.equals("hsqlControl", tag)) {
			reader.readXMLObject(hsqlControl);
			control.init();
		} else if (ComparatorUtils.equals("systemManagerFavoriteAndADHOCReport", tag)) {
			reader.readXMLObject(sysManagerFvAndAD);
			sysManagerFvAndAD.init();
		} else if (ComparatorUtils.equals("loginImage", tag)) {
			String id = reader.getAttrAsString("id", null);
			byte[] data = GeneralXMLTools.readByteArray(reader);
			// The id is recorded only when an image payload came with it, so the id always points
			// to a stored attachment.
			if (StringUtils.isNotBlank(id) && data != null) {
				setLoginImageID4FS(id);
				AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
			}
		} else if (ComparatorUtils.equals("BGImage", tag)) {
			String id = reader.getAttrAsString("id", null);
			byte[] data = GeneralXMLTools.readByteArray(reader);
			if (StringUtils.isNotBlank(id) && data != null) {
				setBgImageID4FS(id);
				AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
			}
		}else if (ComparatorUtils.equals("mobileDevs", tag)) {
			reader.readXMLObject(getMobileDevReader());
		//登录页的导航图
		} else if (ComparatorUtils.equals("navigationImages", tag)) {
			reader.readXMLObject(getNavigationImagesReader());
		}
	}

	/**
	 * 写控件配置
	 * 
	 * @param writer
	 *            XMLPrintWriter
	 */
	private void writeControlXML(XMLPrintWriter writer) {
		// The table-data section is written only after a table-data sync has been configured,
		// whichever control is active.
		if (tdControl.hasSetTableDataSync()) {// 设置了tabaledata
			writer.startTAG("tabledataConrol");
			tdControl.writeXML(writer);
			writer.end();
		}

		// The HSQLDB section is written only while the active control reports type 0, matching the
		// default that readAttr uses on read.
		if (ComparatorUtils.equals(Integer.valueOf(control.getControlType()), Integer.valueOf(0))) {
			writer.startTAG("hsqlControl");
			hsqlControl.writeXML(writer);
			writer.end();
		}
	}
	
	/**
	 * 导航图写入xml
	 * */
	private void writeNavigationImagesXML(XMLPrintWriter writer) {
		// Nothing is written for an empty array, so the reader sees no navigationImages element.
		if (getNavigationImages4FS().length() > 0) {
			writer.startTAG("navigationImages");
			JSONArray ja = getNavigationImages4FS();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				try {
					writer.startTAG("navigationImg");
					JSONObject o = ja.getJSONObject(i);
					writer.attr("type", o.optString("type", null));
					writer.attr("cls", o.optString("cls", null));
					writer.attr("id", o.optString("id", null));
					// Entries with a blank id are written with attributes only. For the others,
					// the attachment must still exist in AttachmentSource so its bytes can be
					// fetched.
					if (StringUtils.isNotBlank(o.optString("id", null))) {
						GeneralXMLTools.writeByteArray(writer, AttachmentSource.getAttachment(o.getString("id"))
								.getBytes());
					}
					writer.end();

				} catch (JSONException e) {
					FRLogger.getLogger().error(e.getMessage());
				}
			}
			writer.end();
		}

	}

	/**
	 * 登录界面logoID写入xml
	 * */
	private void writeLoginImageIDXML(XMLPrintWriter writer) {
		// A non-blank id requires a matching attachment in AttachmentSource, because its bytes are
		// written inline.
		if (StringUtils.isNotBlank(getLoginImageID4FS())) {
			writer.startTAG("loginImage");
			writer.attr("id", getLoginImageID4FS());
			GeneralXMLTools.writeByteArray(writer, AttachmentSource.getAttachment(getLoginImageID4FS()).getBytes());
			writer.end();

		}
	}

	/**
	 * 背景图片ID写入xml
	 * */
	private void writeBGImageIDXML(XMLPrintWriter writer) {
		if (StringUtils.isNotBlank(getBgImageID4FS())) {
			writer.startTAG("BGImage");
			writer.attr("id", getBgImageID4FS());
			GeneralXMLTools.writeByteArray(writer, AttachmentSource.getAttachment(getBgImageID4FS()).getBytes());
			writer.end();

		}
	}
	
	/**
	 * Writes one userdev element per key, with that user's devices nested inside it, in the same
	 * shape that getMobileDevReader reads.
	 */
	private void writeMobileDevXML(XMLPrintWriter writer) {
		if (getMobileDevInfo().length() > 0) {
			writer.startTAG("mobileDevs");
			JSONObject userdevs = getMobileDevInfo();
            Iterator<?> it = userdevs.keys();
            while(it.hasNext()){
            	String username = it.next().toString();
            	writer.startTAG("userdev");
                writer.attr("username", username);
                try {
                	JSONArray userDevInfoArray = userdevs.getJSONArray(username);
                	for (int i=0; i<userDevInfoArray.length(); i++) {
                		// Every array element must be an FMobileDeviceInfo, as the reader stores
                		// them. A JSONException is logged, and the userdev element is still
                		// closed.
                		FMobileDeviceInfo fmdi = (FMobileDeviceInfo)userDevInfoArray.get(i);
                		fmdi.writeXML(writer);
                	}
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
                writer.end();
            }
			writer.end();
		}
	}

	/**
	 * 链接写入xml
	 * */
	private void writeHomePageURLXML(XMLPrintWriter writer) {
		// The getter supplies a fallback URL when the field is null, so that fallback gets
		// written. An empty string is blank and is left out.
		if (StringUtils.isNotBlank(getHomePageURL())) {
			writer.attr("homePageURL", getHomePageURL());
		}
	}

	/**
	 * 登录界面标题字样
	 * */
	private void writeLoginTitleURLXML(XMLPrintWriter writer) {
		// Only null is skipped; an empty title is written as an empty attribute.
		if (null != loginTitle4FS) {
			writer.attr("loginTitle", loginTitle4FS);
		}
	}

	/**
	 * 首页快捷功能收藏写入xml
	 * */
	private void writeSMFavoriteAndADHOCReportXML(XMLPrintWriter writer) {
		writer.startTAG("systemManagerFavoriteAndADHOCReport");
		sysManagerFvAndAD.writeXML(writer);
	}

	// 禁止外部创建
	private FSConfig() {
		
	}

	// 是否使用FS的总开关
	public boolean isUseFS(){
		return useFS;
	}
	
	// 设置是否使用FS
	public void setUseFS(boolean useFS){
		this.useFS = useFS;
	}
	
    public String fileName() {
        return "fsconfig.xml";
    }

	/**
	 * Both branches are checked on every callback, so one call can process attributes and also a
	 * child node.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			readAttr(reader);
		}
		
		if (reader.isChildNode()) {
			readChild(reader);
		}
	}

    /**
     * Authentication, control and favorites settings go inside the root element; image and device
     * data follow. Fields are written raw and not through the LDAP getters, so an over-long value
     * is saved unless a getter has already cleared it.
     */
    public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// 是否使用fs
		writer.attr("useFS", useFS);
		// 登录界面的Link
		writer.attr("loginUrl", loginUrl4FS);
		// 主页上的Link
		writeHomePageURLXML(writer);
		// 主界面的标题
		writeLoginTitleURLXML(writer);
		// 是否在登录界面显示logo
		writer.attr("isLoginPageImg", isLoginPageImg);
		// 是否存在导航图
		writer.attr("hasNavigation", hasNavigation);
		
		writer.attr("mobiledevbind", mobiledevbind);
		// 风格
		writer.attr("style", style);
		writer.attr("gradeAuthority", gradeAuthority);
		writer.attr("editReportAuthority", editReportAuthority);
		writer.attr("dataConnectionAuthority", dataConnectionAuthority);
		// the file is written in the current form, so FSModule.compatible converts it only once
		writer.attr("xmlVersion", Math.max(xmlVersion, 20140501L));
		// 认证类型
		if (StringUtils.isNotEmpty(authenticateType)) {
			writer.attr("authenticateType", authenticateType);
			if (ComparatorUtils.equals(LDAP_AUTHENTICATION_TYPE, authenticateType)) {
				// ldap
				writer.attr("ldapUrl", ldapUrl);
				writer.attr("ldapSearchBase", ldapSearchBase);
				writer.attr("authentication", authentication);
				writer.attr("contextFactory", contextFactory);
				writer.attr("referral", referral);
				writer.attr("principalSuffix", principalSuffix);
				writer.attr("ldapSystemName", ldapSystemName);
				writer.attr("ldapSystemPassword", ldapSystemPassword);
			} else if (ComparatorUtils.equals(HTTP_AUTHENTICATION_TYPE, authenticateType)) {
			    writer.attr("httpUrl", httpUrl);
			}
		}
		// 类型
		writer.attr("controlType", control.getControlType());
		// 控件
		writeControlXML(writer);
		// 首页快捷功能收藏
		writeSMFavoriteAndADHOCReportXML(writer);
		writer.end();
		// 导航图写入xml
		writeNavigationImagesXML(writer);
		// 登录界面logoID写入xml
		writeLoginImageIDXML(writer);
		// 背景图片ID写入xml
		writeBGImageIDXML(writer);
		writeMobileDevXML(writer);
		
		writer.end();
    }

	public Control getControl() {
		return control;
	}

	/**
	 * 设置数据库的配置并保存
     * @param control Control
	 * @return 是否成功 成功返回true 失败返回false
	 */
	public boolean setControl(Control control) {
		this.control = control;
		boolean success =  control.init();
		if (success) {
			// the caches held the other control's users, roles and departments
			clearCache();
			try {
				FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	//系统主页上显示的URL
	public String getHomePageURL() {
		// A null field yields a fixed fallback URL, so callers never get null.
		return homePageURL == null ? "http://www.homepage.example" : homePageURL;
	}

	public void setHomePageURL(String homePageURL) {
		this.homePageURL = homePageURL;
	}

	/**
	 * UserCache is cleared outside the try, so a failure there propagates. Inside the try, a
	 * failure skips the steps after it and is only logged.
	 */
	public void clearCache(){
		UserCache.removeAllCache();
		try {
			CustomRoleCache.clearCache();
			CompanyRoleCache.clearCache();
            DepartmentCache.clearCache();
			CompanyRoleControl.getInstance().reset();
			CustomRoleControl.getInstance().reset();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public String getLoginImageID4FS() {
		return loginImageID4FS;
	}

    public void setLoginImageID4FS(String loginImageID4FS) {
		this.loginImageID4FS = loginImageID4FS;
	}

	public String getBgImageID4FS() {
		return bgImageID4FS;
	}

	public void setBgImageID4FS(String bgImageID4FS) {
		this.bgImageID4FS = bgImageID4FS;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}


	public String getLoginUrl4FS() {
		return loginUrl4FS;
	}

	public void setLoginUrl4FS(String loginUrl4FS) {
		this.loginUrl4FS = loginUrl4FS;
	}

    public boolean needUpdate(){
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate){
        this.needUpdate = needUpdate;
    }

	// 登录界面标题
	public String getLoginTitle4FS() {
		// A blank stored title yields the company name followed by the localized product name. The
		// raw value is available from getRealLoginTitle4FS.
		return StringUtils.isBlank(loginTitle4FS) ? FRContext.getCompanyName() + Inter.getLocText("FS_Name") : loginTitle4FS;
	}
	
    /**
     * 获取登录界面标题的真实值：不一定会加上默认标题。
     * @return 
     */
    public String getRealLoginTitle4FS() {
        return loginTitle4FS;
    }

    public void setLoginTitle4FS(String loginTitle4FS) {
		this.loginTitle4FS = loginTitle4FS;
	}

	public void setCurrentAuthenticationProvider(AuthenticationProvider currentAuthenticationProvider) {
		this.currentAuthenticationProvider = currentAuthenticationProvider;
	}

	public AuthenticationProvider getCurrentAuthenticationProvider() {
		// Falls back to the username/password provider while none has been set.
		return currentAuthenticationProvider == null ? UserNamePassWordFSAuthenticationProvider.getInstance()
				: currentAuthenticationProvider;
	}

	public String getAuthenticateType() {
		// Null and empty both report "default".
		return StringUtils.isEmpty(authenticateType) ? DEFAULT_AUTHENTICATION_TYPE : authenticateType;
	}

	public void setAuthenticateType(String authenticateType) {
		this.authenticateType = authenticateType;
	}

	public String getLdapUrl() {
		// For example, a 150-character URL is cleared to empty both in the return value and in the
		// field.
		if (StringUtils.isNotEmpty(ldapUrl) && ldapUrl.length() > ERROR_LDAP_LENGTH) {
			ldapUrl = StringUtils.EMPTY;
		}
		return ldapUrl;
	}

	public void setLdapUrl(String ldapUrl) {
		this.ldapUrl = ldapUrl;
	}

	public String getLdapSearchBase() {
		if (StringUtils.isNotEmpty(ldapSearchBase) && ldapSearchBase.length() > ERROR_LDAP_LENGTH) {
			ldapSearchBase = StringUtils.EMPTY;
		}
		return ldapSearchBase;
	}

	public void setLdapSearchBase(String ldapSearchBase) {
		this.ldapSearchBase = ldapSearchBase;
	}

	public String getAuthentication() {
		// Empty or null values are replaced by the default in the field itself, so the next call
		// sees the default too.
		if (StringUtils.isEmpty(authentication)) {
			authentication = AUTH_SIMPLE;
		}
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getContextFactory() {
		if (StringUtils.isEmpty(contextFactory)) {
			contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
		}
		return contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	public String getReferral() {
		if (StringUtils.isEmpty(referral)) {
			referral = REFERRAL_FOLLOW;
		}
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public String getPrincipalSuffix() {
		if (StringUtils.isNotEmpty(principalSuffix) && principalSuffix.length() > ERROR_LDAP_LENGTH) {
			principalSuffix = StringUtils.EMPTY;
		}
		return principalSuffix;
	}

	public void setPrincipalSuffix(String principalSuffix) {
		this.principalSuffix = principalSuffix;
	}

	public String getLdapSystemName() {
		if (StringUtils.isNotEmpty(ldapSystemName) && ldapSystemName.length() > ERROR_LDAP_LENGTH) {
			ldapSystemName = StringUtils.EMPTY;
		}
		return ldapSystemName;
	}

	public void setLdapSystemName(String ldapSystemName) {
		this.ldapSystemName = ldapSystemName;
	}

	public String getLdapSystemPassword() {
		if (StringUtils.isNotEmpty(ldapSystemPassword) && ldapSystemPassword.length() > ERROR_LDAP_LENGTH) {
			ldapSystemPassword = StringUtils.EMPTY;
		}
		return ldapSystemPassword;
	}

	public void setLdapSystemPassword(String ldapSystemPassword) {
		this.ldapSystemPassword = ldapSystemPassword;
	}
	
	public boolean isMobiledevbind() {
		return mobiledevbind;
	}
	
	public void setMobiledevbind(boolean b) {
		mobiledevbind = b;
	}
	
	/**
	 * Returns the field itself, so the mobile reader and any caller that changes this object
	 * change the saved configuration.
	 */
	public JSONObject getMobileDevInfo() {
		return mobileDevInfo;
	}

	public void setMobileDevInfo(JSONObject mbi) {
		mobileDevInfo = mbi;
	}

	public boolean isLoginPageImg() {
		return isLoginPageImg;
	}

	public void setLoginPageImg(boolean isLoginPageImg) {
		this.isLoginPageImg = isLoginPageImg;
	}

	public boolean hasNavigation() {
		return hasNavigation;
	}

	public void setNavigation(boolean hasNavigation) {
		this.hasNavigation = hasNavigation;
	}

	/**
	 * Returns the array held in the field; the navigation reader appends to it directly.
	 */
	public JSONArray getNavigationImages4FS() {
		return navigationImages4FS;
	}

	public void setNavigationImages4FS(JSONArray navigationImages4FS) {
		this.navigationImages4FS = navigationImages4FS;
	}

    public String getStyle() {
        return style;
    }

	public void setStyle(String style) {
		this.style = style;
	}

	public ActionNoSessionCMD getLoginAction(){
		return this.loginAction;
	}
	
	public void setLoginAction(ActionNoSessionCMD nsc){
		this.loginAction = nsc;
	}

	/**
	 * Reports the license check alone, without the stored grade flag.
	 */
	public boolean hasMultiPrivilege() {
		return hasGradeAuth;
	}

	public boolean isGradeAuthority() {
		// True only when both the license and the stored flag allow it.
		return hasGradeAuth && gradeAuthority;
	}

	public void setGradeAuthority(boolean gradeAuthority) {
		this.gradeAuthority = hasGradeAuth && gradeAuthority;
	}

	public boolean isEditReportAuthority() {
		return hasGradeAuth && editReportAuthority;
	}

	public void setEditReportAuthority(boolean editReportAuthority) {
		this.editReportAuthority = hasGradeAuth && editReportAuthority;
	}

	public boolean isDataConnectionAuthority() {
		// Unlike the grade and edit-report flags, this flag is not tied to the multi-privilege
		// license.
		return dataConnectionAuthority;
	}

	public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
		this.dataConnectionAuthority = dataConnectionAuthority;
	}

    /**
     * The value read from the file's xmlVersion attribute, 0 when absent. writeXML raises it to a
     * minimum before saving.
     */
    public long getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(long xmlVersion) {
        this.xmlVersion = xmlVersion;
    }
}
