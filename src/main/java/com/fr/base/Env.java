package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.general.EnvProvider;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The server's environment: a folder holding resources/ (config files) and reportlets/ (templates).
 */
public interface Env extends EnvProvider {

    /**
     * The folder of the environment.
     */
    String getPath();

    /**
     * The folder of the web application that holds the environment folder.
     */
    String getWebReportPath();

    /**
     * The name of the licence file under resources/.
     */
    String getLicName();

    /**
     * True when the application runs from a packed archive, so its files cannot be written.
     */
    boolean isPackDeploy();

    /**
     * Opens dir/name under the environment, or returns null when there is no such file.
     */
    InputStream readBean(String name, String dir) throws Exception;

    /**
     * Opens dir/name under the environment for writing, making the folders it needs.
     */
    OutputStream writeBean(String name, String dir) throws Exception;

    /**
     * The files and folders directly under a path of the environment, folders first; for the path
     * of a file, that file alone; none when nothing is there.
     */
    FileNode[] listFile(String path) throws Exception;

    /**
     * The folders and .cpt templates directly under a path of the environment.
     */
    FileNode[] listCpt(String path) throws Exception;

    /**
     * Like listFile, with the path taken under reportlets/.
     */
    FileNode[] listReportPathFile(String path) throws Exception;

    /**
     * True when reportlets/path is a template file.
     */
    boolean isTemplateExist(String path);

    /**
     * Opens a data source file (datasource.xml and the other settings files of resources/) by its
     * name, or returns null when there is no such file.
     */
    default InputStream getDataSourceInputStream(String name) throws Exception {
        // Settings files are read from the resources folder of the environment; a missing file
        // gives null, as readBean does.
        return readBean(name, "resources");
    }

    /**
     * Whether the connection's database is an Oracle database (its product name says so).
     */
    default boolean isOracle(com.fr.data.impl.Connection connection) throws Exception {
        // A null connection answers false without opening a database connection.
        if (connection == null) {
            return false;
        }
        // Each call opens its own connection and closes it in the finally block, even when reading
        // the metadata throws.
        java.sql.Connection con = connection.createConnection();
        try {
            String product = con.getMetaData().getDatabaseProductName();
            // Lowercasing with Locale.ENGLISH keeps the match independent of the default locale;
            // under a Turkish locale, for example, "I" would not lowercase to "i".
            return product != null && product.toLowerCase(java.util.Locale.ENGLISH).contains("oracle");
        } finally {
            con.close();
        }
    }

    /**
     * The tables and views (type null: both; else TableProcedure.TABLE, VIEW or PROCEDURE) of the
     * connection's database, in that schema (null: all schemas).
     */
    default com.fr.data.core.db.TableProcedure[] getTableProcedure(com.fr.data.impl.Connection connection, String type, String schema) throws Exception {
        java.util.List<com.fr.data.core.db.TableProcedure> list = new java.util.ArrayList<com.fr.data.core.db.TableProcedure>();
        java.sql.Connection con = connection.createConnection();
        try {
            java.sql.DatabaseMetaData md = con.getMetaData();
            if (com.fr.data.core.db.TableProcedure.PROCEDURE.equals(type)) {
                // A null catalog and a null schema do not narrow the search; "%" matches every
                // procedure name.
                java.sql.ResultSet rs = md.getProcedures(null, schema, "%");
                try {
                    while (rs.next()) {
                        // The type is the one asked for, not read from the row.
                        list.add(new com.fr.data.core.db.TableProcedure(rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), type));
                    }
                } finally {
                    rs.close();
                }
            } else {
                // A null type asks for both tables and views. Any other value is passed to the
                // driver as the one table type to list.
                String[] types = type == null ? new String[]{com.fr.data.core.db.TableProcedure.TABLE, com.fr.data.core.db.TableProcedure.VIEW} : new String[]{type};
                java.sql.ResultSet rs = md.getTables(null, schema, "%", types);
                try {
                    while (rs.next()) {
                        // The stored type is the driver's own TABLE_TYPE string, so with a null
                        // type each entry says whether it is a table or a view.
                        list.add(new com.fr.data.core.db.TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE")));
                    }
                } finally {
                    rs.close();
                }
            }
        } finally {
            con.close();
        }
        // An empty array comes back when the database has no match.
        return list.toArray(new com.fr.data.core.db.TableProcedure[list.size()]);
    }

    /**
     * The column names of a table of the named data connection, in their order; none when there
     * is no such connection.
     */
    default String[] getColumns(String connectionName, String schema, String tableName) throws Exception {
        com.fr.data.impl.Connection connection = com.fr.file.DatasourceManager.getInstance().getConnection(connectionName);
        if (connection == null) {
            return new String[0];
        }
        java.util.List<String> list = new java.util.ArrayList<String>();
        java.sql.Connection con = connection.createConnection();
        try {
            // JDBC takes tableName as a pattern, so a "_" or "%" in the name matches any
            // character. JDBC orders the rows by table and then ordinal position, which gives the
            // column order for one table.
            java.sql.ResultSet rs = con.getMetaData().getColumns(null, schema, tableName, "%");
            try {
                while (rs.next()) {
                    list.add(rs.getString("COLUMN_NAME"));
                }
            } finally {
                rs.close();
            }
        } finally {
            con.close();
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * The parameters the data set asks for (those of its query), with their default values.
     */
    default com.fr.stable.ParameterProvider[] getTableDataParameters(TableData tableData) throws Exception {
        // A null data set gives no parameters. Each call evaluates the defaults with a fresh
        // calculator.
        return tableData == null ? new com.fr.stable.ParameterProvider[0] : tableData.getParameters(com.fr.script.Calculator.createCalculator());
    }

    /**
     * The parameters of the stored procedure's call.
     */
    default com.fr.stable.ParameterProvider[] getStoreProcedureParameters(com.fr.data.impl.storeproc.StoreProcedure procedure) throws Exception {
        // Both a null procedure and one without parameters give an empty array, never null.
        return procedure == null || procedure.getParameters() == null ? new com.fr.stable.ParameterProvider[0] : procedure.getParameters();
    }

    /**
     * The parameters a stored procedure of the named connection declares (procedure name, or
     * schema.name), in their order: name, SQL type and direction (StoreProcedureParameter's
     * schema: 2147483646 input, 2147483645 output or return value, 2147483647 both), each with
     * the default value given. None when there is no such connection or procedure.
     */
    default StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName, String defaultValue) throws Exception {
        com.fr.data.impl.Connection connection = com.fr.file.DatasourceManager.getInstance().getConnection(connectionName);
        if (connection == null || procedureName == null) {
            return new StoreProcedureParameter[0];
        }
        // The split is at the last dot: "a.b.proc" gives schema "a.b" and name "proc". A name
        // without a dot leaves the schema null, so every schema is searched.
        int dot = procedureName.lastIndexOf('.');
        String schema = dot < 0 ? null : procedureName.substring(0, dot);
        String name = dot < 0 ? procedureName : procedureName.substring(dot + 1);
        java.util.List<StoreProcedureParameter> list = new java.util.ArrayList<StoreProcedureParameter>();
        java.sql.Connection con = connection.createConnection();
        try {
            java.sql.DatabaseMetaData md = con.getMetaData();
            java.sql.ResultSet rs = md.getProcedureColumns(null, schema, name, "%");
            try {
                while (rs.next()) {
                    int kind = rs.getInt("COLUMN_TYPE");
                    // Result columns describe the rows a procedure returns, not the values it
                    // takes, so they are skipped.
                    if (kind == java.sql.DatabaseMetaData.procedureColumnResult) {
                        continue;
                    }
                    StoreProcedureParameter p = new StoreProcedureParameter();
                    p.setName(rs.getString("COLUMN_NAME"));
                    p.setType(rs.getInt("DATA_TYPE"));
                    // Out, return and unknown kinds all map to 2147483645. Only in and in-out have
                    // their own values.
                    p.setSchema(kind == java.sql.DatabaseMetaData.procedureColumnIn ? 2147483646
                            : kind == java.sql.DatabaseMetaData.procedureColumnInOut ? 2147483647 : 2147483645);
                    // Every parameter gets the same default value, whatever its direction.
                    p.setValue(defaultValue);
                    list.add(p);
                }
            } finally {
                rs.close();
            }
        } finally {
            con.close();
        }
        return list.toArray(new StoreProcedureParameter[list.size()]);
    }

    /**
     * The result sets of the stored procedure called with those parameter values (name to value).
     * rowCount is the designer's preview size; the models hold all rows (the one caller passes 0: all).
     */
    default com.fr.data.impl.storeproc.ProcedureDataModel[] previewProcedureDataModel(com.fr.data.impl.storeproc.StoreProcedure procedure, java.util.Map parameters, int rowCount) throws Exception {
        // The parameter map becomes a name space, so formulas in the procedure's call see the
        // values by name.
        com.fr.script.Calculator calculator = com.fr.script.Calculator.createCalculator();
        if (parameters != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        }
        return procedure.creatDataModel(calculator);
    }

    /**
     * The names of every role a template's privileges may name. isFS: the platform's roles (its
     * company roles as department and post names, then its custom roles); none when no platform
     * runs. Else the roles of the server's authentication provider.
     */
    default java.util.ArrayList getAllRole4Privilege(boolean isFS) throws Exception {
        java.util.ArrayList roles = new java.util.ArrayList();
        if (isFS) {
            // Without a platform the factory yields null, and the null checks below then leave the
            // list empty.
            com.fr.base.fservice.FServicePrivilegeProvider provider = (com.fr.base.fservice.FServicePrivilegeProvider)
                    com.fr.stable.bridge.StableFactory.createNewObject(com.fr.base.fservice.FServicePrivilegeProvider.XML_TAG_ROLE);
            String[] names = provider == null ? null : provider.getAllCompanyRole4Desinger();
            for (int i = 0; names != null && i < names.length; i++) {
                roles.add(names[i]);
            }
        } else {
            com.fr.privilege.providers.AuthenticationProvider provider = com.fr.privilege.PrivilegeManager.getInstance().getAuthenticationProvider();
            // With no authentication provider, or one without authorities, the list stays empty.
            com.fr.privilege.Authority[] authorities = provider == null ? null : provider.listAuthorities();
            for (int i = 0; authorities != null && i < authorities.length; i++) {
                roles.add(authorities[i].getName());
            }
        }
        return roles;
    }
}
