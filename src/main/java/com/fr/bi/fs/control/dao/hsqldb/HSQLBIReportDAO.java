/*
 * Persists BIReportNode records through sessions from the FSDAO base, offering save, lookup by
 * user, id or name, listing and deletion. Only deleteByID wraps its work in an explicit
 * transaction, committing on success, rolling back on failure and closing the session either way;
 * delete(report) reaches storage through it. Instances come from getInstance, which lazily creates
 * one shared object.
 */
package com.fr.bi.fs.control.dao.hsqldb;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.FSDAO;

import java.util.List;

public class HSQLBIReportDAO extends FSDAO implements BIReportDAO {

	private static HSQLBIReportDAO singletonInstance = null;

	private HSQLBIReportDAO() {
	}

	public static HSQLBIReportDAO getInstance() {
		// Created on the first call and returned on every later call.
		if (singletonInstance == null) {
			singletonInstance = new HSQLBIReportDAO();
		}
		return singletonInstance;
	}

	/**
	 * 保存或更新BI报表
	 */
	@Override
	public void saveOrUpdate(BIReportNode report) throws Exception{
		createSession().saveOrUpdate(report);
	}

	/**
	 * 根据用户ID找到保存的BI报表
	 */
	@Override
	public List findByUserID(long userId) throws Exception {
		// A negative user id returns null rather than an empty list, so callers must check for
		// null.
		if (userId<0) {
			return null;
		}
		return createSession().listByFieldValue(BIReportNode.class, "userId", new Long(userId));
	}

	/**
	 * 根据ID查询BI报表
	 */
	@Override
	public BIReportNode findByID(long id) throws Exception {
		return (BIReportNode)createSession().load(BIReportNode.class, id);
	}

	/**
	 * 删除BI报表
	 */
	@Override
	public boolean delete(BIReportNode report) throws Exception {
		// A null report gives false without touching storage; otherwise the node's id goes to
		// deleteByID.
		if (report==null) {
			return false;
		}
		return deleteByID(report.getId());
	}

	@Override
	public boolean deleteByID(long id) throws Exception {
		// Negative ids return false before any session is opened.
		if(id<0){
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			boolean success = session.deleteByPrimaryKey(BIReportNode.class, id);
			session.commit();
			return success;
		} catch (Exception e) {
			// The rollback runs before rethrowing so a failed delete is undone; the finally block
			// closes the session on both paths.
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * 根据报表名查询BI报表，不唯一时返回null
	 */
	@Override
	public BIReportNode findByName(String reportName) throws Exception {
		if (reportName == null) {
			return null;
		}
		List list = createSession().listByFieldValue(BIReportNode.class, "reportname", reportName);
		// Both zero matches and duplicate names give null; for example, two reports named "sales"
		// return null.
		if (list.size() != 1) {
			return null;
		}
		return (BIReportNode)list.get(0);
	}

	/**
	 * 查询所有BI报表
	 */
	@Override
	public List listAll() throws Exception{
		return createSession().list(BIReportNode.class);
	}
}
