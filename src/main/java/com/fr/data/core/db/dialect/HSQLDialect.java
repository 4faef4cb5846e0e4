package com.fr.data.core.db.dialect;

/**
 * HSQLDB, the platform's own in-process database.
 */
public class HSQLDialect extends AbstractDialect {

    /**
     * Replaces the standard delegate from AbstractDialect with the HSQLDB one.
     */
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }
}
