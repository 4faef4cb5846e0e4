package com.fr.fs.control.dao;

import com.fr.fs.base.entity.FavoriteNode;

import java.util.List;

public interface FavoriteNodeDAO {

    void save(FavoriteNode bean) throws Exception;

    boolean delete(FavoriteNode bean) throws Exception;

    boolean deleteByID(long id) throws Exception;

    /**
     * The favorite is identified by entry type and entry id together, for one user.
     */
    boolean deleteByUserAndEntry(long userID, int type, long entryid) throws Exception;

    List findByUserID(long userId) throws Exception;
}
