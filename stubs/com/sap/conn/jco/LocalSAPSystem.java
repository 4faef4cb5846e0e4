/*
 * Stand-in for a remote SAP system reached through JCo 3, which no registry serves: an in-process
 * system whose transparent tables, users and function modules the run or the test puts in. It
 * serves RFC_READ_TABLE, EXTRACT_TABLE_DATA and RFC_FUNCTION_SEARCH from its tables and functions,
 * and any function module registered with a handler. When first asked, the systems fill themselves
 * from the data file that the system property sap.data names (see readDataFile).
 */
package com.sap.conn.jco;

import local.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalSAPSystem {

    /**
     * The system property naming the data file the systems are filled from.
     */
    public static final String DATA_FILE = "sap.data";
    private static final Map<String, LocalSAPSystem> SYSTEMS = new ConcurrentHashMap<String, LocalSAPSystem>();

    private final String host;
    private final String sysnr;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, Function> functions = new LinkedHashMap<String, Function>();

    private LocalSAPSystem(String host, String sysnr) {
        this.host = host;
        this.sysnr = sysnr;
        addFunction("RFC_READ_TABLE", "SDTX", "S", "External access to R/3 tables via RFC", readTableTemplate());
        addFunction("EXTRACT_TABLE_DATA", "SDTX", "S", "Read joined tables", extractTemplate());
        addFunction("RFC_FUNCTION_SEARCH", "RFC1", "S", "Search for function modules", searchTemplate());
    }

    /**
     * Starts (or replaces) the system that answers at host and system number.
     */
    public static LocalSAPSystem start(String host, String sysnr) {
        LocalSAPSystem system = new LocalSAPSystem(host, sysnr);
        SYSTEMS.put(key(host, sysnr), system);
        return system;
    }

    public static void stop(String host, String sysnr) {
        SYSTEMS.remove(key(host, sysnr));
    }

    static LocalSAPSystem find(String host, String sysnr) throws JCoException {
        if (host == null) {
            return null;
        }
        readDataFile();
        return SYSTEMS.get(key(host, sysnr));
    }

    /**
     * Fills the systems, once, from the file that the system property sap.data names (a DataFile):
     *   system|HOST|SYSNR                      the system the lines below fill (localhost 00 before any)
     *   user|CLIENT|USER|PASSWORD
     *   table|NAME|COLUMN:TYPE|...             a table; the row lines below are its rows
     *   row|VALUE|...                          (values of INT and FLOAT columns are numbers)
     *   function|NAME|GROUP|APPLICATION|TEXT   a function module; the lines below are its parameters
     *   import|NAME|TYPE|TEXT                  an import; named like a column of a result's table, it keeps
     *                                          only the rows holding the value given (all when none is)
     *   export|NAME|TYPE|VALUE                 an export and its value
     *   result|NAME|TABLE|COLUMN:TYPE|...      a table parameter: those columns of the system's table
     */
    private static synchronized void readDataFile() throws JCoException {
        try {
            LocalSAPSystem system = null;
            Table table = null;
            FileFunction function = null;
            for (String[] f : DataFile.firstRead(DATA_FILE)) {
                if (system == null && !"system".equals(f[0])) {
                    system = start("localhost", "00");
                }
                if ("system".equals(f[0])) {
                    system = start(f[1], f.length > 2 ? f[2] : "00");
                } else if ("user".equals(f[0])) {
                    system.addUser(f[1], f[2], f[3]);
                } else if ("table".equals(f[0])) {
                    table = new Table(names(f, 2), types(f, 2));
                    system.tables.put(f[1].toUpperCase(), table);
                } else if ("row".equals(f[0])) {
                    Object[] row = new Object[table.columns.length];
                    for (int c = 0; c < row.length; c++) {
                        row[c] = value(table.types[c], c + 1 < f.length ? f[c + 1] : "");
                    }
                    table.rows.add(row);
                } else if ("function".equals(f[0])) {
                    function = new FileFunction(system);
                    system.addFunction(f[1], f[2], f[3], f[4], new JCoFunctionTemplate(f[1].toUpperCase(),
                            function.imports, function.exports, function.tables, function));
                } else if ("import".equals(f[0])) {
                    function.imports.add(f[1], f[2], f.length > 3 ? f[3] : "");
                } else if ("export".equals(f[0])) {
                    function.exports.add(f[1], f[2], "");
                    function.exportValues.put(f[1], value(f[2], f[3]));
                } else if ("result".equals(f[0])) {
                    String[] columns = names(f, 3);
                    String[] types = types(f, 3);
                    JCoMetaData record = new JCoMetaData(f[1]);
                    for (int c = 0; c < columns.length; c++) {
                        record.add(columns[c], types[c], "");
                    }
                    function.tables.add(f[1], "TABLE", "", record);
                    function.sources.put(f[1], f[2].toUpperCase());
                } else {
                    throw new IllegalArgumentException("unknown item " + f[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new JCoException("SAP data file " + System.getProperty(DATA_FILE) + ": " + e);
        }
    }

    private static String[] names(String[] fields, int from) {
        String[] names = new String[fields.length - from];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields[from + i].split(":")[0].trim();
        }
        return names;
    }

    private static String[] types(String[] fields, int from) {
        String[] types = new String[fields.length - from];
        for (int i = 0; i < types.length; i++) {
            String[] parts = fields[from + i].split(":");
            types[i] = parts.length > 1 ? parts[1].trim().toUpperCase() : "CHAR";
        }
        return types;
    }

    private static Object value(String type, String text) {
        String t = text.trim();
        if (t.length() > 0 && type.toUpperCase().startsWith("INT")) {
            return Integer.valueOf(t);
        }
        if (t.length() > 0 && "FLOAT".equalsIgnoreCase(type)) {
            return Double.valueOf(t);
        }
        return text;
    }

    private static String key(String host, String sysnr) {
        return host.toLowerCase() + "/" + (sysnr == null ? "00" : sysnr);
    }

    /**
     * A user who may log on to the client.
     */
    public synchronized void addUser(String client, String user, String password) {
        passwords.put(client + "/" + user.toUpperCase(), password);
    }

    synchronized void logon(String client, String user, String password) throws JCoException {
        String expected = user == null ? null : passwords.get(client + "/" + user.toUpperCase());
        if (expected == null || !expected.equals(password)) {
            throw new JCoException("Name or password is incorrect (repeat logon)");
        }
    }

    /**
     * A transparent table: its columns, their ABAP types, and rows of values.
     */
    public synchronized void addTable(String name, String[] columns, String[] types, Object[][] rows) {
        Table table = new Table(columns, types);
        for (int i = 0; i < rows.length; i++) {
            table.rows.add(rows[i].clone());
        }
        tables.put(name.toUpperCase(), table);
    }

    /**
     * The rows of a table as the system holds them now (a copy); null when there is no such table.
     */
    public synchronized List<Object[]> rows(String name) {
        Table table = tables.get(name.toUpperCase());
        return table == null ? null : new ArrayList<Object[]>(table.rows);
    }

    public synchronized String[] columns(String name) {
        Table table = tables.get(name.toUpperCase());
        return table == null ? null : table.columns.clone();
    }

    /**
     * A function module of that name, group, application and text.
     */
    public synchronized void addFunction(String name, String group, String application, String text,
                                         JCoFunctionTemplate template) {
        functions.put(name.toUpperCase(), new Function(group, application, text, template));
    }

    synchronized JCoFunctionTemplate getTemplate(String name) {
        Function function = name == null ? null : functions.get(name.toUpperCase());
        return function == null ? null : function.template;
    }

    private static final class Table {
        final String[] columns;
        final String[] types;
        final List<Object[]> rows = new ArrayList<Object[]>();

        Table(String[] columns, String[] types) {
            this.columns = columns.clone();
            this.types = types.clone();
        }

        int indexOf(String column) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equalsIgnoreCase(column)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private static final class Function {
        final String group;
        final String application;
        final String text;
        final JCoFunctionTemplate template;

        Function(String group, String application, String text, JCoFunctionTemplate template) {
            this.group = group;
            this.application = application;
            this.text = text;
            this.template = template;
        }
    }

    /**
     * A function module of the data file: its result tables hold columns of the system's tables,
     * of the rows that match its imports; its exports hold the file's values.
     */
    private static final class FileFunction implements JCoFunctionTemplate.Handler {
        final LocalSAPSystem system;
        final JCoListMetaData imports = new JCoListMetaData("IMPORT");
        final JCoListMetaData exports = new JCoListMetaData("EXPORT");
        final JCoListMetaData tables = new JCoListMetaData("TABLES");
        final Map<String, Object> exportValues = new LinkedHashMap<String, Object>();
        final Map<String, String> sources = new LinkedHashMap<String, String>();

        FileFunction(LocalSAPSystem system) {
            this.system = system;
        }

        public void execute(JCoFunction function) throws JCoException {
            for (Map.Entry<String, Object> entry : exportValues.entrySet()) {
                function.getExportParameterList().setValue(entry.getKey(), entry.getValue());
            }
            synchronized (system) {
                for (Map.Entry<String, String> entry : sources.entrySet()) {
                    Table source = system.tables.get(entry.getValue());
                    if (source == null) {
                        throw new JCoException("TABLE_NOT_AVAILABLE " + entry.getValue());
                    }
                    JCoTable out = function.getTableParameterList().getTable(entry.getKey());
                    JCoMetaData columns = out.getMetaData();
                    for (int r = 0; r < source.rows.size(); r++) {
                        Object[] row = source.rows.get(r);
                        if (!matches(function.getImportParameterList(), source, row)) {
                            continue;
                        }
                        out.appendRow();
                        for (int c = 0; c < columns.getFieldCount(); c++) {
                            int index = source.indexOf(columns.getName(c));
                            out.setValue(c, index < 0 ? null : row[index]);
                        }
                    }
                }
            }
        }

        private boolean matches(JCoParameterList in, Table source, Object[] row) {
            for (int i = 0; in != null && i < imports.getFieldCount(); i++) {
                int index = source.indexOf(imports.getName(i));
                Object given = in.getValue(i);
                if (index >= 0 && given != null && given.toString().trim().length() > 0
                        && !given.toString().trim().equals(String.valueOf(row[index]))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static JCoMetaData textTable(String name, String column) {
        return new JCoMetaData(name).add(column, "CHAR", "");
    }

    // RFC_READ_TABLE: QUERY_TABLE, DELIMITER, ROWCOUNT; OPTIONS (the where clause, line by line),
    // FIELDS (the columns asked for; all when empty, then filled), DATA (one line a row).
    private JCoFunctionTemplate readTableTemplate() {
        JCoListMetaData imports = new JCoListMetaData("IMPORT");
        imports.add("QUERY_TABLE", "CHAR", "Table read").add("DELIMITER", "CHAR", "Sign for indicating field limits")
                .add("NO_DATA", "CHAR", "If <> SPACE, only FIELDS is filled").add("ROWSKIPS", "INT", "")
                .add("ROWCOUNT", "INT", "");
        JCoListMetaData tableList = new JCoListMetaData("TABLES");
        tableList.add("OPTIONS", "TABLE", "Selection entries", textTable("RFC_DB_OPT", "TEXT"));
        tableList.add("FIELDS", "TABLE", "Names of fields", new JCoMetaData("RFC_DB_FLD")
                .add("FIELDNAME", "CHAR", "").add("OFFSET", "NUM", "").add("LENGTH", "NUM", "")
                .add("TYPE", "CHAR", "").add("FIELDTEXT", "CHAR", ""));
        tableList.add("DATA", "TABLE", "Data read", textTable("TAB512", "WA"));
        return new JCoFunctionTemplate("RFC_READ_TABLE", imports, null, tableList, new JCoFunctionTemplate.Handler() {
            public void execute(JCoFunction function) throws Exception {
                readTable(function);
            }
        });
    }

    private synchronized void readTable(JCoFunction function) throws JCoException {
        JCoParameterList in = function.getImportParameterList();
        String name = in.getString("QUERY_TABLE").trim().toUpperCase();
        Table table = tables.get(name);
        if (table == null) {
            throw new JCoException("TABLE_NOT_AVAILABLE");
        }
        String delimiter = in.getString("DELIMITER");
        // ROWSKIPS and NO_DATA are ignored here. RFC_READ_TABLE in SAP first skips ROWSKIPS rows,
        // and when NO_DATA is set it fills only FIELDS.
        int max = toInt(in.getValue("ROWCOUNT"));
        JCoParameterList list = function.getTableParameterList();
        JCoTable fields = list.getTable("FIELDS");
        List<Integer> chosen = new ArrayList<Integer>();
        for (int i = 0; i < fields.getNumRows(); i++) {
            fields.setRow(i);
            int index = table.indexOf(fields.getString("FIELDNAME").trim());
            if (index < 0) {
                throw new JCoException("FIELD_NOT_VALID");
            }
            chosen.add(Integer.valueOf(index));
        }
        // Only FIELDNAME and TYPE are filled, and only when no fields were asked for. TYPE holds
        // the stored type name such as CHAR. SAP fills OFFSET, LENGTH, TYPE (a one-letter internal
        // type) and FIELDTEXT for every field.
        if (chosen.isEmpty()) {
            for (int i = 0; i < table.columns.length; i++) {
                chosen.add(Integer.valueOf(i));
                fields.appendRow();
                fields.setValue("FIELDNAME", table.columns[i]);
                fields.setValue("TYPE", table.types[i]);
            }
        }
        Condition where = Condition.parse(lines(list.getTable("OPTIONS")));
        JCoTable data = list.getTable("DATA");
        for (int r = 0; r < table.rows.size() && (max <= 0 || data.getNumRows() < max); r++) {
            Object[] row = table.rows.get(r);
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (int c = 0; c < table.columns.length; c++) {
                values.put(table.columns[c].toUpperCase(), row[c]);
            }
            if (where != null && !where.test(values)) {
                continue;
            }
            // Values are joined with the delimiter and no padding. SAP pads each field to its
            // length at its offset, so an empty delimiter gives fixed-width lines there but
            // run-together values here. This stub has no 512-character line limit, where SAP
            // raises DATA_BUFFER_EXCEEDED.
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < chosen.size(); i++) {
                if (i > 0) {
                    line.append(delimiter);
                }
                Object value = row[chosen.get(i).intValue()];
                line.append(value == null ? "" : value.toString());
            }
            data.appendRow();
            data.setValue("WA", line.toString());
        }
    }

    // EXTRACT_TABLE_DATA: FROMCLAUSE (t1 [AS a] [INNER] JOIN t2 [AS b] ON a~x = b~y ...), FIELDS
    // (t~column), WHERECLAUSE; DATA lines start with the delimiter: |v1|v2.
    private JCoFunctionTemplate extractTemplate() {
        JCoListMetaData tableList = new JCoListMetaData("TABLES");
        tableList.add("FROMCLAUSE", "TABLE", "", textTable("FROM", "TEXT"));
        tableList.add("FIELDS", "TABLE", "", textTable("FIELDS", "TEXT"));
        tableList.add("WHERECLAUSE", "TABLE", "", textTable("WHERE", "TEXT"));
        tableList.add("DATA", "TABLE", "", textTable("DATA", "WA"));
        return new JCoFunctionTemplate("EXTRACT_TABLE_DATA", null, null, tableList, new JCoFunctionTemplate.Handler() {
            public void execute(JCoFunction function) throws Exception {
                extract(function);
            }
        });
    }

    private synchronized void extract(JCoFunction function) throws JCoException {
        JCoParameterList list = function.getTableParameterList();
        List<Map<String, Object>> joined = join(lines(list.getTable("FROMCLAUSE")));
        Condition where = Condition.parse(lines(list.getTable("WHERECLAUSE")));
        JCoTable fieldTable = list.getTable("FIELDS");
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < fieldTable.getNumRows(); i++) {
            fieldTable.setRow(i);
            fields.add(fieldTable.getString(0).trim().toUpperCase());
        }
        JCoTable data = list.getTable("DATA");
        for (int r = 0; r < joined.size(); r++) {
            Map<String, Object> row = joined.get(r);
            if (where != null && !where.test(row)) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < fields.size(); i++) {
                if (!Condition.has(row, fields.get(i))) {
                    throw new JCoException("FIELD_NOT_VALID " + fields.get(i));
                }
                Object value = Condition.value(row, fields.get(i));
                line.append('|').append(value == null ? "" : value.toString());
            }
            data.appendRow();
            data.setValue(0, line.toString());
        }
    }

    /**
     * The rows of the from clause, each a map of TABLE~COLUMN and ALIAS~COLUMN to values.
     */
    private List<Map<String, Object>> join(String from) throws JCoException {
        List<String> tokens = Condition.tokens(from);
        List<Map<String, Object>> result = null;
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i).toUpperCase();
            if ("INNER".equals(token) || "JOIN".equals(token)) {
                i++;
                continue;
            }
            String tableName = token;
            Table table = tables.get(tableName);
            if (table == null) {
                throw new JCoException("TABLE_NOT_AVAILABLE " + tableName);
            }
            i++;
            String alias = tableName;
            if (i + 1 < tokens.size() && "AS".equalsIgnoreCase(tokens.get(i))) {
                alias = tokens.get(i + 1).toUpperCase();
                i += 2;
            }
            String on = null;
            if (i < tokens.size() && "ON".equalsIgnoreCase(tokens.get(i))) {
                int end = i + 1;
                while (end < tokens.size() && !"INNER".equalsIgnoreCase(tokens.get(end))
                        && !"JOIN".equalsIgnoreCase(tokens.get(end))) {
                    end++;
                }
                StringBuilder sb = new StringBuilder();
                for (int k = i + 1; k < end; k++) {
                    sb.append(tokens.get(k)).append(' ');
                }
                on = sb.toString();
                i = end;
            }
            Condition condition = Condition.parse(on);
            List<Map<String, Object>> next = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> left = result == null ? java.util.Collections.singletonList(
                    (Map<String, Object>) new LinkedHashMap<String, Object>()) : result;
            for (int l = 0; l < left.size(); l++) {
                for (int r = 0; r < table.rows.size(); r++) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(left.get(l));
                    Object[] values = table.rows.get(r);
                    for (int c = 0; c < table.columns.length; c++) {
                        String column = table.columns[c].toUpperCase();
                        row.put(tableName + "~" + column, values[c]);
                        row.put(alias + "~" + column, values[c]);
                    }
                    if (condition == null || condition.test(row)) {
                        next.add(row);
                    }
                }
            }
            result = next;
        }
        return result == null ? new ArrayList<Map<String, Object>>() : result;
    }

    // RFC_FUNCTION_SEARCH: FUNCNAME with * wildcards; FUNCTIONS rows FUNCNAME, GROUPNAME, APPL, STEXT.
    private JCoFunctionTemplate searchTemplate() {
        JCoListMetaData imports = new JCoListMetaData("IMPORT");
        imports.add("FUNCNAME", "CHAR", "Name of function module").add("GROUPNAME", "CHAR", "")
                .add("LANGUAGE", "CHAR", "");
        JCoListMetaData tableList = new JCoListMetaData("TABLES");
        tableList.add("FUNCTIONS", "TABLE", "Function modules found", new JCoMetaData("RFCFUNC")
                .add("FUNCNAME", "CHAR", "").add("GROUPNAME", "CHAR", "").add("APPL", "CHAR", "")
                .add("HOST", "CHAR", "").add("STEXT", "CHAR", ""));
        return new JCoFunctionTemplate("RFC_FUNCTION_SEARCH", imports, null, tableList, new JCoFunctionTemplate.Handler() {
            public void execute(JCoFunction function) throws Exception {
                search(function);
            }
        });
    }

    private synchronized void search(JCoFunction function) {
        // GROUPNAME is ignored here, while SAP also filters by function group. When nothing
        // matches, this stub gives an empty FUNCTIONS table, where SAP raises NOTHING_FOUND.
        String pattern = function.getImportParameterList().getString("FUNCNAME").trim().toUpperCase();
        String regex = Condition.wildcard(pattern, '*', '+');
        JCoTable found = function.getTableParameterList().getTable("FUNCTIONS");
        for (Map.Entry<String, Function> entry : functions.entrySet()) {
            if (entry.getKey().matches(regex)) {
                Function f = entry.getValue();
                found.appendRow();
                found.setValue("FUNCNAME", entry.getKey());
                found.setValue("GROUPNAME", f.group);
                found.setValue("APPL", f.application);
                found.setValue("HOST", host);
                found.setValue("STEXT", f.text);
            }
        }
    }

    private static String lines(JCoTable table) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getNumRows(); i++) {
            table.setRow(i);
            sb.append(table.getString(0)).append(' ');
        }
        return sb.toString().trim();
    }

    private static int toInt(Object value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
