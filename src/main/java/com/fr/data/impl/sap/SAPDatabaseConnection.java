/*
 * Holds SAP logon settings and opens connections through the SAP Java Connector by reflection, so
 * its classes are needed only at run time. Below Java 5, getConnection creates a client with the
 * older com.sap.mw.jco API; otherwise it writes the settings to a temporary destination file, asks
 * JCoDestinationManager for that destination and deletes the file. testConnection opens a
 * connection and looks up the RFC_READ_TABLE function template, failing by exception. Settings
 * persist as attributes of one XML element, with the password encoded by CodeUtils, and the
 * JDBC-oriented members return null or false.
 */
package com.fr.data.impl.sap;

import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

public class SAPDatabaseConnection implements Connection {
	private static final String XML_TAG = "SAPDatabaseAttr";
	private static final int JDK5 = 5;

	private String ashost;  
	private String sysnr;
	/**
	 * These defaults match the ones readXML falls back to; sysnr has no default here but gets "00"
	 * when read from XML.
	 */
	private String lang = "en";
	private String client;
	private String user;
	private String passwd;	
	/**
	 * Pool sizes are kept as strings and passed straight into the destination properties.
	 */
	private String poolCapacity = "3";
	private String peakLimit = "10";

	/**
	 * 获取连接
	 * @throws Exception 异常
	 */
	public Object getConnection() throws Exception {
		if (StableUtils.getMajorJavaVersion() < JDK5) {
			Class jco = GeneralUtils.classForName("com.sap.mw.jco.JCO");
			Method create = jco.getMethod("createClient", new Class[]{String.class, String.class, String.class, String.class, String.class, String.class});
			// Arguments follow the parameter order of createClient: client, user, passwd, lang,
			// ashost, sysnr.
			return create.invoke(jco, new Object[]{client, user, passwd, lang, ashost, sysnr});
		} else {
			Properties properties = new Properties();
			// Properties rejects null values, so any of these fields that is still null makes
			// getConnection throw NullPointerException.
			properties.setProperty("jco.client.ashost", this.ashost);
			properties.setProperty("jco.client.sysnr", this.sysnr);
			properties.setProperty("jco.client.client", this.client);
			properties.setProperty("jco.client.user", this.user);
			properties.setProperty("jco.client.passwd", this.passwd); 
			properties.setProperty("jco.client.lang", this.lang);
			properties.setProperty("jco.destination.pool_capacity", this.poolCapacity);
			properties.setProperty("jco.destination.peak_limit", this.peakLimit);
	    
			// JCo 3 reads destinations from "<name>.jcoDestination" in the working directory, so
			// this file name must match the destination name used below, which depends on the settings.
			String destName = "pool" + Integer.toHexString(properties.hashCode());
			Object destination;
			// Locking on the class keeps two threads in this process from writing or deleting the
			// same file at once.
			synchronized (SAPDatabaseConnection.class) {
				File cfgFile = new File(destName + ".jcoDestination");
				FileOutputStream fos = new FileOutputStream(cfgFile, false);
				try {
					// The host is written as the file's header comment.
					properties.store(fos, this.ashost);  
					// The stream is closed before the lookup so the settings are on disk when the
					// manager reads them; the second close in finally has no effect.
					fos.close();
					Class jco = GeneralUtils.classForName("com.sap.conn.jco.JCoDestinationManager");
					Method getDestination = jco.getMethod("getDestination", new Class[]{String.class});
					destination = getDestination.invoke(jco, new Object[]{destName});
				} finally {
					fos.close();
					// The file is deleted whether or not getDestination succeeds.
					cfgFile.delete();
				}
			}
			
			return destination;
		} 
	}

	/**
	 * 测试连接
	 * @throws Exception 异常
	 */
	public void testConnection() throws Exception {
		// The older API path connects the client, builds a repository on it, fetches the template
		// and disconnects.
		if (StableUtils.getMajorJavaVersion() < JDK5) {
			Object connection = null;
			connection = getConnection();

			// Methods are looked up on the runtime class of the returned client.
			Method method = connection.getClass().getMethod("connect", new Class[]{});
			method.invoke(connection, new Object[]{});

			Class repository = GeneralUtils.classForName("com.sap.mw.jco.JCO$Repository");
			Class[] paramClass = new Class[] {String.class, connection.getClass()};
			Constructor con = repository.getDeclaredConstructor(paramClass);
			Object repos = con.newInstance(new Object[] { "Repository", connection }); //$NON-NLS-1$
			
			Method method1 = repos.getClass().getMethod("getFunctionTemplate", new Class[]{String.class});
			method1.invoke(repos, new Object[]{"RFC_READ_TABLE"});
			
			Method method2 = connection.getClass().getMethod("disconnect", new Class[]{});
			method2.invoke(connection, new Object[]{});
		} else {
			// The newer path gets the repository from the destination, fetches the template, then
			// calls clear on the repository.
			Object connection = getConnection();
			Method getRepository = connection.getClass().getMethod("getRepository", new Class[]{});
			Object repos = getRepository.invoke(connection, new Object[]{});
			Method getFunctionTemplate = repos.getClass().getMethod("getFunctionTemplate", new Class[]{String.class});
			getFunctionTemplate.invoke(repos, new Object[]{"RFC_READ_TABLE"});
			Method mclear = repos.getClass().getMethod("clear", new Class[]{});
			mclear.invoke(repos, new Object[]{});
		}
	}
	
	/**
	 * @description 设置SAP主机名
     * @param ashost
     */
	public void setAshost(String ashost) {
		this.ashost = ashost;
	}

	/**
	 * 设置SAP系统编号
	 * @param sysnr SAP系统编号
	 */
	public void setSysnr(String sysnr) {
		this.sysnr = sysnr;
	}
	
	/**
	 * 设置SAP客户端
	 * @param client SAP客户端
	 */
	public void setClient(String client) {
		this.client = client;
	}
	
	/**
	 * 设置SAP用户名
	 * @param user SAP用户名
	 */
	public void setUser(String user) {
		this.user = user;
	}
	
	/**
	 * 设置SAP密码
	 * @param passwd SAP密码
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	
	/**
	 * 设置SAP语言
	 * @param lang SAP语言
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
	
    /**
     * 设置连接池容量
     * @param poolCapacity 连接池容量
     */
    public void setPoolCapacity(String poolCapacity) {
        this.poolCapacity = poolCapacity;
    }

    /**
     * 设置连接峰值上限
     * @param peakLimit 连接峰值上限
     */
    public void setPeakLimit(String peakLimit) {
        this.peakLimit = peakLimit;
    }

    /**
     * 得到SAP主机名
     * @return SAP主机名
     */
    public String getAshost() {
		return ashost;
	}

    /**
     * 得到SAP系统编号
     * @return SAP系统编号
     */
	public String getSysnr() {
		return sysnr;
	}

	public String getClient() {
		return client;
	}

	public String getUser() {
		return user;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getLang() {
		return lang;
	}

	// 获取连接池容量
    public String getPoolCapacity() {
        return poolCapacity;
    }

    // 获取连接峰值上限
    public String getPeakLimit() {
        return peakLimit;
    }

	public String getOriginalCharsetName() {
		return null;
	}

	public void setOriginalCharsetName(String originalCharsetName) {
		
	}

	public String getNewCharsetName() {
		return null;
	}

	public String getDriver() {
		return null;
	}

	public void setNewCharsetName(String newCharsetName) {
		
	}

	/**
	 * There is no JDBC side: this returns null, and the charset and driver members return null or
	 * do nothing.
	 */
	public java.sql.Connection createConnection() throws Exception {
		return null;
	}

	public boolean isDatabaseConnection() {
		return false;
	}

	public boolean isXMLAConnection() {
		return false;
	}
	
	public boolean isFineBIConnection() {
		return false;
	}

    /**
     * 读取XML中的属性
     * @param reader 读取XML流
     */
    public void readXML(XMLableReader reader) {
    	// Only acts on the SAPDatabaseAttr element. A missing attribute falls back to "" for host,
    	// client, user and password, "00" for sysnr, "en" for lang, "3" for capacity and "10" for
    	// peak limit.
    	if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
    		setAshost(reader.getAttrAsString("host", ""));
    		setSysnr(reader.getAttrAsString("sysnr", "00"));
    		setLang(reader.getAttrAsString("lang", "en"));
    		setClient(reader.getAttrAsString("client", ""));
    		setUser(reader.getAttrAsString("user", ""));
    		// The password is held decoded in memory and encoded only when written.
    		setPasswd(CodeUtils.passwordDecode(reader.getAttrAsString("password", "")));
    		setPoolCapacity(reader.getAttrAsString("capacity", "3"));
    		setPeakLimit(reader.getAttrAsString("peaklimit", "10"));
    	}
    }

    /**
     * 保存属性至XML中
     * @param writer 写入XML流
     */
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG(XML_TAG);
		// Null or empty values are left out, so on reading they come back as the defaults above;
		// an empty lang returns as "en".
		if (StringUtils.isNotEmpty(ashost)) {
			writer.attr("host", ashost);
		}
		if (StringUtils.isNotEmpty(sysnr)) {
			writer.attr("sysnr", sysnr);
		}
		if (StringUtils.isNotEmpty(lang)) {
			writer.attr("lang", lang);
		}
		if (StringUtils.isNotEmpty(client)) {
			writer.attr("client", client);
		}
		if (StringUtils.isNotEmpty(user)) {
			writer.attr("user", user);
		}
		if (StringUtils.isNotEmpty(passwd)) {
			writer.attr("password", CodeUtils.passwordEncode(passwd));
		}
		if (StringUtils.isNotEmpty(poolCapacity)) {
			writer.attr("capacity", poolCapacity);
		}
		if (StringUtils.isNotEmpty(peakLimit)) {
			writer.attr("peaklimit", peakLimit);
		}
		writer.end();
    }
    
    /**
     * equals方法
     * @param o 对象
     * @return 是否相等 true表示相等 false表示不相等
     */
    public boolean equals(Object o) {
    	// A null argument is not an instance, so it gives false.
    	if (!(o instanceof SAPDatabaseConnection)) {
    		return false;
    	}
    	SAPDatabaseConnection sdc = (SAPDatabaseConnection)o;
    	// All eight settings take part, including the password.
    	return ComparatorUtils.equals(this.ashost, sdc.ashost) &&
    		ComparatorUtils.equals(this.client, sdc.client) &&
    		ComparatorUtils.equals(this.lang, sdc.lang) &&
    		ComparatorUtils.equals(this.passwd, sdc.passwd) &&
    		ComparatorUtils.equals(this.peakLimit, sdc.peakLimit) &&
    		ComparatorUtils.equals(this.poolCapacity, sdc.poolCapacity) &&
    		ComparatorUtils.equals(this.sysnr, sdc.sysnr) &&
    		ComparatorUtils.equals(this.user, sdc.user);
    }
    
    /**
     * 复制
     * @return 复制的对象
     */
    public Object clone() throws CloneNotSupportedException {
    	SAPDatabaseConnection sdb = (SAPDatabaseConnection)super.clone();
    	// Strings are immutable, so sharing them keeps the copy independent of later setter calls
    	// on the original.
    	sdb.ashost = this.ashost;
		sdb.sysnr = this.sysnr;
		sdb.lang = this.lang;
		sdb.client = this.client;
		sdb.user = this.user;
		sdb.passwd = this.passwd;
		sdb.poolCapacity = this.poolCapacity;
		sdb.peakLimit = this.peakLimit;
    	return sdb;
    }
}
