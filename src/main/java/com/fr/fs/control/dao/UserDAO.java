package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Platform users, their jobs (department + post) and their custom roles.
 */
public interface UserDAO {

    void save(User user) throws Exception;

    boolean delete(User user) throws Exception;

    boolean deleteByID(long id) throws Exception;

    User findByID(long id) throws Exception;

    List findAll() throws Exception;

    List findAllSortByUserName() throws Exception;

    /**
     * Changes user name, password and real name; the six-argument overload also sets mobile and
     * email.
     */
    boolean update(long id, String userName, String password, String realName) throws Exception;

    boolean update(long id, boolean isMale, Date birthday, String mobile, String email) throws Exception;

    boolean update(long id, String userName, String password, String realName, String mobile, String email) throws Exception;

    boolean updatePassword(long id, String password) throws Exception;

    User findByUserName(String userName) throws Exception;

    /**
     * The user of that name whose password the validator accepts, else null.
     */
    User findByUserNameAndPassWord(String userName, String password) throws Exception;

    Set getSRoleSet(long userId) throws Exception;

    Set getJobSet(long userId) throws Exception;

    /**
     * The users who hold that post in that department, that is, of one job.
     */
    Set getUserSet(long departmentId, long postId) throws Exception;

    boolean addJob(long userID, RelationObject job) throws Exception;

    boolean removeJob(long userID, RelationObject job) throws Exception;

    /**
     * Takes only the user id, so it is not tied to one job, and returns a long instead of a flag.
     */
    long removeJob(long userId) throws Exception;

    RelationObject updateJob(long userID, long newDepartID, long newPostID) throws Exception;

    boolean addSRole(long userID, CustomRole role) throws Exception;

    boolean removeSRole(long userID, CustomRole role) throws Exception;
}
