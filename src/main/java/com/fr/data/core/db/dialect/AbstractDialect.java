package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

/**
 * Common dialect behaviour: plain names stay as written, others are quoted.
 */
public abstract class AbstractDialect implements Dialect {

    static final String STD_DELEGATE = "com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate";

    public String table2SQL(Table table) {
        if (table == null) {
            return null;
        }
        // Schema and name are quoted separately, so schema "my db" and name t give "my db".t,
        // never "my db.t" as one name.
        String name = column2SQL(table.getName());
        return table.getSchema() == null ? name : column2SQL(table.getSchema()) + "." + name;
    }

    /**
     * A name of letters, digits and underscores is left unquoted, so the database folds its case
     * as usual; any other name is quoted as written.
     */
    public String column2SQL(String name) {
        if (name == null || name.matches("[A-Za-z_][A-Za-z0-9_$]*")) {
            return name;
        }
        // A close quote inside the name is doubled, so a"b becomes "a""b" with standard quotes.
        return openQuote() + name.replace(closeQuote(), closeQuote() + closeQuote()) + closeQuote();
    }

    protected String openQuote() {
        return "\"";
    }

    protected String closeQuote() {
        return "\"";
    }

    public String quartzDelegateClass() {
        return STD_DELEGATE;
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return new SQLTypeHandlerFactory();
    }
}
