/*
 * Plugs the workflow module into the platform. initData registers the designer operator, the task
 * formlet and the web scripts. The other methods hand the platform the services, table mappers,
 * privilege columns and entry DAOs it collects from a plate. Company and role privileges both link
 * to ProcessOB through a many-to-many relation named "processPrivileges". Availability depends on
 * VT4FR.WORK_FLOW.support().
 */
package com.fr.process;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.general.VT4FR;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.Process4DesignerOperator;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.web.ProcessFormlet;
import com.fr.process.web.services.ProcessExecuteService;
import com.fr.process.web.services.ProcessOBService;
import com.fr.process.web.services.ProcessService;
import com.fr.process.web.services.ProcessTaskService;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流平台
 */
public class ProcessPlate extends AbstractFSPlate {
	
	/*
     * 初始化
     */
    public void initData() {
        //注册工作流的操作器
        BaseFactory.registerProcessOperator(Process4DesignerOperator.getInstance());
        // the task forms FormTask/seejob open through StableFactory.createWeblet("ProcessFormlet", ...)
        StableFactory.registerObDescription("ProcessFormlet", ProcessFormlet.class);

		// The script list is handed over for web clients to load.
		StableFactory.registerFSJavaScriptFiles4WebClient(registerProcessWebJs());
    }
    
    /**
     * Classpath resource paths of the workflow scripts, in the order given.
     */
    private String[] registerProcessWebJs() {
		return new String[] {
				"/com/fr/process/web/js/fs_process_design.js",
				"/com/fr/process/web/js/fs_process.js",
				"/com/fr/process/web/js/fs_process_tasks.js",
		};
	}

	/*
     * 返回需要注册的到工厂的实际服务
     */
    public Service[] service4Register() {
        // A new instance of each of the four workflow services on every call.
        return new Service[] {
                new ProcessService(),
                new ProcessOBService(),
                new ProcessExecuteService(),
                new ProcessTaskService()
        };
    }

    /*
     * 关系映射器
     */
    public ObjectTableMapper[] mappers4Register() {
        // Table mappings for the persisted workflow types: definitions, process systems,
        // executors, task info, task users and database tasks.
        return new ObjectTableMapper[]{
        		ProcessOB.getObjectTableMapper(),
        		SystemOfProcesses.getObjectTableMapper(),
        		ProcessExecutor.getObjectTableMapper(),
        		TaskInfo.getObjectTableMapper(),
        		TaskInfoUser.getObjectTableMapper(),
        		Task4Database.getObjectTableMapper(),
                };
    }
     
    /**
     * ProcessOB is the related class for all four "processPrivileges" mappers below.
     */
    public Class getRelationClass(){
    	return ProcessOB.class;
    }

    /*
     * 返回在公司权限表中所需要附属的列信息
     */
    public FieldColumnMapper[] columnMappers4Company() {
        // The company and role mappers use the same relation name and class, so both privilege
        // tables link to the same process records.
        return new FieldColumnMapper[] { new MToMRelationFCMapper("processPrivileges", getRelationClass()) };
    }

    /*
     * 返回在角色权限表中所需要附属的列信息
     */
    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[] { new MToMRelationFCMapper("processPrivileges", getRelationClass()) };
    }

    /*
     * 角色的关联关系映射
     */
    public RelationFCMapper getRelationFCMapper4Custom() {
        return new MToMRelationFCMapper("processPrivileges", getRelationClass());
    }

    /*
     * 节点关联关系的映射
     */
    public RelationFCMapper getRelationFCMapper4Company() {
        return new MToMRelationFCMapper("processPrivileges", getRelationClass());
    }

    /**
     * Builds the privilege object for one process id, such as an id from getAllPrivilegesID.
     */
    public Object createPrivilegeObject(long id) {
        return new ProcessOB(id);
    }

    public List getAllPrivilegesID() {
        ProcessOB[] processs = null;
        try {
            // On failure the error is logged and null is returned, not an empty list, so callers
            // must handle null.
            processs = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        List list = new ArrayList(processs.length);
        for (int i = 0, len = processs.length; i < len; i++) {
            // Ids are boxed as Long, in the order the cache returns the processes.
            list.add(new Long(processs[i].getId()));
        }
        return list;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        // Schema of the role-to-process privilege table.
        return Role_ProcessTable.COLUMNS;
    }
    
    public List<EntryDAO> getEntryDaoAccess() {
        List<EntryDAO> daoList =  new ArrayList<EntryDAO>();
        
        daoList.add(ProcessEntryDAO.getInstance());
        // Both entry DAOs are returned, process entries first.
        daoList.add(FastQueryEntryDAO.getInstance());// 注册新的查询服务
        
        return daoList;
    }

    /**
     * The plate holds no resources that need releasing.
     */
    public void release() {
        //do nothing.
    }

    /**
     * No manager state to refresh.
     */
    public void refreshManager() {
    	// do nothing.
    }

    /**
     * Six columns; type is an Integer and the others are Strings.
     */
    private static final class Role_ProcessTable {
        private static final TableDataDAOControl.ColumnColumn[] COLUMNS = new TableDataDAOControl.ColumnColumn[]{
                new TableDataDAOControl.ColumnColumn("id", String.class),
                new TableDataDAOControl.ColumnColumn("roleid", String.class),
                new TableDataDAOControl.ColumnColumn("type", Integer.class),
                new TableDataDAOControl.ColumnColumn("processid", String.class),
                new TableDataDAOControl.ColumnColumn("view", String.class),
                new TableDataDAOControl.ColumnColumn("authorized", String.class)
        };
    }

    /**
     * Whether the plate is available follows VT4FR.WORK_FLOW.support().
     */
    public boolean isSupport() {
        return VT4FR.WORK_FLOW.support();
    }

	/**
	 * Workflow entries always take part in privilege checks.
	 */
	public boolean needPrivilege() {
        return true;
    }

}
