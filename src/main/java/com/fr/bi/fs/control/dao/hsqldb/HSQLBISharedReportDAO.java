/*
 * Maintains link records (BISharedReportNode) that tie a report id, the "bid" field, to each user
 * it is shared with. resetSharedByReportIdAndUsers makes the stored links match a given user
 * array, deleting links for users no longer listed and saving links for newly listed ones. The two
 * find methods read links by report or by user. Each operation takes fresh sessions from the FSDAO
 * base, and getInstance lazily creates one shared instance.
 */
package com.fr.bi.fs.control.dao.hsqldb;

import com.fr.bi.fs.BISharedReportNode;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.cache.list.IntList;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享给某些用户的报表保存逻辑
 */
public class HSQLBISharedReportDAO extends FSDAO implements BISharedReportDAO {

	private static HSQLBISharedReportDAO singletonInstance = null;

	private HSQLBISharedReportDAO() {
	}

	public static HSQLBISharedReportDAO getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new HSQLBISharedReportDAO();
		}
		return singletonInstance;
	}

	/**
	 * 根据报表ID及用户ID列表重置报表是否共享给这些用户
	 */
	public void resetSharedByReportIdAndUsers(long reportId, long[] userIds) {
		// Loads every link already stored for this report.
		List list = createSession().listByFieldValue(BISharedReportNode.class, "bid", new Long(reportId));

		// 先找出报表相关的用户
		IntList findIndexs = new IntList();
		int listSize = list.size();

		// For each stored link, the user is searched in userIds; on a match the index into
		// userIds, not into the list, is recorded so the second loop can skip that user.
		for (int i = 0; i < listSize; i++) {
			BISharedReportNode info = (BISharedReportNode) list.get(i);
			long findUserId = info.getUserId();
			boolean findUser = false;

			for (int j = 0; j < userIds.length; j++) {
				if (userIds[j] == findUserId) {
					findIndexs.add(j);
					findUser = true;
					break;
				}
			}

			// 原来有，现在没有，删除
			if (!findUser) {
				// A stored link whose user is absent from userIds is removed.
				createSession().delete(info);
			}
		}

		// Indexes not recorded above are users without a link, so a new link is saved; for
		// example, stored users {1,2} and userIds {2,3} delete user 1, keep user 2 and add user 3.
		for (int i = 0; i < userIds.length; i++) {
			// 原来有，现在也有，留着
			if (findIndexs.contain(i)) {
				continue;
			}
			
			long addUserId = userIds[i];
			// 原来没有，现在有，加上
			createSession().saveOrUpdate(new BISharedReportNode(reportId, addUserId));
		}
	}

	/**
	 * 根据报表ID查询用户
	 */
	public User[] findUsersByReportId(long reportId) {
		List list = createSession().listByFieldValue(BISharedReportNode.class, "bid", new Long(reportId));
		List usersList = new ArrayList();
		// Each link's user is resolved through UserControl; null results and lookup exceptions are
		// skipped, so the array can be shorter than the link count.
		for (int i = 0; i < list.size(); i++) {
			BISharedReportNode info = (BISharedReportNode) list.get(i);
			try {
				User user = UserControl.getInstance().getUser(info.getUserId());
				if (user != null) {
					usersList.add(user);
				}
			} catch (Exception e) {
			}
		}
		return (User[]) usersList.toArray(new User[usersList.size()]);
	}

	/**
	 * 查询出当前用户对应的共享报表ID
	 */
	public long[] findTemplateIdsByUserId(long userId) {
		List list = createSession().listByFieldValue(BISharedReportNode.class, "userId", new Long(userId));
		// One id per link in list order; a user with no links gets an empty array.
		long[] reportIds = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			reportIds[i] = ((BISharedReportNode) list.get(i)).getBid();
		}
		return reportIds;
	}
}
