/*
 * Holds two version numbers for a template being read: a cpt version (default 6.5) and an XML
 * version (default 0). The long constants rise in order, two sharing a value, and each check
 * compares the XML version against one of them, mostly with >=, so an instance whose XML version
 * was never set fails every isAfter check and needs a version update. The setters and getVersion
 * lock on this, while the checks read the field without the lock.
 */
package com.fr.stable.xml;

import com.fr.stable.StableUtils;

/**
 *由于XML里声明的cpt的版本和实际上用的模板和JAVA类内容不一样，故弄一个这样的类。
 */
public class XMLVersion {
	//cpt的版本.
	private double version = 6.5;
	//XML的版本
	private long xmlVersion = 0;
	public static final String XMLVERSION_ATTR = "xmlVersion";
	/**
	 * 20091127 (20091127,20100331)的模板的Widget写成的XML都是加了CDATA的，在Weblogic下有Bug，其它时候没有Bug，故StartTag处理得对，但是EndTag处理的不对
	 */
	public static final long CDATA_IN_WEBLOGIC_BUG_XML_VERSION = 20091127; 
	/**
	 * 20091130 EM改了，原先diff的值.isChange时是false(fileid_x表示上次原先diff值，fileid表示最近经过action入库的diff值)
	 */
	public static final long EM_CODE_XML_VERSION  = 20091130;
	/**
	 * 20100331 for FS ToolBar
	 */
	public static final long REPORT_REFECT_FOR65_XML_VERSION  = 20100331;
	/**
	 * 20110206 for FS ParametersWidget
	 */
	public static final long REPORT_REFECT_FOR65_4_XML_VERSION = 20110206;
	/**
	 * 20110221 for UNIT Reflect
	 */
	public static final long UNIT_REFECT_XML_VERSION = 20110221;
    /**
     * 20111025 for Remove FloatElement's column row
     */
    public static final long REMOVE_COLUMN_ROW_FROM_FLOATELEMENT = 20111025;
    /**
	 * 20120203	for 7.0
	 */
	public static final long REPORT_REFECT_FOR7_0_XML_VERSION  = 20120203;
    /**
	 * 20120529	for 7.1
	 */
	public static final long REPORT_REFECT_FOR7_1_XML_VERSION  = 20120529;
	/**
	 * 20130114	for 7.0.3
	 */
	public static final long REPORT_REFECT_FOR7_0_3_XML_VERSION  = 20130114;
	/**
	 * 20130114	for 7.0.2
	 * 饼图离原点的距离由pty改为pn
	 */
	public static final long CHART_PIE_MORE_NAME  = 20130114;
	/**
	 * 20131111	for 私有空间
	 */
	public static final long PRIVILEGE_FOR7_0_5_XML_VERSION  = 20131111;
	/**
	 * 20140501	for 私有空间 7.1.0
	 * 升级成多角色
	 */
	public static final long PRIVILEGE_FOR7_1_0_XML_VERSION  = 20140501;
	
	// 当前版本, 防止稍后打包错误, 把变量和变量值一块在这里修改
	public static final long CURRENT_VERSION  = PRIVILEGE_FOR7_1_0_XML_VERSION;
	
	public XMLVersion(){
		
	}
    /**
     * The prefix case in setXmlVersionByString assigns exactly this threshold, so such strings
     * pass this check and fail every later one.
     */
    public boolean isAfterCPT_XML_Version(){
    	return xmlVersion >= CDATA_IN_WEBLOGIC_BUG_XML_VERSION;
    }
    public boolean isAfterEM_CODE_XML_VERSION(){
    	return xmlVersion >= EM_CODE_XML_VERSION;
    }
    public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION(){
    	return xmlVersion >= REPORT_REFECT_FOR65_XML_VERSION;
    }
    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION(){
    	return xmlVersion >= REPORT_REFECT_FOR65_4_XML_VERSION;
    }
    
    /**
     * ParameterWidget中使用UNIT
     */
    public boolean isAfterUNIT_REFECT_XML_VERSION(){
    	return xmlVersion >= UNIT_REFECT_XML_VERSION;
    }
    
    /**
     * 浮动元素中移除column和row属性
     */
    public boolean isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT() {
        return xmlVersion >= REMOVE_COLUMN_ROW_FROM_FLOATELEMENT;
    }
    public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION(){
    	return xmlVersion >= REPORT_REFECT_FOR7_0_XML_VERSION;
    }
    public boolean isAfterREPORT_REFECT_FOR7_1_XML_VERSION(){
    	return xmlVersion >= REPORT_REFECT_FOR7_1_XML_VERSION;
    }
    public boolean isAfterREPORT_REFECT_FOR7_0_3_XML_VERSION(){
    	return xmlVersion >= REPORT_REFECT_FOR7_0_3_XML_VERSION;
    }
    /**
     * CURRENT_VERSION equals PRIVILEGE_FOR7_1_0_XML_VERSION, so this answers like
     * isAfterPRIVILGE_FOR7_1_0_XML_VERSION and moves whenever CURRENT_VERSION is raised.
     */
    public boolean isAfterREPORT_REFECT_FOR7_0_6_XML_VERSION(){
    	return xmlVersion >= CURRENT_VERSION;
    }
    /**
     * 慎用,如果加版本号一定要改这里
     */
    public boolean isBefore702_FOR_CHART_PIE(){
    	// CHART_PIE_MORE_NAME has the same value as REPORT_REFECT_FOR7_0_3_XML_VERSION, so this is
    	// always the negation of isAfterREPORT_REFECT_FOR7_0_3_XML_VERSION.
    	return xmlVersion < CHART_PIE_MORE_NAME;
    }
    /**
     * 私有空间
     */
    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION(){
        return xmlVersion >= PRIVILEGE_FOR7_0_5_XML_VERSION;
    }
    /**
     * 私有空间
     */
    public boolean isAfterPRIVILGE_FOR7_1_0_XML_VERSION(){
        return xmlVersion >= PRIVILEGE_FOR7_1_0_XML_VERSION;
    }
    /**
     * 写入冻结行列
     */
    public boolean isAfterWRITE_FROZEN_COLUMN_ROW(){
    	// Strictly greater: an XML version equal to PRIVILEGE_FOR7_0_5_XML_VERSION passes
    	// isAfterPRIVILGE_FOR7_0_5_XML_VERSION but fails here.
    	return xmlVersion > PRIVILEGE_FOR7_0_5_XML_VERSION;
    }
    /**
     * 目前的版本需要进行XML升级，只在7.0至7.0.5
     */
    public boolean needVersionUpdate(){
    	// The exact negation of isAfterPRIVILGE_FOR7_1_0_XML_VERSION.
    	return xmlVersion < PRIVILEGE_FOR7_1_0_XML_VERSION;
    }
    
	public double getVersion(){
		// Locking pairs this read with setVersion, so a write made by another thread is visible
		// here.
		synchronized(this){
			return version;
		}
	}
	public void setVersion(double version){
		synchronized(this){
			this.version = version;
		}
	}
	
	public void setXmlVersionByString(String xmlVersionString) {
		synchronized(this){
			// A null string throws NullPointerException here.
			if(xmlVersionString.startsWith("FR_XML_CDATA_WEBLOGIC_BUG")){
				setXmlVersion(XMLVersion.CDATA_IN_WEBLOGIC_BUG_XML_VERSION);
			}else{
				// Whatever Number string2Number returns is narrowed by longValue; setXmlVersion
				// re-enters the same monitor, which Java allows.
				setXmlVersion(StableUtils.string2Number(xmlVersionString).longValue());
			}
		}
	}

	public void setXmlVersion(long xmlVersion) {
		synchronized(this){
			this.xmlVersion = xmlVersion;
		}
	}
	
}
