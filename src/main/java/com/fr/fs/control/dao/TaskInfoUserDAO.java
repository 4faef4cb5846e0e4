package com.fr.fs.control.dao;

import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

/**
 * Unlike the other DAOs here, these methods declare no checked exception.
 */
public interface TaskInfoUserDAO {

    void save(TaskInfoUser tif);

    void update(TaskInfoUser tif);

    void remove(TaskInfoUser tif);

    List findByUserId(Long userID);

    List findByTaskId(Long taskid);

    List findAll();
}
