/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * One call of a function module.
 */
public class JCoFunction {

    private final JCoFunctionTemplate template;
    private final JCoParameterList imports;
    private final JCoParameterList exports;
    private final JCoParameterList tables;

    JCoFunction(JCoFunctionTemplate template, JCoParameterList imports, JCoParameterList exports,
                JCoParameterList tables) {
        this.template = template;
        this.imports = imports;
        this.exports = exports;
        this.tables = tables;
    }

    public String getName() {
        return template.getName();
    }

    public JCoParameterList getImportParameterList() {
        return imports;
    }

    public JCoParameterList getExportParameterList() {
        return exports;
    }

    public JCoParameterList getTableParameterList() {
        return tables;
    }

    /**
     * Runs the function on the destination's system; each table's cursor is then on its first row.
     */
    public void execute(JCoDestination destination) throws JCoException {
        destination.checkLogon();
        try {
            template.getHandler().execute(this);
        } catch (JCoException e) {
            throw e;
        } catch (Exception e) {
            throw new JCoException(e.getMessage());
        }
        for (int i = 0; tables != null && i < tables.getFieldCount(); i++) {
            ((JCoTable) tables.getValue(i)).firstRow();
        }
    }
}
