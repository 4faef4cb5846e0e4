/*
 * Finds and deletes ScheduleLinkOutput rows by output id or file entry id through the JDBC DAO
 * layer configured by ScheduleDAOProperties. One shared instance serves all callers. Each query or
 * delete opens its own session from a manager obtained anew on every call, so no session state
 * carries over between calls.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleLinkOutputDAO {
	private static final ScheduleLinkOutputDAO instance = new ScheduleLinkOutputDAO();

	public static ScheduleLinkOutputDAO getInstance() {
		return instance;
	}

	private ScheduleLinkOutputDAO() {
	}

	public List findByOutputId(long outputId) throws Exception {
		return createSession().listByFieldValue(ScheduleLinkOutput.class, "outputId",
				new Long(outputId));
	}
	
	/**
	 * Returns the first row whose fileEntryId matches, or null when the session yields null or an
	 * empty list; any further matches are ignored.
	 */
	public ScheduleLinkOutput findByFileEntryId(long fileEntryId) throws Exception {
		List list = createSession().listByFieldValue(ScheduleLinkOutput.class, "fileEntryId",
				new Long(fileEntryId));
		
		if(list != null && list.size() > 0){
			return (ScheduleLinkOutput) list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Works in two hops: it finds the link row for the file entry, then returns every link sharing
	 * that row's outputId. It returns an empty list when the entry has no link.
	 */
	public List findListByFileEntryId(long fileEntryId) throws Exception {
	    ScheduleLinkOutput ou = findByFileEntryId(fileEntryId);
	    if(ou != null){
	        return findByOutputId(ou.getOutputId());
	    } else {
	        return new ArrayList();
	    }
	}

	public boolean deleteByFileEntryId(long fileEntryId) {
		HashMap fieldMap = new HashMap(1);
		fieldMap.put("fileEntryId", new Long(fileEntryId));

		return createSession().deleteByFields(ScheduleLinkOutput.class, fieldMap);
	}

	public boolean deleteByOutputIdId(long outputId) {
		HashMap fieldMap = new HashMap(1);
		fieldMap.put("outputId", new Long(outputId));

		return createSession().deleteByFields(ScheduleLinkOutput.class, fieldMap);
	}

	private DAOSession createSession() {
		return getJDBCDAOManager().startSession();
	}

	private synchronized DAOManager getJDBCDAOManager() {
		return DAOManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance());
	}
}
