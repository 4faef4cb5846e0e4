/*
 * Part of the stand-ins (SAP system, XMLA server, BI server): reads the plain data files they fill
 * themselves from.
 */
package local;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A data file: one item a line, its fields split by "|" (the first names the item); blank lines and
 * lines starting with "#" are left out.
 */
public class DataFile {

    private static final Set<String> READ = new HashSet<String>();

    private DataFile() {
    }

    /**
     * The items of the file that the system property names, the first time it is asked for that
     * property; none after, or when the property is not set.
     */
    public static synchronized List<String[]> firstRead(String property) throws IOException {
        String path = System.getProperty(property);
        if (path == null || !READ.add(property)) {
            return new ArrayList<String[]>();
        }
        return items(path);
    }

    public static List<String[]> items(String path) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        List<String[]> items = new ArrayList<String[]>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                items.add(line.split("\\|", -1));
            }
        }
        return items;
    }
}
