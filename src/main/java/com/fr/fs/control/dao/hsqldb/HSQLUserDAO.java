package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.data.dao.SortInfo;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.FSDAO;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提供用户数据的操作仓库
 */
public class HSQLUserDAO extends FSDAO implements UserDAO {

	private static final String FIELD_USERNAME = "username";

	private static final String FIELD_PASSWORD = "password";

	private static final String FIELD_REALNAME = "realname";

	private static final String FIELD_MALE = "male";

	private static final String FIELD_BIRTHDAY = "birthday";

	private static final String FIELD_MOBILE = "mobile";

	private static final String FIELD_EMAIL = "email";

	private final static HSQLUserDAO instance = new HSQLUserDAO();

	/**
	 * 单例
	 * 
	 * @return UserDAO
	 */
	public static HSQLUserDAO getInstance() {
		return instance;
	}

	/**
	 * 私有构造函数
	 */
	private HSQLUserDAO() {
	}

	/**
	 * 新增一个用户
	 * 
	 * @param user
	 *            用户
	 * @throws Exception
	 *             异常
	 */
	public void save(User user) throws Exception {
		createSession().save(user);
	}

	/**
	 * 删除用户
	 * 
	 * @param user
	 *            用户
	 * @return 是否删除成功
	 * @throws Exception
	 *             异常
	 */
	public boolean delete(User user) throws Exception {
		if (user == null) {
			return false;
		}
		return deleteByID(user.getId());
	}

	/**
	 * 按用户ID删除一个用户
	 * 
	 * @param id
	 *            用户ID
	 * @return 是否删除成功
	 * @throws Exception
	 *             异常
	 */
	public boolean deleteByID(long id) throws Exception {
		// id无效
		if (id < 0) {
			return false;
		}
		// The session is declared outside the try so the catch and finally blocks can roll back
		// and close it even when createSession itself fails.
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			// Returns whatever the session reports for the primary-key delete; the commit below
			// runs whether or not a row was removed.
			boolean b = session.deleteByPrimaryKey(User.class, id);
			session.commit();
			return b;
		} catch (Exception ex) {
			// Any failure, including one from commit, is rolled back and rethrown, so callers
			// never see a false return for an error.
			rollbackSession(session);
			throw ex;
		} finally {
			// The session is closed on every path, including the early return of the delete
			// result.
			closeSession(session);
		}
	}

	/**
	 * 根据用户ID载入用户
	 * 
	 * @param id
	 *            用户ID
	 * @return User 用户
	 * @throws Exception
	 *             异常
	 */
	public User findByID(long id) throws Exception {
		// Unlike deleteByID, a negative id is not rejected here and is passed straight to the
		// session.
		return (User) createSession().load(User.class, id);
	}

	/**
	 * 返回所有用户
	 * 
	 * @return 用户列表 User对象的List
	 * @throws Exception
	 *             异常
	 */
	public List findAll() throws Exception {
		return createSession().list(User.class);
	}

	/**
	 * 返回所有用户，按用户名升序排列
	 * 
	 * @return 所有用户集合，并按用户名升序排列
	 * @throws Exception
	 *             异常
	 */
	public List findAllSortByUserName() throws Exception {
		// 排序信息：按用户名排序，升序排列
		SortInfo sortInfo = new SortInfo();
		sortInfo.addSortInfo(FIELD_USERNAME, true);
		// Sorting is done by the session on the username field, ascending because the second
		// argument is true.
		return createSession().list(User.class, sortInfo);
	}

	/**
	 * 更新用户信息,用户的登录用户名、密码、真实名称，密码为空时不更新
	 * 
	 * @param id
	 *            用户ID
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码,为空时不更新
	 * @param realName
	 *            真实名
	 * @return boolean true：更新成功 false：更新失败
	 * @throws Exception
	 *             异常
	 */
	public boolean update(long id, String userName, String password, String realName) throws Exception {
		// A negative id returns false before any session is opened.
		if (id < 0) {
			return false; // 输入参数有误
		}
		// 需更新的对象
		HashMap fieldValue = new HashMap();
		fieldValue.put(FIELD_USERNAME, userName);
		// A null, empty or whitespace-only password leaves the stored password unchanged; username
		// and real name are always written, even when null.
		if (StringUtils.isNotBlank(password)) {
			// 如果需要更新的新密码非空，则更新密码。
			fieldValue.put(FIELD_PASSWORD, password);
		}
		fieldValue.put(FIELD_REALNAME, realName);
		// Only the fields put in the map are updated; this runs without an explicit transaction.
		return (createSession().update(User.class, id, fieldValue));
	}

	/**
	 * 更新用户信息：用户的性别，生日，联系方式，邮件
	 * 
	 * @param id
	 *            用户ID
	 * @param isMale
	 *            性别
	 * @param myBirthday
	 *            生日
	 * @param mobile
	 *            手机号
	 * @param email
	 *            邮箱
	 * @return 是否更新成功
	 * @throws Exception
	 *             异常
	 */
	public boolean update(long id, boolean isMale, Date myBirthday, String mobile, String email) throws Exception {
		// No id check here, unlike the other update overloads, so a negative id reaches the
		// session.
		HashMap fieldValue = new HashMap();
		// The boolean is stored as a Boolean object because the field map holds only objects.
		fieldValue.put(FIELD_MALE, isMale ? Boolean.TRUE : Boolean.FALSE);
		fieldValue.put(FIELD_BIRTHDAY, myBirthday);
		fieldValue.put(FIELD_MOBILE, mobile);
		fieldValue.put(FIELD_EMAIL, email);
		return createSession().update(User.class, id, fieldValue);
	}

	/**
	 * 用户信息更新用户的登录用户名、密码、真实名称，联系方式，邮件息,密码为空时不更新
	 * 
	 * @param id
	 *            用户id，根据id更新
	 * @param userName
	 *            用户的登录用户名
	 * @param password
	 *            用户的密码
	 * @param realName
	 *            用户真名
	 * @param mobile
	 *            联系方式
	 * @param email
	 *            邮箱
	 * @return boolean true：更新成功， false 更新失败
	 * @throws Exception
	 *             异常
	 */
	public boolean update(long id, String userName, String password, String realName, String mobile, String email) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fieldValue = new HashMap();
		fieldValue.put(FIELD_USERNAME, userName);
		// Same rule as the three-field update: a blank password is skipped, all other fields are
		// written as given.
		if (StringUtils.isNotBlank(password)) {
			// 如果需要更新的新密码非空，则更新密码。
			fieldValue.put(FIELD_PASSWORD, password);
		}
		fieldValue.put(FIELD_REALNAME, realName);
		fieldValue.put(FIELD_MOBILE, mobile);
		fieldValue.put(FIELD_EMAIL, email);
		return createSession().update(User.class, id, fieldValue);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param id
	 *            id
	 * @param password
	 *            密码
	 * @return boolean
	 * @throws Exception
	 *             异常
	 */
	public boolean updatePassword(long id, String password) throws Exception {
		if (id < 0) {
			return false;
		}
		// 需更新的对象
		HashMap fieldValue = new HashMap();
		// Unlike update, this writes the password even when it is null or blank.
		fieldValue.put(FIELD_PASSWORD, password);
		return createSession().update(User.class, id, fieldValue);
	}

	/**
	 * 通过用户名载入用户
	 * 
	 * @param userName
	 *            用户名
	 * @return User 用户
	 * @throws Exception
	 *             异常
	 */
	public User findByUserName(String userName) throws Exception {
		// If several users share the name, only the first one returned by the session is used; an
		// empty result gives null.
		List users = createSession().listByFieldValue(User.class, FIELD_USERNAME, userName);
		if (!users.isEmpty()) {
			return (User) users.get(0);
		}
		return null;
	}

	/**
	 * 根据用户名和密码查找用户
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return 用户名和密码同时匹配的用户，未找到返回null
	 * @throws Exception
	 *             异常
	 */
	public User findByUserNameAndPassWord(String userName, String password) throws Exception {
		// 查询条件：用户名
		HashMap fieldValue = new HashMap();
		fieldValue.put(FIELD_USERNAME, userName);
		// Only the username is used as a query condition; the password is checked afterwards by
		// the validator, not by the query.
		List users = createSession().listByFieldValues(User.class, fieldValue);
		if (!users.isEmpty()) {
			User user = (User) users.get(0);
			// 使用PasswordValidator验证密码
			PasswordValidator pv = HSQLDBDAOControl.getInstance().getPv();
			String username = userName;
			// When the validator ignores usernames, an empty string is passed in place of the
			// name.
			if (pv.shouldIgnoreUsername()) {
				username = "";
			}
			// The stored password comes first and the supplied one second; a failed check falls
			// through to the null return.
			if (pv.validatePassword(user.getPassword(), password, username)) {
				// 密码正确，返回这个用户
				return user;
			}
		}
		return null;
	}

	/**
	 * 返回用户的所有角色
	 * 
	 * @param userId
	 *            用户ID
	 * @return 自定义角色
	 * @throws Exception
	 *             异常
	 */
	public Set getSRoleSet(long userId) throws Exception {
		return getSet(userId, EntityDAOConstants.USER.RELATION_ROLE);
	}

	/**
	 * 返回用户的所有岗位
	 * 
	 * @param userId
	 *            用户ID
	 * @return 岗位
	 * @throws Exception
	 *             异常
	 */
	public Set getJobSet(long userId) throws Exception {
		return getSet(userId, EntityDAOConstants.USER.RELATION_JOB);
	}

	/**
	 * 返回是该职务的所有用户，如果departmentId，postId为全部部门/岗位的ID，表示职务里的部门/岗位为其所有部门/岗位
	 * 
	 * @param departmentId
	 *            部门ID
	 * @param postId
	 *            岗位ID
	 * @return 该职务的所有用户
	 * @throws Exception
	 *             异常
	 */
	public Set getUserSet(long departmentId, long postId) throws Exception {
		// A negative department or post id returns null rather than an empty set, so callers must
		// check for null.
		if (departmentId < 0 || postId < 0) {
			return null;
		}
		// 如果Id是AllId，则表示是部门/角色为其所有部门/角色的中间表,否则以真实的ID为中间表
		Map IDMap = new HashMap();
		// The all-departments id adds no department condition, so the query matches users in every
		// department.
		if (departmentId != CompanyRoleControl.getInstance().getDepartmentAllID()) {
			IDMap.put("Department", new Long(departmentId));
		}
		// Likewise the all-posts id adds no post condition.
		if (postId != CompanyRoleControl.getInstance().getPostAllID()) {
			IDMap.put("Post", new Long(postId));
		}
		List relations = createSession().getRelationByMap(User.class, EntityDAOConstants.USER.RELATION_JOB, IDMap);
		Set userSet = new HashSet();
		for (Iterator iter = relations.iterator(); iter.hasNext();) {
			RelationObject object = (RelationObject) iter.next();
			// Users are gathered into a HashSet, so a user holding several matching jobs appears
			// once.
			userSet.add(object.getValue(User.class));
		}
		return userSet;
	}

	/**
	 * 返回用户的关联对象
	 * 
	 * @param userId
	 *            用户ID
	 * @param fcMapper
	 *            关系Mapper
	 * @return 关联对象集合
	 * @throws Exception
	 *             异常
	 */
	private Set getSet(long userId, RelationFCMapper fcMapper) throws Exception {
		if (userId < 0) {
			return null;
		}
		// A negative user id returns null; otherwise the relation set is copied into a plain Set.
		return new DAOHashSet(createSession(), fcMapper, User.class, new Long(userId)).toSet();
	}

	/**
	 * 为用户添加一个岗位
	 * 
	 * @param userID
	 *            用户ID
	 * @param job
	 *            岗位
	 * @return true：添加成功
	 * @throws Exception
	 *             异常
	 */
	public boolean addJob(long userID, RelationObject job) throws Exception {
		return addOrRemove(userID, EntityDAOConstants.USER.RELATION_JOB, job, true);
	}

	/**
	 * 为用户删除一个岗位
	 * 
	 * @param userID
	 *            用户ID
	 * @param job
	 *            岗位
	 * @return true：删除成功
	 * @throws Exception
	 *             异常
	 */
	public boolean removeJob(long userID, RelationObject job) throws Exception {
		return addOrRemove(userID, EntityDAOConstants.USER.RELATION_JOB, job, false);
	}

	/**
	 * 为用户删除一个岗位,返回被删除岗位关系中的用户值，删除失败返回-1
	 * 
	 * @param userId
	 *            用户ID
	 * @return long id
	 * @throws Exception
	 *             Exception
	 */
	public long removeJob(long userId) throws Exception {
		// id无效
		if (userId < 0) {
			return -1;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			RelationObject oldJob = session.getRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, userId);
			// removeStatus:true 修改成功 ; false 修改失败
			boolean removeStatus = false;
			// 被删除的岗位存在
			if (oldJob != null) {
				removeStatus = session.removeRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, userId);
			}
			session.commit();
			// If no job existed or removal failed, -1 is returned and oldJob is not read;
			// otherwise the user value of the old relation is returned.
			return removeStatus ? (Long) (oldJob.getValue(User.class)) : -1;
		} catch (Exception ex) {
			rollbackSession(session);
			throw ex;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 为用户更新一个岗位
	 * 
	 * @param userID
	 *            用户ID
	 * @param newDepartID
	 *            部门ID
	 * @param newPostID
	 *            岗位ID
	 * @return 原岗位关系，更新失败返回null
	 * @throws Exception
	 *             异常
	 */
	public RelationObject updateJob(long userID, long newDepartID, long newPostID) throws Exception {
		// id无效
		if (userID < 0) {
			return null;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			RelationObject oldJob = session.getRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, userID);
			// updateStatus:true 修改成功 ; false 修改失败
			boolean updateStatus = false;
			// 岗位存在，则修改
			if (oldJob != null) {
				HashMap IDMap = new HashMap();
				// The new department id is keyed by User.class and the new post id by Post.class
				// in the relation map.
				IDMap.put(com.fr.fs.base.entity.Department.class, new Long(newDepartID));
				IDMap.put(Post.class, new Long(newPostID));
				updateStatus = session.updateRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, userID, IDMap);
			}
			session.commit();
			// The old relation is returned only when the update succeeded; a missing job or failed
			// update gives null, but the transaction is still committed.
			return updateStatus ? oldJob : null;
		} catch (Exception ex) {
			rollbackSession(session);
			throw ex;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 为用户添加一个角色
	 * 
	 * @param userID
	 *            用户ID
	 * @param role
	 *            自定义角色
	 * @return true：添加成功
	 * @throws Exception
	 *             异常
	 */
	public boolean addSRole(long userID, CustomRole role) throws Exception {
		return addOrRemove(userID, EntityDAOConstants.USER.RELATION_ROLE, role, true);
	}

	/**
	 * 为用户删除一个角色
	 * 
	 * @param userID
	 *            用户ID
	 * @param role
	 *            自定义角色
	 * @return true：删除成功
	 * @throws Exception
	 *             异常
	 */
	public boolean removeSRole(long userID, CustomRole role) throws Exception {
		return addOrRemove(userID, EntityDAOConstants.USER.RELATION_ROLE, role, false);
	}

	/**
	 * 为用户添加或删除一个关联对象
	 * 
	 * @param userID
	 *            用户ID
	 * @param fcMapper
	 *            关系Mapper
	 * @param relationObject
	 *            关系对象
	 * @param isAdd
	 *            true ：添加 false：删除
	 * @return boolean
	 * @throws Exception
	 *             异常
	 */
	private boolean addOrRemove(long userID, RelationFCMapper fcMapper, Object relationObject, boolean isAdd) throws Exception {
		if (userID < 0) {
			return false;
		}
		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			// The user must exist; a missing user throws, which triggers rollback and reaches the
			// caller as an exception.
			User user = (User) session.load(User.class, userID);
			if (user == null) {
				throw new RuntimeException("The user don't exist!");
			}
			// The relation set is built on a second session, not the one whose transaction is
			// committed below.
			DAOHashSet daoSet = new DAOHashSet(createSession(), fcMapper, User.class, new Long(userID));
			boolean isOK = false;
			if (isAdd) {
				// The result is whatever the set reports, so adding an existing relation or
				// removing an absent one may return false.
				isOK = daoSet.add(relationObject);
			} else {
				isOK = daoSet.remove(relationObject);
			}
			session.commit();
			return isOK;
		} catch (Exception ex) {
			rollbackSession(session);
			throw ex;
		} finally {
			closeSession(session);
		}
	}
}
