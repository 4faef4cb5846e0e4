package com.fr.bi.fs.control.dao;

import com.fr.bi.fs.BIReportNode;

import java.util.List;

/**
 * The BI reports users saved.
 */
public interface BIReportDAO {

    void saveOrUpdate(BIReportNode report) throws Exception;

    /**
     * Returns a raw List; this interface does not fix the element type.
     */
    List findByUserID(long userId) throws Exception;

    BIReportNode findByID(long id) throws Exception;

    boolean delete(BIReportNode report) throws Exception;

    boolean deleteByID(long id) throws Exception;

    /**
     * Looks up by report name alone; the user is not part of the lookup here.
     */
    BIReportNode findByName(String reportName) throws Exception;

    List listAll() throws Exception;
}
