package com.fr.data.core.db.dialect;

/**
 * PostgreSQL.
 */
public class PostgreSQLDialect extends AbstractDialect {

    /**
     * Replaces the standard delegate from AbstractDialect with the PostgreSQL one.
     */
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
    }
}
