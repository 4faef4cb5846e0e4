/*
 * Stand-in for the olap4j XMLA driver (org.olap4j.driver.xmla.XmlaOlap4jDriver from olap4j-xmla),
 * which no registry serves. A java.sql.Driver for jdbc:xmla:Server=URL[;Catalog=NAME] URLs whose
 * connections unwrap to an OlapConnection on an in-memory server: the catalogs and cubes a run or a
 * test defines (startServer, addCube) instead of an XMLA server over HTTP. Only the olap4j members
 * the report server uses have behaviour; the other members say they are not supported. When first
 * asked, the servers fill themselves from the data file that the system property xmla.data names
 * (see readDataFile).
 */
package org.olap4j.driver.xmla;

import local.DataFile;
import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.OlapWrapper;
import org.olap4j.Position;
import org.olap4j.impl.ArrayNamedListImpl;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.MetadataElement;
import org.olap4j.metadata.NamedList;
import org.olap4j.metadata.Schema;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class XmlaOlap4jDriver implements Driver {

    private static final String PREFIX = "jdbc:xmla:";
    private static final Map<String, Server> SERVERS = new ConcurrentHashMap<String, Server>();

    /**
     * The system property naming the data file the servers are filled from.
     */
    public static final String DATA_FILE = "xmla.data";

    static {
        try {
            DriverManager.registerDriver(new XmlaOlap4jDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * An in-memory XMLA server at that URL, with the logon it accepts.
     */
    public static Server startServer(String url, String user, String password) {
        Server server = new Server(user, password);
        SERVERS.put(url, server);
        return server;
    }

    public static void stopServer(String url) {
        SERVERS.remove(url);
    }

    /**
     * The catalogs and cubes of a server.
     */
    public static final class Server {
        private final String user;
        private final String password;
        final Map<String, Map<String, LocalCube>> catalogs = new LinkedHashMap<String, Map<String, LocalCube>>();

        Server(String user, String password) {
            this.user = user;
            this.password = password;
        }

        /**
         * A cube with its measures in the catalog (made when new).
         */
        public synchronized LocalCube addCube(String catalog, String cube, String[] measures) {
            Map<String, LocalCube> cubes = catalogs.get(catalog);
            if (cubes == null) {
                cubes = new LinkedHashMap<String, LocalCube>();
                catalogs.put(catalog, cubes);
            }
            LocalCube localCube = new LocalCube(cube, measures);
            cubes.put(cube, localCube);
            return localCube;
        }
    }

    /**
     * Fills the servers, once, from the file that the system property xmla.data names (a DataFile):
     *   server|URL|USER|PASSWORD             the server the lines below fill (no logon asked without a user)
     *   cube|CATALOG|CUBE|MEASURE|...        a cube and its measures; the lines below fill it
     *   dimension|NAME|LEVEL|...             a dimension and its levels, top first
     *   fact|VALUE,...|DIMENSION/MEMBER/...|...   the measures' values of a fact, and its members
     */
    private static synchronized void readDataFile() throws SQLException {
        try {
            Server server = null;
            LocalCube cube = null;
            for (String[] f : DataFile.firstRead(DATA_FILE)) {
                if ("server".equals(f[0])) {
                    server = startServer(f[1], f.length > 2 ? f[2] : null, f.length > 3 ? f[3] : "");
                } else if ("cube".equals(f[0])) {
                    cube = server.addCube(f[1], f[2], Arrays.copyOfRange(f, 3, f.length));
                } else if ("dimension".equals(f[0])) {
                    cube.addDimension(f[1], Arrays.copyOfRange(f, 2, f.length));
                } else if ("fact".equals(f[0])) {
                    String[] texts = f[1].split(",");
                    double[] values = new double[texts.length];
                    for (int v = 0; v < texts.length; v++) {
                        values[v] = Double.parseDouble(texts[v].trim());
                    }
                    cube.addFact(values, Arrays.copyOfRange(f, 2, f.length));
                } else {
                    throw new IllegalArgumentException("unknown item " + f[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new SQLException("XMLA data file " + System.getProperty(DATA_FILE) + ": " + e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> settings = new HashMap<String, String>();
        String[] parts = url.substring(PREFIX.length()).split(";");
        for (int i = 0; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                settings.put(parts[i].substring(0, eq).trim().toUpperCase(), parts[i].substring(eq + 1).trim());
            }
        }
        readDataFile();
        Server server = settings.get("SERVER") == null ? null : SERVERS.get(settings.get("SERVER"));
        if (server == null) {
            throw new SQLException("XMLA server " + settings.get("SERVER") + " can't be reached");
        }
        String user = info == null ? null : info.getProperty("user");
        String password = info == null ? null : info.getProperty("password");
        if (server.user != null && (!server.user.equals(user) || !server.password.equals(password))) {
            throw new SQLException("XMLA server refused the logon of " + user);
        }
        String catalog = settings.get("CATALOG");
        if (catalog == null && !server.catalogs.isEmpty()) {
            catalog = server.catalogs.keySet().iterator().next();
        }
        return (Connection) withSelf(proxy(new Class[]{OlapConnection.class, OlapWrapper.class},
                new OlapConnectionHandler(server, catalog)));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // This stub lists no connect properties; the olap4j driver describes the ones it accepts,
        // such as Server and Catalog.
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    // ---- the olap4j objects, as proxies answering the members the program uses ----

    private static Object proxy(Class[] types, InvocationHandler handler) {
        return Proxy.newProxyInstance(XmlaOlap4jDriver.class.getClassLoader(), types, handler);
    }

    /**
     * Answers by method name from the map; equals/hashCode/toString by identity and name.
     */
    private abstract static class Handler implements InvocationHandler {
        abstract Object answer(String method, Object[] args) throws Exception;

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if ("equals".equals(name) && args != null && args.length == 1) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if ("hashCode".equals(name) && (args == null || args.length == 0)) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            Object result = answer(name, args);
            if (result == NONE) {
                if ("toString".equals(name)) {
                    return getClass().getSimpleName();
                }
                throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + name
                        + " is not supported by the XMLA stand-in");
            }
            return result;
        }
    }

    private static final Object NONE = new Object();

    private static <T> NamedList<T> namedList(List<T> items) {
        NamedList<T> list = new ArrayNamedListImpl<T>() {
            public String getName(Object element) {
                return ((MetadataElement) element).getName();
            }
        };
        list.addAll(items);
        return list;
    }

    private static final class OlapConnectionHandler extends Handler {
        private final Server server;
        private String catalog;
        private boolean closed = false;

        OlapConnectionHandler(Server server, String catalog) {
            this.server = server;
            this.catalog = catalog;
        }

        Object answer(String method, Object[] args) throws Exception {
            if ("unwrap".equals(method)) {
                // This stub ignores the interface asked for and always gives the connection proxy.
                // The JDBC Wrapper contract, which olap4j follows, throws SQLException for an
                // interface the object does not implement.
                return current;
            }
            if ("isWrapperFor".equals(method)) {
                return Boolean.valueOf(((Class) args[0]).isInstance(current));
            }
            if ("getOlapCatalogs".equals(method)) {
                List<Catalog> list = new ArrayList<Catalog>();
                for (String name : server.catalogs.keySet()) {
                    list.add((Catalog) proxy(new Class[]{Catalog.class}, new Named(name, "[" + name + "]", null)));
                }
                return namedList(list);
            }
            if ("getOlapSchema".equals(method)) {
                Map<String, LocalCube> cubes = catalog == null ? null : server.catalogs.get(catalog);
                if (cubes == null) {
                    throw new org.olap4j.OlapException("No catalog " + catalog);
                }
                return proxy(new Class[]{Schema.class}, new SchemaHandler(catalog, cubes));
            }
            if ("getCatalog".equals(method)) {
                return catalog;
            }
            if ("setCatalog".equals(method)) {
                catalog = (String) args[0];
                return null;
            }
            if ("createStatement".equals(method)) {
                final Map<String, LocalCube> cubes = server.catalogs.get(catalog);
                return proxy(new Class[]{OlapStatement.class}, new Handler() {
                    Object answer(String m, Object[] a) throws Exception {
                        if ("executeOlapQuery".equals(m) && a[0] instanceof String) {
                            return cellSet(MdxQuery.run(cubes == null ? new HashMap<String, LocalCube>() : cubes, (String) a[0]));
                        }
                        if ("close".equals(m)) {
                            return null;
                        }
                        return NONE;
                    }
                });
            }
            if ("close".equals(method)) {
                closed = true;
                return null;
            }
            if ("isClosed".equals(method)) {
                return Boolean.valueOf(closed);
            }
            return NONE;
        }

        private Object current;
    }

    // the connection proxy must answer unwrap with itself
    private static Object withSelf(Object proxy) {
        ((OlapConnectionHandler) Proxy.getInvocationHandler(proxy)).current = proxy;
        return proxy;
    }

    /**
     * A named element: name, unique name and the children lists it has.
     */
    private static class Named extends Handler {
        final String name;
        final String uniqueName;
        final Map<String, Object> values;

        Named(String name, String uniqueName, Map<String, Object> values) {
            this.name = name;
            this.uniqueName = uniqueName;
            this.values = values == null ? new HashMap<String, Object>() : values;
        }

        Object answer(String method, Object[] args) throws Exception {
            if ("getName".equals(method) || "getCaption".equals(method)) {
                return name;
            }
            if ("getUniqueName".equals(method)) {
                return uniqueName;
            }
            if ("toString".equals(method)) {
                return uniqueName;
            }
            if (values.containsKey(method)) {
                return values.get(method);
            }
            return NONE;
        }
    }

    private static final class SchemaHandler extends Handler {
        private final String name;
        private final Map<String, LocalCube> cubes;

        SchemaHandler(String name, Map<String, LocalCube> cubes) {
            this.name = name;
            this.cubes = cubes;
        }

        Object answer(String method, Object[] args) throws Exception {
            if ("getName".equals(method)) {
                return name;
            }
            if ("getCubes".equals(method)) {
                List<Cube> list = new ArrayList<Cube>();
                for (LocalCube cube : cubes.values()) {
                    list.add(cube(cube));
                }
                return namedList(list);
            }
            return NONE;
        }
    }

    private static Cube cube(LocalCube cube) {
        Map<String, Object> values = new HashMap<String, Object>();
        List<Measure> measures = new ArrayList<Measure>();
        for (int i = 0; i < cube.measures.root.children.size(); i++) {
            measures.add((Measure) member(cube.measures.root.children.get(i), true));
        }
        values.put("getMeasures", namedList(measures));
        List<Dimension> dimensions = new ArrayList<Dimension>();
        dimensions.add(dimension(cube.measures));
        for (int i = 0; i < cube.dimensions.size(); i++) {
            dimensions.add(dimension(cube.dimensions.get(i)));
        }
        values.put("getDimensions", namedList(dimensions));
        return (Cube) proxy(new Class[]{Cube.class}, new Named(cube.name, "[" + cube.name + "]", values));
    }

    private static Dimension dimension(LocalCube.Dim dim) {
        List<Level> levels = new ArrayList<Level>();
        int first = dim.isMeasures ? 1 : 0;
        int last = dim.isMeasures ? 1 : dim.levels.length;
        for (int depth = first; depth <= last; depth++) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("getDepth", Integer.valueOf(depth));
            levels.add((Level) proxy(new Class[]{Level.class}, new Named(dim.levelName(depth), dim.levelUniqueName(depth), values)));
        }
        Map<String, Object> hierarchyValues = new HashMap<String, Object>();
        hierarchyValues.put("getLevels", namedList(levels));
        Hierarchy hierarchy = (Hierarchy) proxy(new Class[]{Hierarchy.class},
                new Named(dim.name, dim.hierarchyUniqueName(), hierarchyValues));
        List<Hierarchy> hierarchies = new ArrayList<Hierarchy>();
        hierarchies.add(hierarchy);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("getHierarchies", namedList(hierarchies));
        values.put("getDefaultHierarchy", hierarchy);
        return (Dimension) proxy(new Class[]{Dimension.class}, new Named(dim.name, dim.uniqueName(), values));
    }

    private static Member member(LocalCube.Mem m, boolean measure) {
        Map<String, Object> values = new HashMap<String, Object>();
        Map<String, Object> levelValues = new HashMap<String, Object>();
        levelValues.put("getDepth", Integer.valueOf(Math.max(m.depth, 0)));
        int depth = m.dim.isMeasures ? 1 : m.depth;
        values.put("getLevel", proxy(new Class[]{Level.class},
                new Named(m.dim.levelName(depth), m.dim.levelUniqueName(depth), levelValues)));
        values.put("getDepth", Integer.valueOf(Math.max(m.depth, 0)));
        Class type = measure || m.dim.isMeasures ? Measure.class : Member.class;
        return (Member) proxy(new Class[]{type}, new Named(m.name, m.uniqueName(), values));
    }

    private static CellSet cellSet(final MdxQuery query) {
        final List<CellSetAxis> axes = new ArrayList<CellSetAxis>();
        final List<List<Position>> positions = new ArrayList<List<Position>>();
        for (int a = 0; a < query.axes.size(); a++) {
            final List<Position> list = new ArrayList<Position>();
            List<List<LocalCube.Mem>> tuples = query.axes.get(a);
            for (int p = 0; p < tuples.size(); p++) {
                final int ordinal = p;
                final List<Member> members = new ArrayList<Member>();
                for (int k = 0; k < tuples.get(p).size(); k++) {
                    members.add(member(tuples.get(p).get(k), false));
                }
                list.add((Position) proxy(new Class[]{Position.class}, new Handler() {
                    Object answer(String m, Object[] args) {
                        if ("getOrdinal".equals(m)) {
                            return Integer.valueOf(ordinal);
                        }
                        if ("getMembers".equals(m)) {
                            return members;
                        }
                        return NONE;
                    }
                }));
            }
            positions.add(list);
            final int axisIndex = a;
            axes.add((CellSetAxis) proxy(new Class[]{CellSetAxis.class}, new Handler() {
                Object answer(String m, Object[] args) {
                    if ("getPositions".equals(m)) {
                        return list;
                    }
                    if ("getPositionCount".equals(m)) {
                        return Integer.valueOf(list.size());
                    }
                    if ("iterator".equals(m)) {
                        return list.iterator();
                    }
                    if ("getAxisOrdinal".equals(m)) {
                        return org.olap4j.Axis.Factory.forOrdinal(axisIndex);
                    }
                    return NONE;
                }
            }));
        }
        return (CellSet) proxy(new Class[]{CellSet.class}, new Handler() {
            Object answer(String m, Object[] args) {
                if ("getAxes".equals(m)) {
                    return axes;
                }
                if ("getCell".equals(m) && args.length == 1 && args[0] instanceof Position[]) {
                    Position[] at = (Position[]) args[0];
                    List<LocalCube.Mem> column = query.axes.get(0).get(positions.get(0).indexOf(at[0]));
                    List<LocalCube.Mem> row = at.length > 1 && query.axes.size() > 1
                            ? query.axes.get(1).get(positions.get(1).indexOf(at[1])) : null;
                    return cell(query.cell(column, row));
                }
                if ("close".equals(m)) {
                    return null;
                }
                return NONE;
            }
        });
    }

    private static Cell cell(final Double value) {
        return (Cell) proxy(new Class[]{Cell.class}, new Handler() {
            Object answer(String m, Object[] args) {
                if ("getValue".equals(m)) {
                    return value;
                }
                if ("isNull".equals(m) || "isEmpty".equals(m)) {
                    return Boolean.valueOf(value == null);
                }
                if ("getFormattedValue".equals(m)) {
                    // This stub gives Double.toString of the raw value, so 1234.5 reads "1234.5"
                    // whatever the cube's format. The olap4j XMLA driver returns the formatted
                    // value the server sends with the cell.
                    return value == null ? "" : value.toString();
                }
                return NONE;
            }
        });
    }
}
