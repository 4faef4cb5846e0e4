package com.fr.stable.bridge;

import com.fr.general.FRLogger;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLable;
import com.fr.web.core.action2.WebAttachmentIDCreator;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the modules: classes and XML prototypes registered under keys, the web client's file lists
 * and the shared name space and attachment id creator.
 */
public class StableFactory {

    /**
     * Read and written only under the class lock, as are xmlDescriptions and files.
     */
    private static Map<String, Class> obDescriptions = new HashMap<String, Class>();

    private static Map<String, XMLable> xmlDescriptions = new HashMap<String, XMLable>();

    private static Map<String, List<String>> files = new HashMap<String, List<String>>();

    /**
     * Not guarded by the class lock, unlike the maps above.
     */
    private static NameSpace defaultNameSpace;

    private static WebAttachmentIDCreator attachmentIDCreator;

    private StableFactory() {
    }

    public static synchronized void registerObDescription(String key, Class clazz) {
        // Registering a key again replaces the class registered before.
        obDescriptions.put(key, clazz);
    }

    public static Object createNewObject(String key) {
        return createNewObject(key, new Object[0]);
    }

    public static Object createNewObject(String key, Object[] args) {
        return createNewObject(key, args, null);
    }

    /**
     * A new object of the class registered under key, or null if none is: the public constructor that
     * takes args is used; types maps an argument's position ("0", "1" ...) to the parameter type it must have.
     */
    public static Object createNewObject(String key, Object[] args, Map types) {
        Class clazz;
        // The lock is held only for the look-up. Construction runs outside it, so a slow
        // constructor does not block registration.
        synchronized (StableFactory.class) {
            clazz = obDescriptions.get(key);
        }
        if (clazz == null) {
            return null;
        }
        try {
            // getConstructors has no fixed order, so when several constructors fit, which one is
            // used can vary. Pinning types in the types map settles the choice.
            for (Constructor con : clazz.getConstructors()) {
                Class[] params = con.getParameterTypes();
                // A null args throws here, and since that is caught below, the result is null.
                boolean fit = params.length == args.length;
                for (int i = 0; fit && i < params.length; i++) {
                    Class pinned = types == null ? null : (Class) types.get(String.valueOf(i));
                    // Boxes a primitive parameter type (int to Integer), so an Integer argument
                    // fits an int parameter.
                    Class wrapped = MethodType.methodType(params[i]).wrap().returnType();
                    // A pinned type must be exactly the parameter's type. Otherwise null fits any
                    // non-primitive parameter, and a value fits when it is an instance of the
                    // boxed type.
                    fit = pinned != null ? params[i] == pinned
                            : args[i] == null ? !params[i].isPrimitive() : wrapped.isInstance(args[i]);
                }
                if (fit) {
                    return con.newInstance(args);
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the constructor itself, is logged and gives
            // null, just as when nothing fits.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * A new weblet of the class registered under key (e.g. "FSFormlet", "ProcessFormlet") for the
     * template or form at path with those parameters: its (String path, Map parameters)
     * constructor. Null when nothing is registered under key.
     */
    public static Weblet createWeblet(String key, String path, Map parameters) {
        // Pinned so that a null path or null map still selects the (String, Map) constructor over
        // another two-argument one.
        Map types = new HashMap();
        types.put("0", String.class);
        types.put("1", Map.class);
        Object weblet = createNewObject(key, new Object[]{path, parameters}, types);
        // A registered class that is not a Weblet also gives null.
        return weblet instanceof Weblet ? (Weblet) weblet : null;
    }

    public static synchronized void registerXMLDescription(String key, XMLable prototype) {
        xmlDescriptions.put(key, prototype);
    }

    /**
     * A copy of the XML prototype registered under key, or null if none is.
     */
    public static XMLable createXmlObject(String key) {
        XMLable prototype;
        synchronized (StableFactory.class) {
            prototype = xmlDescriptions.get(key);
        }
        try {
            // Cloned so callers never hold the registered prototype itself. A clone failure is
            // logged and gives null.
            return prototype == null ? null : (XMLable) prototype.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void registerDefaultNameSpace(NameSpace nameSpace) {
        defaultNameSpace = nameSpace;
    }

    public static void registerAttachmentIDCreator(WebAttachmentIDCreator creator) {
        attachmentIDCreator = creator;
    }

    public static WebAttachmentIDCreator getAttachmentIDCreator() {
        return attachmentIDCreator;
    }

    private static synchronized void add(String list, String[] names) {
        if (names == null) {
            return;
        }
        // A list is created on its first registration.
        if (!files.containsKey(list)) {
            files.put(list, new ArrayList<String>());
        }
        // a file is listed once, however often a module registers it
        for (String name : names) {
            // The list keeps first-registration order, which is the order get returns.
            if (!files.get(list).contains(name)) {
                files.get(list).add(name);
            }
        }
    }

    private static synchronized String[] get(String list) {
        List<String> names = files.get(list);
        // Returns a new array, so callers cannot change the registered list. An unknown list gives
        // an empty array, never null.
        return names == null ? new String[0] : names.toArray(new String[names.size()]);
    }

    public static void registerFiles4WebClient(String[] names) {
        // The list names ("js", "chart" and so on) are used only inside this class.
        add("js", names);
    }

    public static String[] getFiles4WebClient() {
        return get("js");
    }

    public static void registerChartFiles4WebClient(String[] names) {
        add("chart", names);
    }

    public static String[] getChartFiles4WebClient() {
        return get("chart");
    }

    public static void registerChartFiles4IEWebClient(String[] names) {
        add("chartIE", names);
    }

    public static String[] getChartFiles4IEWebClient() {
        return get("chartIE");
    }

    public static void registerFiles4MobileWebClient(String[] names) {
        add("mobile", names);
    }

    public static String[] getFiles4MobileWebClient() {
        return get("mobile");
    }

    public static void registerCssFiles4WebClient(String[] names) {
        add("css", names);
    }

    public static String[] getCssFiles4WebClient() {
        return get("css");
    }

    public static void registerCssFiles4MobileWebClient(String[] names) {
        add("cssMobile", names);
    }

    public static String[] getCssFiles4MobileWebClient() {
        return get("cssMobile");
    }

    public static void registerFSJavaScriptFiles4WebClient(String[] names) {
        add("fsJs", names);
    }

    public static String[] getFSJavaScriptFiles4WebClient() {
        return get("fsJs");
    }

    public static void registerFSCssFiles4WebClient(String[] names) {
        add("fsCss", names);
    }

    public static String[] getFSCssFiles4WebClient() {
        return get("fsCss");
    }

    public static void registerLocaleFile(String[] names) {
        add("locale", names);
    }

    public static String[] getLocaleFiles() {
        return get("locale");
    }
}
