/*
 * Serves user lookups for the user DAO interface by passing each request to the TableDataSyncDB
 * singleton, which holds users, departments, posts, jobs and custom roles. Login checks fetch the
 * user by name and then compare passwords with the PasswordValidator supplied by
 * TableDataDAOControl. Adding or removing a custom role changes TableDataSyncDB by username and,
 * when it reports a change, writes the FSConfig resource through FRContext's current environment.
 * The methods that would save, delete or update users, passwords or jobs throw
 * UnsupportedOperationException.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;
import com.fr.privilege.providers.dao.PasswordValidator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TableDataUserDAO implements UserDAO {

    /**
     * Shared instance, created by the first getInstance call and returned to every later caller.
     */
    private static TableDataUserDAO tud;

    public static TableDataUserDAO getInstance() {
        if (tud == null) {
            tud = new TableDataUserDAO();
        }
        return tud;
    }

    public void save(User user) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean delete(User user) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    public User findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserId(id);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllUser();
    }

    /**
     * @return List 返回按用户名排序的所有 User
     */
    public List findAllSortByUserName() throws Exception {
        // Sorts the list returned by findAll in place, comparing usernames with String.compareTo,
        // which is case-sensitive, so "Bob" sorts before "alice".
        List temp = findAll();
        Collections.sort(temp, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                if (obj1 instanceof User && obj2 instanceof User) {
                    return ((User) obj1).getUsername().compareTo(((User) obj2).getUsername());
                }
                return -1;
            }
        });
        return temp;
    }

    public boolean update(long id, String email, String phone, String description) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean update(long id, boolean enable, java.util.Date expireDate, String department, String job) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean update(long userId, String username,
                          String password, String emailString, String phoneString,
                          String description) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean updatePassword(long id, String password) throws Exception {
        throw new UnsupportedOperationException();
    }

    public User findByUserName(String username) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserName(username);
    }

    /**
     * Returns null both when no user has this name and when the password does not match, so a
     * caller cannot tell the two cases apart.
     */
    public User findByUserNameAndPassWord(String username, String password) throws Exception {
        User user = findByUserName(username);
        if (user != null) {
            PasswordValidator pv = TableDataDAOControl.getInstance().getPv();
            String usernameString = username;
            // When the validator says to ignore usernames, an empty string is passed in place of
            // the name, so the password check does not depend on it.
            if (pv.shouldIgnoreUsername()) {
                usernameString = "";
            }
            if (pv.validatePassword(user.getPassword(), password, usernameString)) {
                return user;
            }
        }
        return null;
    }

    /**
     * TableDataSyncDB looks up custom roles by username, so the id is first resolved to a user
     * through findByID.
     */
    public Set getSRoleSet(long id) throws Exception {
        User user = findByID(id);
        return TableDataSyncDB.getInstance().findSRoleByUserName(user.getUsername());
    }

    /**
     * Builds one RelationObject per job of the user, each pairing the job's Department bean with
     * its Post bean under id -1.
     */
    public Set getJobSet(long id) throws Exception {
        Set userSet = new HashSet();
        Iterator iterator = TableDataSyncDB.getInstance().findJobsByUserId(id);
        while (iterator.hasNext()) {  //得到job列表
            Job job = (Job) iterator.next();
            DAOBean departmentBean = TableDataSyncDB.getInstance().findDepartmentByID(job.getDepartmentid());
            DAOBean postBean = TableDataSyncDB.getInstance().findPostById(job.getPostid());
            // The class key lists Department before Post, matching the order of the beans array
            // below.
            ClassArrayKey cak = ClassArrayKey.getInstance(new Class[]{
                    Department.class,
                    com.fr.fs.base.entity.Post.class});
            DAOBean[] beans = new DAOBean[]{departmentBean, postBean};
            RelationObject relaO = RelationObject.getInstance(-1, cak, beans, false);
            userSet.add(relaO);
        }
        return userSet;
    }

    /**
     * Resolves the department and post name, then swaps in null for either one that is the
     * company-wide "all" entry before asking TableDataSyncDB for the users.
     */
    public Set getUserSet(long departmentID, long postID) throws Exception {
        Department department = TableDataSyncDB.getInstance().findDepartmentByID(departmentID);
        String post = TableDataSyncDB.getInstance().findPostNameById(postID);
        // The "all" department is the one named DEPARTMENT_ALL_NAME whose parent id is -2; passing
        // its id sends a null department to the lookup.
        if (departmentID == TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, -2).getId()) {
            department = null;
        }

        // Likewise, the post named POST_ALL_NAME sends a null post name to the lookup.
        if (postID == TableDataSyncDB.getInstance().findPostByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME).getId()) {
            post = null;
        }
        return TableDataSyncDB.getInstance().findUserSetByDpAndpost(department, post);
    }

    public boolean addJob(long userID, RelationObject ro) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean removeJob(long userID, RelationObject ro) throws Exception {
        throw new UnsupportedOperationException();

    }

    public long removeJob(long deId) throws Exception {
        throw new UnsupportedOperationException();
    }

    public RelationObject updateJob(long departmentid, long postid, long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * FSConfig is written only when the user exists and TableDataSyncDB reports that the role was
     * added; otherwise false is returned and nothing is written.
     */
    public boolean addSRole(long id, CustomRole customRole) throws Exception {
        User user = findByID(id);
        if (user != null && TableDataSyncDB.getInstance().addSRole(user.getUsername(), customRole)) {
            //保存到XML中
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            return true;
        }
        return false;
    }

    /**
     * Mirrors addSRole: FSConfig is written only after a successful removal.
     */
    public boolean removeSRole(long userID, CustomRole customRole) throws Exception {
        User user = findByID(userID);
        if (user != null && TableDataSyncDB.getInstance().removeSRole(user.getUsername(), customRole)) {
            //保存到XML中
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            return true;
        }
        return false;
    }

}
