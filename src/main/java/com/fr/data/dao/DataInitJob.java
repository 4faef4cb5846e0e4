package com.fr.data.dao;

/**
 * Fills a table with its default rows; run by DAOManager.checkTables after the table is checked.
 */
public interface DataInitJob {

    /**
     * The message logged when initData fails.
     */
    String errorInfo();

    /**
     * performMaintain is true when the table already existed (maintenance of old data), false
     * when it was just created.
     */
    void initData(DAOSession session, boolean performMaintain) throws Exception;
}
