/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultParameterList;

/**
 * The definition of a function module: its import, export and table parameters, and the work the
 * system does when it runs.
 */
public class JCoFunctionTemplate {

    /**
     * The work of a function module: reads the imports and tables, fills the exports and tables.
     */
    public interface Handler {
        void execute(JCoFunction function) throws Exception;
    }

    private final String name;
    private final JCoListMetaData imports;
    private final JCoListMetaData exports;
    private final JCoListMetaData tables;
    private final Handler handler;

    public JCoFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports,
                               JCoListMetaData tables, Handler handler) {
        this.name = name;
        this.imports = imports;
        this.exports = exports;
        this.tables = tables;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * A new call of the function, with empty parameter lists (none where the function has no such
     * parameters).
     */
    public JCoFunction getFunction() {
        return new JCoFunction(this, list(imports), list(exports), list(tables));
    }

    private static JCoParameterList list(JCoListMetaData metaData) {
        return metaData == null || metaData.getFieldCount() == 0 ? null : new DefaultParameterList(metaData);
    }
}
