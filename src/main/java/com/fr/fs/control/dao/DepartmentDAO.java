package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

import java.util.List;

/**
 * Departments form a tree: each has a parent id, and names are looked up within one parent.
 */
public interface DepartmentDAO {

    void save(Department bean) throws Exception;

    boolean delete(Department bean) throws Exception;

    boolean deleteByID(long id) throws Exception;

    boolean update(Department bean) throws Exception;

    Department findByID(long id) throws Exception;

    List findAll() throws Exception;

    /**
     * The department of that name under the parent, else null.
     */
    Department findByNameAndPid(String name, long pid) throws Exception;

    /**
     * The departments right under the parent.
     */
    List findByPid(long pid) throws Exception;
}
