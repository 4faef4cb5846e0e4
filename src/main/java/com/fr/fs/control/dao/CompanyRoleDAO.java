package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * Company roles (department + post) and their privileges.
 */
public interface CompanyRoleDAO extends RoleDAO {

    void save(CompanyRole entity) throws Exception;

    /**
     * A null role returns false; otherwise the role is deleted by its id.
     */
    boolean delete(CompanyRole entity) throws Exception;

    /**
     * A negative id returns false without opening a session.
     */
    boolean deleteByID(long id) throws Exception;

    /**
     * Moves the role to another department and post.
     */
    boolean update(long id, Department department, Post post) throws Exception;

    CompanyRole findByID(long id) throws Exception;

    List findAll() throws Exception;

    /**
     * A null post gives an empty list rather than an error.
     */
    List findByPost(Post post) throws Exception;

    /**
     * The boxed id is handed to the query as it stands.
     */
    List findByDepartMent(Long departmentID) throws Exception;

    /**
     * The roles of the post in any of the departments.
     */
    List<CompanyRole> findByPostAndDepartment(Long postID, Long[] departmentID) throws Exception;
}
