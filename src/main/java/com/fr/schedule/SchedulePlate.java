/*
 * Plugs the schedule module into the platform: it hands the reportlet generator and template
 * search to EngineModuleFactory, supplies three web services, and adds the schedule table mappers
 * to the shared ScheduleDAOProperties. release shuts down and clears the scheduler held by
 * ScheduleContext. refreshManager upgrades an existing schedule database: it detects columns
 * through the result-set metadata of a select, adds missing columns on separate connections and,
 * while fr_schedule_task still has groupid, copies reportlet data from each matching
 * ReportletEntry into its task before dropping groupid. The relation, column-mapper, privilege and
 * entry-DAO hooks return null.
 */
package com.fr.schedule;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.web.SAPTransferTimerService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.fun.Service;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.web.platform.entry.FileEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SchedulePlate extends AbstractFSPlate{
	private static FRLogger log = FRLogger.getLogger();
	
	/**
	 * Mappers that mappers4Register adds to ScheduleDAOProperties; besides the schedule objects
	 * and triggers it includes the ReportletEntry and FileEntry table mappers.
	 */
	public static ObjectTableMapper[] scheduleTableMappers = new ObjectTableMapper[] {
    	ScheduleTask.OBJECT_MAPPER,
    	ScheduledOutput.OBJECT_MAPPER, FileActionList.OBJECT_MAPPER,
    	EmailNotification.OBJECT_MAPPER, FTPTransmission.OBJECT_MAPPER,
    	PrintRWorkbookAction.OBJECT_MAPPER, ClassOutputFileAction.OBJECT_MAPPER,
    	OnceITrigger.OBJECT_MAPPER, SimpleITrigger.OBJECT_MAPPER,
    	CalendarITrigger.OBJECT_MAPPER, CronExpressionITrigger.OBJECT_MAPPER,
    	ScheduleLinkOutput.OBJECT_MAPPER, ReportletEntry.TABLE_MAPPER, FileEntry.TABLE_MAPPER,
        SAPSynTask.OBJECT_MAPPER
	};
	
	/**
	 * schedule模块的注册初始化
	 */
	public void initData() {
		EngineModuleFactory.registerReportletGenerator(ScheduleReportletGenerator.getInstance());
		EngineModuleFactory.registerTemplateWorkBookSearch(ScheduleSearch.getInstance());
	}
	
	public Service[] service4Register() {
		return new Service[]{
			new ScheduleService(),
			new TimerService(),
            new SAPTransferTimerService()
		};
	}
	
	/**
	 * 注册数据库表以及相关信息
	 */
	public ObjectTableMapper[] mappers4Register() {
		// Each mapper is added to the shared properties singleton, and the result is every mapper
		// that singleton holds, not only this array.
		ScheduleDAOProperties instance = ScheduleDAOProperties.getInstance();
		for (int i = 0; i < scheduleTableMappers.length; i++)
			instance.addTableMapper(scheduleTableMappers[i]);
		return instance.getAllObjTableMappers();
	}

	/**
	 * schedule无关联关系,返回null
	 */
	public Class getRelationClass() {
		return null;
	}

	/**
	 * 返回零长度数组
	 */
	public com.fr.fs.control.dao.tabledata.TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
		return new com.fr.fs.control.dao.tabledata.TableDataDAOControl.ColumnColumn[0];
	}

	public FieldColumnMapper[] columnMappers4Company() {
		return null;
	}

	public FieldColumnMapper[] columnMappers4Custom() {
		return null;
	}

	public RelationFCMapper getRelationFCMapper4Custom() {
		return null;
	}

	public RelationFCMapper getRelationFCMapper4Company() {
		return null;
	}

	public Object createPrivilegeObject(long id) {
		return null;
	}

	public List getAllPrivilegesID() {
		return null;
	}

	public List<EntryDAO> getEntryDaoAccess() {
		return null;
	}
	
	/**
	 * 是否支持定时调度功能
	 */
	public boolean isSupport() {
		return VT4FR.SCHEDULE.support();
	}
	
	/**
	 * 不需要权限控制
	 */
	public boolean needPrivilege() {
		return false;
	}
	
	public void release() {
		// The null check makes release a no-op when no scheduler exists; a failed shutdown is only
		// logged and the scheduler is still cleared.
		if(ScheduleContext.getScheduler() != null) {
		    try {
				ScheduleContext.getScheduler().shutdown();
			} catch (SchedulerException e) {
				log.error(e.getMessage());
			}
	        ScheduleContext.setScheduler(null);
	        System.out.println("FineReport Scheduler has been shutdown successfully!");
		}
	}
	
	public void refreshManager() {
		try {
			Connection conn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			//Schedule表维护
			if(VT4FR.SCHEDULE.support()) {
				dealWithScheduleTable(conn);
			}
		} catch (SQLException e) {
	    	// 数据库连接不上时无法记录日志
		} catch (Exception exp) {
			log.error(exp.getMessage());
		}
	}
	
	private void dealWithScheduleTable(Connection conn) {
		//增加fr_schedule_output表中的isCreateCPRByUsername、isSendEmailByUsername和usernames字段
		boolean has_isCreateCPRByUsername = findColumnInTable("fr_schedule_output", "isCreateCPRByUsername", conn);
		if(!has_isCreateCPRByUsername) {
			addColumns4NewConnection(getColumns4ScheduledOutputTable(), "fr_schedule_output");
		}
		
		//在fr_schedule_task表中增加executeType，executeFormula，executeClass三个字段
		boolean has_exectueType = findColumnInTable("fr_schedule_task", "executeType", conn);
		if(!has_exectueType) {
			addColumns4NewConnection(getColumns4ExecuteCondition(), "fr_schedule_task");
		}
		
		//在fr_schedule_task增加执行任务相关的属性
		boolean repGid = findColumnInTable("fr_schedule_task", "groupid", conn);
		// A missing groupid column means the task migration has already run, so the task columns
		// are neither added nor refilled.
		if(!repGid) {
			return;
		}
		
		// The six task columns are added before the rows are migrated so the values written back
		// in dealWithScheduleTaskTable have columns to go into.
		addColumns4NewConnection(getColumns4ScheduleTaskTable(), "fr_schedule_task");
		dealWithScheduleTaskTable(conn);
	}
	
	private void dealWithScheduleTaskTable(Connection conn) {
		Table table = new Table("fr_schedule_task");
		Select select = new Select(table, DialectFactory.generateDialect(conn));
		PreparedStatement pstmt;
		try {
			pstmt = select.createPreparedStatement(conn);
		} catch (SQLException e) {
			// If the select cannot be prepared, the migration stops and groupid stays, so the next
			// refreshManager call tries again.
			return;
		}
		ResultSet rs;
		try {
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			try {
				pstmt.close();
			} catch (SQLException e1) {
			}
			return;
		}
		try {
			while(rs.next()) {
				// groupId holds the id of the ReportletEntry whose path, show type and parameters
				// are copied into the task.
				long groupId = rs.getLong("groupId");
				long id = rs.getLong("id");
				ReportletEntry entry = ReportletEntryDAO.getInstance().findByID(groupId);
				// A task whose group has no ReportletEntry is left unchanged, yet groupid is still
				// dropped once the loop finishes.
				if (entry == null) {
					continue;
				}
				// Each task is loaded and saved through a newly created DAO session.
				ScheduleTask task = (ScheduleTask)ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
				task.setReportletPath(entry.getWebletPath());
				task.setShowType(entry.getShowType());
				task.setTaskParameters(entry.getTransmitParameters());
				//修过Object内容，存在schedule_task表中。
				ScheduleContext.createDAOSession().saveOrUpdate(task);
			}
			// 处理完所有数据后，删除原有的字段。
			deleteScheduleTaskTableColumn4NewConnection();
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstmt);
		} catch (SQLException e) {
			//无需处理
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage());
		}
	}
	
	/**
	 * 查询某张表中是否有某个字段
	 * @param tableName 表名
	 * @param columnName 字段名
	 * @param conn 数据库连接
	 * @return 表中是否有该字段
	 */
	private boolean findColumnInTable(String tableName, String columnName, Connection conn) {
		Table table = new Table(tableName);
		// The select is used only for its metadata; a table that does not exist fails here or in
		// executeQuery and yields false.
		Select select = new Select(table, DialectFactory.generateDialect(conn));
		PreparedStatement pstmt;
		try {
			pstmt = select.createPreparedStatement(conn);
		} catch (SQLException e) {
			return false;
		}
		try {
			ResultSet rs = pstmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int count = metaData.getColumnCount();
			// JDBC column indexes start at 1; the case-insensitive match lets a reported name such
			// as EXECUTETYPE match executeType.
			for(int i = 1; i <= count; i++) {
				if(columnName.equalsIgnoreCase(metaData.getColumnName(i))) {
					return true;
				}
			}
			return false;
		} catch (SQLException e) {
			try {
				pstmt.close();
			} catch (SQLException e1) {
			}
			return false;
		}
	}
	
	/**
	 * 在某个数据库表中增加某些字段，字段信息由List<Column>确定
	 * @param serverCloumns 要增加的字段
	 * @param tableName 表格名称
	 */
	private void addColumns4NewConnection(List<Column> serverCloumns, String tableName) {
		Connection con = null;
		String name = tableName;
		try {
			con = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			// Auto-commit is off so the whole list is committed once at the end; on any exception
			// the code rolls back, logs the table name, and the finally block closes the
			// connection.
			con.setAutoCommit(false);
			Dialect dialect = DialectFactory.generateDialect(con);
			for (Column param : serverCloumns) {
				FSDAOManager.addTableColumn(con, dialect, param, name);
			}
			con.commit();
		} catch (Exception e) {
			if(con != null) {
				try {
					con.rollback();
				} catch (SQLException e1) {
				}
			}
			log.error("Add" + name + "Column Action Failed!");
			ScheduleLogUtils.error(e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Columns added to fr_schedule_task when executeType is missing.
	 */
	private List<Column> getColumns4ExecuteCondition() {
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("executeType", Types.INTEGER, new ColumnSize(5)));
		list.add(new Column("executeFormula", Types.VARCHAR, new ColumnSize(255)));
		list.add(new Column("executeClass", Types.VARCHAR, new ColumnSize(255)));
		return list;
	}
	
	private List<Column> getColumns4ScheduledOutputTable() {
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("isCreateCPRByUsername", Types.BOOLEAN, new ColumnSize(20)));
		list.add(new Column("isSendEmailByUsername", Types.BOOLEAN, new ColumnSize(20)));
		list.add(new Column("usernames", Types.VARCHAR, new ColumnSize(2047)));
		return list;
	}
	
	/**
	 * The first three columns receive the values copied from ReportletEntry; the rest are added
	 * with them in the same pass.
	 */
	private List<Column> getColumns4ScheduleTaskTable() {
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("reportletPath", Types.VARCHAR, new ColumnSize(255)));
		list.add(new Column("showType", Types.INTEGER, new ColumnSize(5)));
		list.add(new Column("transmitParameters", Types.VARCHAR, new ColumnSize(1023)));
		list.add(new Column("repeatTime", Types.VARCHAR, new ColumnSize(20)));
		list.add(new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20)));
		list.add(new Column("counts", Types.INTEGER, new ColumnSize(5)));
		return list;
	}
	
	/**
	 * 删除schedule_task中的groupid属性
	 */
	private void deleteScheduleTaskTableColumn4NewConnection() {
		Connection con = null;
		String tableName = "fr_schedule_task";
		try {
			con = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			con.setAutoCommit(false);
			// The drop is plain SQL rather than dialect-generated, removing groupid after its
			// values have been copied.
			String sql = "alter table " + tableName + " drop column groupid";
			con.createStatement().execute(sql);
			con.commit();
		} catch (Exception e) {
			if(con != null) {
				try {
					con.rollback();
				} catch (SQLException e1) {
				}
			}
			log.error("Drop" + tableName + "Column Action Failed!");
			ScheduleLogUtils.error(e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}
}
