package com.fr.file;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The formula functions that a designer adds (name, implementing class, description), kept in
 * resources/functions.xml; the server keeps them as the designer sent them.
 */
public class FunctionManager extends XMLFileManager {
    private static final String XML_TAG = "Functions";
    private static final String FUNCTION_TAG = "Function";

    private static FunctionManager functionManager = null;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FunctionManager.envChanged();
            }
        });
    }

    // name, class name and description of each function, in file order
    private List<String[]> functions = new ArrayList<String[]>();

    private FunctionManager() {
    }

    /**
     * The functions of the current environment, read on first use.
     */
    public static synchronized FunctionManager getInstance() {
        if (functionManager == null) {
            // The instance is assigned before reading, but callers wait on the same lock until the
            // read is done.
            functionManager = new FunctionManager();
            functionManager.readXMLFile();
        }
        return functionManager;
    }

    private static synchronized void envChanged() {
        functionManager = null;
    }

    /**
     * Replaces the functions by those of the stream and saves them to the environment; a stream
     * that can't be read leaves them as they were.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        FunctionManager temp = new FunctionManager();
        XMLTools.readInputStreamXML(temp, in);
        // The instance is replaced before the write, so a write that throws leaves the new
        // functions in memory but not in the file.
        functionManager = temp;
        FRContext.getCurrentEnv().writeResource(functionManager);
    }

    public String fileName() {
        return "functions.xml";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The root's attributes come before its Function children, so this drops the functions
            // of an earlier read.
            functions.clear();
        } else if (FUNCTION_TAG.equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            // A function without a name is dropped; its class and description may be null.
            if (name != null) {
                functions.add(new String[]{name, reader.getAttrAsString("class", null),
                        reader.getAttrAsString("description", null)});
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (String[] f : functions) {
            // Each entry holds three values (name, class, description), as readXML builds it.
            writer.startTAG(FUNCTION_TAG).attr("name", f[0]).attr("class", f[1]).attr("description", f[2]).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        FunctionManager cloned = (FunctionManager) super.clone();
        // The clone gets its own list, but the arrays are shared, so changing an array's element
        // shows in both.
        cloned.functions = new ArrayList<String[]>(functions);
        return cloned;
    }
}
