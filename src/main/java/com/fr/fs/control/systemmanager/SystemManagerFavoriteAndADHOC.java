/*
 * Keeps the system manager's favorites, ad-hoc reports, BI reports and task links as four
 * EmbeddedTableData tables that are stored in XML, and mirrors each table in a Hashtable of node
 * objects keyed by Long id. readXML fills the tables from child tags, and init then rebuilds all
 * four maps from those tables, so init has to run after the XML is read or the maps load from
 * empty tables. Saves and deletes change a map first, then rebuild that whole table from the map
 * and write FSConfig through FRContext's current environment. The finders hand out clones of the
 * stored nodes, and every node loaded from a table gets user id -999.
 */
package com.fr.fs.control.systemmanager;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl.ColumnColumn;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.function.DATE;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemManagerFavoriteAndADHOC implements XMLable {

	private static final long serialVersionUID = 5259276608463171496L;
	
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static SystemManagerFavoriteAndADHOC sysFavoriteAndADHOC;
	
	//sysconfig中保存数据的表结构
	private EmbeddedTableData sysFavoriteTableData;
	private EmbeddedTableData sysADHOCTableData;
	private EmbeddedTableData sysBITableData;
	private EmbeddedTableData sysTaskTableData;
	
	//将sysconfig的表结构转成对象存入map进行维护
	private Map sysFavoriteNode_idMap = new Hashtable();	
	private Map sysADHOCNode_idMap = new Hashtable();	
	private Map sysBINode_idMap = new Hashtable();
	private Map sysTaskNode_idMap = new Hashtable();	
	
	public static SystemManagerFavoriteAndADHOC getInstance(){
		if(sysFavoriteAndADHOC == null){
			sysFavoriteAndADHOC = new SystemManagerFavoriteAndADHOC();
		}
		return sysFavoriteAndADHOC;
	}
	
	/**
	 * Called once per child node: the tag picks the table, which is created on demand with its
	 * column layout and then filled by the reader. Attributes and unknown tags are ignored.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
		}
		//读取子节点
		if(reader.isChildNode()){
			String tag = reader.getTagName();
			if("sysFavorite".equals(tag)){
				reader.readXMLObject(getSysFavoriteTabledata());
			}else if("sysADHOCNode".equals(tag)){
				reader.readXMLObject(getSysADHOCTabledata());
			}else if("sysBINode".equals(tag)){
				reader.readXMLObject(getSysBITabledata());
			}else if("sysTaskNode".equals(tag)){
				reader.readXMLObject(this.getSysTaskTableData());
			}	
		}
	}

	/**
	 * Writes only the tables that exist, in the order favorites, ad-hoc, BI, task, so a table that
	 * was never read or saved produces no tag.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if(sysFavoriteTableData != null){	//收藏夹表数据
			writer.startTAG("sysFavorite");
			getSysFavoriteTabledata().writeXML(writer);
			writer.end();
		}
		if(sysADHOCTableData != null){		//随手查表数据
			writer.startTAG("sysADHOCNode");
			getSysADHOCTabledata().writeXML(writer);
			writer.end();
		}
		if(sysBITableData != null){	// BI报表表数据
			writer.startTAG("sysBINode");
			getSysBITabledata().writeXML(writer);
			writer.end();
		}
		if(sysTaskTableData != null){// 任务表数据
			writer.startTAG("sysTaskNode");
			getSysTaskTableData().writeXML(writer);
			writer.end();
		}
	}

	
    /**
     * Object.clone copies the field references, so the copy shares the same tables and maps as
     * this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
	
	/**
	 * Creates the favorites table with its column layout on first use, so readXML and writeXML
	 * always get a table to work with.
	 */
	private EmbeddedTableData getSysFavoriteTabledata() {	
		if(sysFavoriteTableData == null){
			sysFavoriteTableData = initEmbeddedTableData(SysFavoriteNodeTable.COLUMNS);
		}	
		return sysFavoriteTableData;
	}
	
	private EmbeddedTableData getSysADHOCTabledata() {
		if(sysADHOCTableData == null){
			sysADHOCTableData = initEmbeddedTableData(SysADHOCReportTable.COLUMNS);
		}
		return sysADHOCTableData;
	}
	
	private EmbeddedTableData getSysBITabledata() {
		if(sysBITableData == null){
			sysBITableData = initEmbeddedTableData(SysBIReportTable.COLUMNS);
		}
		return sysBITableData;
	}
	
	private EmbeddedTableData getSysTaskTableData() {
		if(this.sysTaskTableData == null){
			sysTaskTableData = initEmbeddedTableData(SysTaskTable.COLUMNS);
		}
		return sysTaskTableData;	
	}

	/**
	 * Columns are added in array order, and the loaders and savers address cells by these
	 * positions, so reordering a COLUMNS array shifts every index they use.
	 */
	private EmbeddedTableData initEmbeddedTableData (ColumnColumn[] columns){
		EmbeddedTableData table = new EmbeddedTableData();
		for(int i = 0; i < columns.length; i++){
			table.addColumn(columns[i].getName(), columns[i].getClazz());
		}
		return table;
	}
	
	/**
	 * Each map is cleared before its loader runs, because every loader fills its map only when the
	 * map is empty. The favorites map serves as the outer lock, and each loader also locks its own
	 * map.
	 */
	public void init(){
		synchronized (sysFavoriteNode_idMap) {
			this.sysFavoriteNode_idMap.clear();
			this.initFavoriteMap();
			this.sysADHOCNode_idMap.clear();
			this.initADHOCMap();
			this.sysBINode_idMap.clear();
			this.initBIMap();
			this.sysTaskNode_idMap.clear();
			this.initTaskMap();
		}
	}
	
	//读取sysADHOCTableData表数据  封装Node对象放入Map
	private void initADHOCMap(){
		synchronized (sysADHOCNode_idMap) {
			if(sysADHOCNode_idMap.isEmpty()){
				EmbeddedTableData seTableData = getSysADHOCTabledata();
				int rowCount = seTableData.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					try {
						// The id cell holds text and is parsed to a Long. A row that fails to
						// parse throws, and the catch below logs it and moves on to the next row.
						Long id = new Long(seTableData.getValueAt(i, 0).toString());
						ADHOCReportNode node = new ADHOCReportNode(id.longValue());
						// Nodes read from these tables belong to the system manager and get the
						// fixed user id -999.
						node.setUserId(-999L);
						node.setPath(seTableData.getValueAt(i, 1).toString());
						node.setReportName(seTableData.getValueAt(i, 2).toString());
						// Column 3 is the creation time in milliseconds, as written by the save side.
						Object createTime = seTableData.getValueAt(i, 3);
						// Both Primitive.NULL and null mean an empty cell, and in that case the
						// create time stays unset. A cell of "0", which the saver writes for a
						// node without a create time, loads as the epoch date.
						if(createTime != Primitive.NULL && createTime != null){
							node.setCreateTime(new Date(Long.parseLong(createTime.toString())));
						}
						// Column 4 is the description.
						Object description = seTableData.getValueAt(i, 4);
						if(description != Primitive.NULL && description != null){
							node.setDescription(description.toString());
						}
						//将node对象添加到map
						sysADHOCNode_idMap.put(id, node);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
				}
			}			
		}
	}
	private void initBIMap(){
		synchronized (sysBINode_idMap) {
			if(sysBINode_idMap.isEmpty()){
				EmbeddedTableData seTableData = getSysBITabledata();
				int rowCount = seTableData.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					try {
						Long id = new Long(seTableData.getValueAt(i, 0).toString());
						BIReportNode node = new BIReportNode(id.longValue());
						node.setUserId(-999L);
						node.setPath(seTableData.getValueAt(i, 1).toString());
						node.setReportName(seTableData.getValueAt(i, 2).toString());
						// Both time cells are cast to String and parsed by DateUtils.string2Date.
						// Column 5, the type, is not read, so the description comes from index 6.
						node.setCreateTime(DateUtils.string2Date((String)seTableData.getValueAt(i, 3), true));
						node.setLastModifyTime(DateUtils.string2Date((String)seTableData.getValueAt(i, 4), true));
						Object description = seTableData.getValueAt(i, 6);
						if(description != Primitive.NULL && description != null){
							node.setDescription(description.toString());
						}
						//将node对象添加到map
						sysBINode_idMap.put(id, node);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
				}
			}			
		}
	}	
	
	//读取sysFavoriteNode表数据  封装Node对象放入Map
	private void initFavoriteMap(){
		synchronized (sysFavoriteNode_idMap) {
			if(sysFavoriteNode_idMap.isEmpty()){
				EmbeddedTableData seTableData = getSysFavoriteTabledata();
				int rowCount = seTableData.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					// A bad row is logged and skipped so the other rows and maps still load.
					try {
						Long id = new Long(seTableData.getValueAt(i, 0).toString());
						FavoriteNode node = new FavoriteNode(id.longValue());
						node.setUserId(-999);
						// The type cell is cast to Integer, matching the Integer column and the
						// Integer that saveSysFavoriteTableData writes.
						node.setType((Integer) seTableData.getValueAt(i, 1));
						node.setEntryid(Long.parseLong(seTableData.getValueAt(i, 2).toString()));
						//将node对象添加到map
						sysFavoriteNode_idMap.put(id, node);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}			
		}
	}

	private void initTaskMap() {
		synchronized (sysTaskNode_idMap) {
			if (sysTaskNode_idMap.isEmpty()) {
				EmbeddedTableData tableData = getSysTaskTableData();
				int rowCount = tableData.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					// Column 0 is the task-link id and column 1 is the task info id, and both are
					// parsed from their text form.
					Long id = new Long(tableData.getValueAt(i, 0).toString());
					TaskInfoUser node = new TaskInfoUser();
					node.setId(id);
					node.setTaskInfoID(new Long(tableData.getValueAt(i, 1).toString()));
					node.setUserID(-999L);
					// 将node对象添加到map
					this.sysTaskNode_idMap.put(id, node);
				}
			}
		}
	}

	//把sysFavoriteNode_idMap中的数据更新到sysFavoriteTabledata表中
	private void saveSysFavoriteTableData() throws Exception{
		// Replaces the table with a new empty one and refills it from the map, so row order
		// follows Hashtable iteration order. Any reference to the old table object no longer
		// reflects the saved data.
		sysFavoriteTableData = initEmbeddedTableData (SysFavoriteNodeTable.COLUMNS);

		Set entSet = sysFavoriteNode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			FavoriteNode node = (FavoriteNode)entry.getValue();
			List list = new ArrayList();
			// Ids are stored as strings to match the String columns, and the type as an Integer.
			list.add(String.valueOf(node.getId()));
			list.add(new Integer(node.getType()));
			list.add(String.valueOf(node.getEntryid()));
			sysFavoriteTableData.addRow(list);
		}
		//保存到XML中
       	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}
	
	//把sysADHOCNode_idMap中的数据更新到sysADHOCTableData表中
	private void saveSysADHOCTableData() throws Exception{
		sysADHOCTableData = initEmbeddedTableData (SysADHOCReportTable.COLUMNS);

		Set entSet = sysADHOCNode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			ADHOCReportNode node = (ADHOCReportNode)entry.getValue();
			List list = new ArrayList();
			list.add(String.valueOf(node.getId()));
			list.add(node.getPath());
			list.add(node.getDisplayName());
			// A node without a create time is stored as "0", which initADHOCMap reads back as the
			// epoch date.
			list.add(String.valueOf(node.getCreateTime() != null ? node.getCreateTime().getTime() : 0));			
			list.add(node.getDescription());
			sysADHOCTableData.addRow(list);
		}
		//保存到XML中
       	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}
	
	
	//把sysBINode_idMap中的数据更新到sysBITableData表中
	private void saveSysBITableData() throws Exception{
		sysBITableData = initEmbeddedTableData (SysBIReportTable.COLUMNS);
		
		Set entSet = sysBINode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			BIReportNode node = (BIReportNode)entry.getValue();
			List list = new ArrayList();
			list.add(String.valueOf(node.getId()));
			list.add(node.getPath());
			list.add(node.getDisplayName());
			// Both times are stored as millisecond strings.
			list.add(String.valueOf(node.getCreateTime().getTime()));
			list.add(String.valueOf(node.getLastModifyTime().getTime()));
			// The type column is always filled with "-1".
			list.add(String.valueOf(-1));
			list.add(node.getDescription());
			sysBITableData.addRow(list);
		}
		// 保存到XML中
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}	
	
	// 把sysTaskNode_idMap中的数据更新到sysTaskTableData表中
	private void saveSysTaskTableData() throws Exception {
		sysTaskTableData = initEmbeddedTableData (SysTaskTable.COLUMNS);
		Set entSet = sysTaskNode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			TaskInfoUser node = (TaskInfoUser)entry.getValue();
			List list = new ArrayList();
			list.add(String.valueOf(node.getId()));
			// The task info id is added as a Long, and initTaskMap reads it back through toString,
			// so the value survives either way.
			list.add(new Long(node.getTaskInfoID()));
			sysTaskTableData.addRow(list);
		}
		// 保存到XML中
       	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}
	
	/**
	 * Always assigns a new id, overwriting any id the node already had, before storing the node
	 * and persisting the table.
	 */
	public void saveFavoriteNode(FavoriteNode node) throws Exception {
		long id = generateID(sysFavoriteNode_idMap);
		node.setId(id);
        sysFavoriteNode_idMap.put(new Long(id), node);
        saveSysFavoriteTableData();
	}
	
	public void saveADHOCNode(ADHOCReportNode node) throws Exception {
		long id = generateID(sysADHOCNode_idMap);
		node.setId(id);
        sysADHOCNode_idMap.put(new Long(id), node);
        saveSysADHOCTableData();
	}
	
	public void saveOrUpdateBINode(BIReportNode node) throws Exception {
		// A negative id marks a new node: for example, id -1 gets the smallest free id, while id 7
		// keeps 7 and replaces the existing entry 7.
		long id = node.getId() < 0 ? generateID(sysBINode_idMap) : node.getId();
		node.setId(id);
		sysBINode_idMap.put(new Long(id), node);
		saveSysBITableData();
	}
	
	public void saveTaskNode(TaskInfoUser node) throws Exception {
		long id = generateID(sysTaskNode_idMap);
		node.setId(id);
        sysTaskNode_idMap.put(new Long(id), node);
        saveSysTaskTableData();
	}
	
	//返回map中从1开始未被占用的最小id
	private long generateID(Map map){
		// Linear scan upward from 1: with keys 1, 2 and 4 it returns 3, and with an empty map it
		// returns 1.
		long temp = 1;
		while(map.get(new Long(temp)) != null) {
			temp ++;
		}
		return temp;
	}	
	
	/**
	 * Returns true even when no node has this id, and the table is still rebuilt and written.
	 */
	public boolean deleteADHOCReportById(long id) throws Exception {
		sysADHOCNode_idMap.remove(new Long(id));
		saveSysADHOCTableData();
		return true;
	}
	
	public boolean deleteBIReportById(long id) throws Exception {
		sysBINode_idMap.remove(new Long(id));
		saveSysBITableData();
		return true;
	}
	
	public boolean deleteFavoriteNodeById(long id) throws Exception {
		sysFavoriteNode_idMap.remove(new Long(id));
		saveSysFavoriteTableData();
		return true;
	}
	
	public boolean deleteTaskNodeById(long id) throws Exception {
		this.sysTaskNode_idMap.remove(new Long(id));
		this.saveSysTaskTableData();
		return true;
	}
	
	//返回当前系统管理员收藏夹列表
	public List findSysFavoriteNodes() throws CloneNotSupportedException {
		// Each node is cloned, so a caller's edits do not reach the map; list order follows
		// Hashtable iteration order.
		List nodes = new ArrayList();
		Set entSet = sysFavoriteNode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			FavoriteNode node = (FavoriteNode)entry.getValue();
			nodes.add(node.clone());
		}
		return nodes;
	}
	//返回当前系统管理员随手查列表
	public List findSysADHOCReportNodes() throws CloneNotSupportedException {
		List nodes = new ArrayList();
		Set entSet = sysADHOCNode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			ADHOCReportNode node = (ADHOCReportNode)entry.getValue();
			nodes.add(node.clone());
		}
		return nodes;
	}
	// BI报表
	public List findSysBIReportNodes() throws CloneNotSupportedException {
		List nodes = new ArrayList();
		Set entSet = this.sysBINode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			BIReportNode node = (BIReportNode)entry.getValue();
			nodes.add(node.clone());
		}
		return nodes;
	}
	
	public List findSysTaskNodes() throws CloneNotSupportedException {
		List list = new ArrayList();
		Set entSet = sysTaskNode_idMap.entrySet();
		for (Iterator it = entSet.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();				
			TaskInfoUser node = (TaskInfoUser)entry.getValue();
			list.add(node.clone());
		}
		return list;
	}
	
	public ADHOCReportNode findSysADHOCReportNodeById(long id) throws CloneNotSupportedException {
		ADHOCReportNode result = (ADHOCReportNode) sysADHOCNode_idMap.get(new Long(id));
		// Returns null when the id is absent and a clone otherwise.
		return result == null ? result : (ADHOCReportNode) result.clone();
	}	
	
	public BIReportNode findSysBIReportNodeById(long id) throws CloneNotSupportedException {
		BIReportNode result = (BIReportNode) sysBINode_idMap.get(new Long(id));
		return result == null ? result : (BIReportNode) result.clone();
	}
	
	/**
	 * Returns a clone only when exactly one node has this report name. No match, or two or more
	 * matches such as two reports named "Sales", gives null.
	 */
	public BIReportNode findSysBIReportNodeByName(String name) throws CloneNotSupportedException {
		Set entries = this.sysBINode_idMap.entrySet();
		BIReportNode result = null;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			BIReportNode temp = (BIReportNode) entry.getValue();
			if (ComparatorUtils.equals(name, temp.getReportName())) {
				if (result != null) {
					return null;
				} else {
					result = (BIReportNode) temp.clone();
				}
			}
		}
		
		return result;
	}

    /**
     * 任务表
     */
    private static final class SysTaskTable {
		
		/**
		 * Column positions: 0 holds the link id and 1 holds the task info id.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
    		new ColumnColumn("id", String.class),//id号
    		new ColumnColumn("taskInfoID", String.class),
		};
	}
	
	//sysBINode
	private static final class SysBIReportTable {
		/**
		 * Seven columns, with the description at index 6 behind the type column. The two time
		 * columns are declared as DATE but receive strings from saveSysBITableData.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),//id号
			new ColumnColumn("path", String.class),//路径
			new ColumnColumn("reportName", String.class),//报表名
			new ColumnColumn("createTime", DATE.class),//创建时间
			new ColumnColumn("modifyTime", DATE.class),//修改时间
			new ColumnColumn("type", String.class),//类型
			new ColumnColumn("description", String.class)//描述
		};
	}
	//sysADHOCNode
	private static final class SysADHOCReportTable {
		/**
		 * Five columns, with the create time at index 3 and the description at index 4, matching
		 * the indexes used in initADHOCMap.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),//id号
			new ColumnColumn("path", String.class),//路径
			new ColumnColumn("reportName", String.class),//报表名
			new ColumnColumn("createTime", DATE.class),//创建时间
			new ColumnColumn("description", String.class)//描述
		};
	}
	
	
	//sysFavoriteNode
	private static final class SysFavoriteNodeTable {
		/**
		 * The type column is the only one declared as Integer, which is why the loader casts that
		 * cell directly.
		 */
		private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),//id号
			new ColumnColumn("type", Integer.class),//类型
			new ColumnColumn("entryid", String.class)//id号 entryid
		};
	}
}
