package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

/**
 * What differs between database products in the SQL the program writes.
 */
public interface Dialect {

    /**
     * The table (or procedure) name as it goes into SQL, with its schema when it has one.
     */
    String table2SQL(Table table);

    /**
     * The column name as it goes into SQL (quoted when it is not a plain name).
     */
    String column2SQL(String name);

    /**
     * The Quartz JDBC delegate class for this database.
     */
    String quartzDelegateClass();

    /**
     * The handlers that bind stored procedure parameters by SQL type.
     */
    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();
}
