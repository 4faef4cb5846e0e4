package com.fr.data.core.db.dialect;

/**
 * MySQL and MariaDB: names are quoted with back quotes.
 */
public class MySQLDialect extends AbstractDialect {

    /**
     * Both quotes must be the same character, because column2SQL doubles closeQuote inside a name.
     */
    protected String openQuote() {
        return "`";
    }

    protected String closeQuote() {
        return "`";
    }
}
