/*
 * Holds the settings of an XMLA data source and opens olap4j connections from them. readXML and
 * writeXML move the settings through one XML element, encoding the password on write and decoding
 * it on read; the driver class is not stored there. createConnection goes through JDBC
 * DriverManager with the catalog appended to the URL, and getOlapConnection unwraps the result to
 * an OlapConnection. The listing methods read catalog, cube, measure, dimension, hierarchy and
 * level names from such a connection. The measure and dimension listings return empty arrays on a
 * blank cube name or any exception.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.olap4j.OlapConnection;
import org.olap4j.OlapWrapper;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.NamedList;

public class XMLADatabaseConnection implements Connection {
	
	/**
	 * Name of the single XML element that readXML looks for and writeXML emits; both must agree
	 * for saved settings to be read back.
	 */
	public static final String XMLA_TAG = "XMLADatabaseAttr";
	
	public static final String XMLA_DRIVER = "org.olap4j.driver.xmla.XmlaOlap4jDriver";

	/** serialVersionUID*/
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to the olap4j XMLA driver class. setDriver can change it, but readXML and writeXML
	 * do not carry it, so a reloaded connection starts with the default.
	 */
	private String driver = XMLA_DRIVER;
	private String url = "";
	private String user = "";
	private String password = "";
	
	private String catalog = "";
	private String xmlaDatabaseName ="";
	
	public XMLADatabaseConnection(){
		
	}
	
	public XMLADatabaseConnection(String url,String user,String password,String catalog,String xmlaDatabaseName){
		this.setURL(url);
		this.setUser(user);
		this.setPassword(password);
		this.setCatalog(catalog);
		this.setXmlaDatabaseName(xmlaDatabaseName);
	}
	public void readXML(XMLableReader reader) {
		// Only a child element named XMLA_TAG is handled, and a missing attribute keeps the
		// field's current value instead of clearing it.
		if(reader.isChildNode()){
			if(XMLA_TAG.equals(reader.getTagName())){
        		String url, user,catalog,xmlaDatabaseName;
        		String password;
        		
        		if((url = reader.getAttrAsString("url",null))!=null){
        			setURL(url);
        		}
        		if((user = reader.getAttrAsString("user",null))!=null){
        			setUser(user);
        		}
        		if((password = reader.getAttrAsString("password",null))!=null){
        			// writeXML stores the password encoded, so it is decoded here before being
        			// kept in the field.
        			setPassword(CodeUtils.passwordDecode(password));
        		}
        		if((catalog = reader.getAttrAsString("catalog",null))!=null){
        			setCatalog(catalog);
        		}
        		if((xmlaDatabaseName = reader.getAttrAsString("xmlaDatabaseName",null))!=null){
        			setXmlaDatabaseName(xmlaDatabaseName);
        		}
        	}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// All five settings are written, empty ones included; the password goes through
		// CodeUtils.passwordEncode to match the decode in readXML.
		writer.startTAG(XMLA_TAG).attr("url", url).attr("user", user).attr("password", CodeUtils.passwordEncode(password)).attr("catalog", this.catalog).attr("xmlaDatabaseName",this.xmlaDatabaseName);
		writer.end();
	}

	
	/**
	 * Charset conversion is not used here: the charset setters do nothing and the charset getters
	 * return null.
	 */
	public void setOriginalCharsetName(String charset){
		
	}
	
	public String getNewCharsetName(){
		return null;
	}
	
	/**获取数据库驱动*/
	public String getDriver() {
		return this.driver;
	}
	
	public void setNewCharsetName(String charset){
		
	}
	//测试连接是否创建
	public void testConnection() throws Exception {
		// Fetching the cubes forces a real metadata round trip, so a bad URL or catalog fails
		// here. The connection opened here is closed afterwards.
		OlapConnection connection = ((OlapWrapper) createConnection()).unwrap(OlapConnection.class);
		try{
			connection.getOlapSchema().getCubes();
		}finally{
			closeQuietly(connection);
		}
	}
	
	/** 建立连接，需要导入异常 */
	public java.sql.Connection createConnection() throws Exception {
		// Loading the class lets its static initializer register the driver with DriverManager
		// before the lookup below.
		Class.forName(this.driver);
		
		StringBuilder stringBuilder = new StringBuilder(this.url);
		// A blank catalog leaves the URL unchanged; otherwise ";Catalog=" and the name are
		// appended, so URL U with catalog Sales becomes U;Catalog=Sales. Each call opens a new
		// connection that the caller must close.
		return (java.sql.Connection) DriverManager.getConnection(StringUtils.isBlank(catalog)? this.url:stringBuilder.append(";Catalog=").append(this.catalog).toString(),this.user,this.password);// 获取到了连接
	}
	
	//是否是数据库连接
	public boolean isDatabaseConnection() {
		return false;
	}

	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	public String getURL() {
		return this.url;
	}
	
	public String getUser() {
		return this.user;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setDriver(String drv) {
		this.driver = drv;
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public void setPassword(String pwd) {
		this.password = pwd;
	}
	//原字符集名称
	public String getOriginalCharsetName()  {
		return null; 
	}
	
	public boolean equals(Object obj) {
		
		if (!(obj instanceof XMLADatabaseConnection)) {
			return false;
		}
		
		XMLADatabaseConnection tpCon = (XMLADatabaseConnection)obj;
		
		// Equality compares all six fields, including the driver and the plain password.
		return ComparatorUtils.equals(this.driver, tpCon.driver)
				&& ComparatorUtils.equals(this.url, tpCon.url)
				&& ComparatorUtils.equals(this.user, tpCon.user)
				&& ComparatorUtils.equals(this.password, tpCon.password)
				&& ComparatorUtils.equals(this.catalog, tpCon.catalog)
				&& ComparatorUtils.equals(this.xmlaDatabaseName, tpCon.xmlaDatabaseName);
	}
	
	public int hashCode() {
		// Hashing only the URL stays consistent with equals, because equal connections always have
		// equal URLs.
		return url == null ? 0 : url.hashCode();
	}
	
	public OlapConnection getOlapConnection() throws Exception{
		// Opens a fresh connection through createConnection on every call and unwraps it. Closing
		// it is the caller's job, as testConnection and the cube, measure and dimension listings
		// do with closeQuietly.
		return ((OlapWrapper) createConnection()).unwrap(OlapConnection.class);
	}
	
	private void closeQuietly(OlapConnection connection){
		// A null connection is ignored and close failures are swallowed, so cleanup in a finally
		// block does not replace the exception already in flight.
		if(connection == null){
			return;
		}
		try{
			connection.close();
		}catch(Exception e){
		}
	}
	
	
	public String[] getAllCatalog() throws Exception{
		//获得目录列表
		NamedList<Catalog> catalogs = getOlapConnection().getOlapCatalogs();
		int catalogSize = catalogs.size();
		//目录数组
		String[] catalogsNameList = new String[catalogSize];
		for(int i = 0 ; i < catalogSize ;i ++){
			catalogsNameList[i] = catalogs.get(i).getName();
		}
		return catalogsNameList;
		
	}
	
	public String[] getAllCubes() throws Exception{
		// Without a catalog, no connection is opened. With one, getOlapSchema gives the
		// connection's current schema, which the Catalog part added by createConnection selects.
		if(StringUtils.isBlank(this.getCatalog())){
			return new String[0];
		}
		//获得立方体列表
		OlapConnection connection = getOlapConnection();
		try{
			NamedList<Cube> cubes =connection.getOlapSchema().getCubes();
			int cubSize = cubes.size();
			//立方体数组
			String[] cubNameList= new String[cubSize];
			for(int i = 0; i < cubSize; i ++){
				cubNameList[i] = cubes.get(i).getName();
			}
			return cubNameList;
		}finally{
			closeQuietly(connection);
		}
	}
	
	public String[] getAllMeasures(String cubeName){
		if(StringUtils.isBlank(cubeName)){
			return new String[0];
		}
		OlapConnection connection = null;
		try{
			 //获得度量(衡量指标)列表
			connection = getOlapConnection();
			// An unknown cube name or any other failure is caught below, and the method then
			// returns an empty array instead of throwing.
			Cube cube = connection.getOlapSchema().getCubes().get(cubeName);
			List<Measure> measureList = cube.getMeasures();
			int measureSize = measureList.size(); 
			//度量数组
			String[] measureNameList = new String[measureSize];
			for(int i = 0; i < measureSize; i ++){
				// Unique names are returned, and dmIsContainMeasure compares dimension names
				// against them.
				measureNameList[i] =  measureList.get(i).getUniqueName();
			}
			closeQuietly(connection);
			return measureNameList;
		}catch(Exception e){
			
		}
		closeQuietly(connection);
		return new String[0];
	}
	
	//获得维度列表
	public String[][] getAllDimensions(String cubeName){
		if(StringUtils.isBlank(cubeName)){
			return new String[0][0];
		}
		//获得一个3行的二维数组，[0]=dName[1]=H,[2]=l...
		String[][] tempReturnList = new String[3][];
		OlapConnection connection = null;
		try{
			//获得维度列表
			connection = getOlapConnection();
			Cube cube = connection.getOlapSchema().getCubes().get(cubeName);
			NamedList<Dimension> dmList = cube.getDimensions();
			int dmLength = dmList.size();
			//返回值
			ArrayList<String> dimensionList = new ArrayList<String>();
			dimensionList.ensureCapacity(dmLength);
			List<String> hierarchyList = new ArrayList<String>();
			List<String> levelList = new ArrayList<String>();
			//每个单元
			for(int i = 0; i < dmLength; i++){
				//Measures维度不加入维度列表
				String dimensionName = dmList.get(i).getName();
				// Skips the dimension named Measures and any dimension whose plain name equals a
				// measure's unique name. The second check calls getAllMeasures, which opens
				// another connection for each dimension.
				if(ComparatorUtils.equals(dimensionName, "Measures") || this.dmIsContainMeasure(dimensionName, cubeName)){
					continue;
				}
				dimensionList.add(dmList.get(i).getUniqueName());
				List<String> hierList =  getHierarchy(dmList.get(i));
				hierarchyList.addAll(hierList);
				
				NamedList<Hierarchy> hList = dmList.get(i).getHierarchies();
				int hLength = hList.size();
				for(int j = 0; j < hLength; j++){
					List<String> lList = getLevels(hList.get(j));
					levelList.addAll(lList);
				}
			}
			String[] dList = (String[]) (dimensionList.toArray( new String[ dimensionList.size() ]));
			String[] hList = (String[]) (hierarchyList.toArray( new String[ hierarchyList.size() ]));
			String[] lList = (String[]) (levelList.toArray( new String[ levelList.size() ]));
			
			tempReturnList[0] = dList;
			tempReturnList[1] = hList;
			tempReturnList[2] = lList;
			dimensionList = null;
			hierarchyList = null;
			levelList = null;
			dList = null;
			hList = null;
			lList = null;
			
			closeQuietly(connection);
			return tempReturnList;
			
		}catch(Exception e){
			
		}
		// Any exception, including an unknown cube, ends here with String[0][0], the same shape as
		// the blank-name case.
		closeQuietly(connection);
		return new String[0][0];
	}
	
	//判断维度中是否包含指标
	private boolean dmIsContainMeasure(String dimensionName, String cubeName) {
		String[] dmList = this.getAllMeasures(cubeName);
		for(String mName : dmList) {
			if(ComparatorUtils.equals(mName, dimensionName)){
				return true;
			}
		}
		return false;
	}

	//获得某维度下面的所有层次
	private ArrayList<String> getHierarchy(Dimension dimension){
		NamedList<Hierarchy> hList = dimension.getHierarchies();
		int hLength = hList.size();
		ArrayList<String> list = new ArrayList<String>();
		list.ensureCapacity(hLength);
		for(int i=0; i < hLength; i++){
			list.add(hList.get(i).getUniqueName());
		}
		return list;
	}
	
	//获得某层次下的所有级别，跳过与层次同名的级别及(All)级别
	private ArrayList<String> getLevels(Hierarchy hierarchy){
		NamedList<Level> lList = hierarchy.getLevels();
		int lLength = lList.size();
		ArrayList<String> list = new ArrayList<String>();
		list.ensureCapacity(lLength);
		String hName = hierarchy.getName();
		for(int j = 0; j < lLength; j++){
			String lName = lList.get(j).getName();
			// Example: a hierarchy Time with levels (All), Time and Year contributes only Year's
			// unique name.
			if(ComparatorUtils.equals(hName, lName) || ComparatorUtils.equals(lName, "(All)")){
				continue;
			}
			list.add(lList.get(j).getUniqueName());
		}
		return list;
	}
	
	/**
	 * @return the catalog
	 */
	public String getCatalog() {
		return catalog;
	}
	
	/**
	 * @param catalog the catalog to set
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	
	/**
	 * @return the xmlaDatabaseName
	 */
	public String getXmlaDatabaseName() {
		return xmlaDatabaseName;
	}

	/**
	 * @param xmlaDatabaseName the xmlaDatabaseName to set
	 */
	public void setXmlaDatabaseName(String xmlaDatabaseName) {
		this.xmlaDatabaseName = xmlaDatabaseName;
	}

	/* (non-Javadoc)
	 * @see com.fr.data.impl.Connection#isXMLAConnection()
	 */

	@Override
	public boolean isXMLAConnection() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.fr.data.impl.Connection#isFineBIConnection()
	 */
	
	@Override
	public boolean isFineBIConnection() {
		return false;
	}
}
