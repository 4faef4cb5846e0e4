package com.fr.fs.control.dao;

import com.fr.fs.adhoc.ADHOCReportNode;

import java.util.List;

/**
 * The ad hoc reports users saved.
 */
public interface ADHOCReportDAO {

    void save(ADHOCReportNode node) throws Exception;

    boolean deleteByID(long id) throws Exception;

    ADHOCReportNode findByID(long id) throws Exception;

    /**
     * The reports whose userId field matches, returned as ADHOCReportNode elements.
     */
    List findByUserID(long userId) throws Exception;
}
