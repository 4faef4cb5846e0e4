/*
 * Saves, updates, removes and lists TaskInfoUser records by passing each call to one DaoAccess
 * bound to that class, using a single instance created on the first getInstance call.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

/**
 * 给出的是怎样给关系型的数据库做DAO.
 */
public class HSQLTaskUserInfoDAO implements TaskInfoUserDAO {

    private static HSQLTaskUserInfoDAO hsqlTaskUser;

    public static HSQLTaskUserInfoDAO getInstance() {
        if (hsqlTaskUser == null) {
            hsqlTaskUser = new HSQLTaskUserInfoDAO();
        }
        return hsqlTaskUser;
    }

    private DaoAccess daoAccess = new DaoAccess(TaskInfoUser.class);


    public void save(TaskInfoUser tif) {
        // The id returned by DaoAccess.save is written back onto the object, so the caller's
        // instance carries its new id after the call.
        tif.setId(daoAccess.save(tif));
    }

    public void update(TaskInfoUser tif) {
        daoAccess.update(tif);
    }

    public void remove(TaskInfoUser tif) {
        daoAccess.removeByID(tif.getId());
    }

    public List findByUserId(Long userID) {
        // The key strings name the field that is matched: userID here and taskInfoID in
        // findByTaskId.
        return daoAccess.findByKey("userID", userID);
    }

    public List findByTaskId(Long taskid) {
        return daoAccess.findByKey("taskInfoID", taskid);
    }

    public List findAll() {
        return daoAccess.findAll();
    }
}
