package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Post;

import java.util.List;

public interface PostDAO {

    void save(Post bean) throws Exception;

    boolean delete(Post bean) throws Exception;

    boolean deleteByID(long id) throws Exception;

    Post findByID(long id) throws Exception;

    List findAll() throws Exception;

    /**
     * Looks a post up by its name instead of its id.
     */
    Post findByPostName(String name) throws Exception;
}
