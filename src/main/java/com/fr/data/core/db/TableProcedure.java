package com.fr.data.core.db;

import java.io.Serializable;

/**
 * A table, view or stored procedure of a database as the designer lists them: schema, name and
 * kind ("TABLE", "VIEW", "PROCEDURE").
 */
public class TableProcedure implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "TABLE";
    public static final String VIEW = "VIEW";
    public static final String PROCEDURE = "PROCEDURE";

    private String schema;
    private String name;
    private String type;

    public TableProcedure(String schema, String name, String type) {
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Names are not quoted here: without a schema it shows "ORDERS", with schema "SALES" it shows
     * "SALES.ORDERS".
     */
    public String toString() {
        return schema == null ? name : schema + "." + name;
    }
}
