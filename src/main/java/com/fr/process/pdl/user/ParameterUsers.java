package com.fr.process.pdl.user;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The users of a task are the user ids held by a process variable (e.g. processStarter): one id,
 * ids separated by commas, a JSON array or an array value.
 * JSON: {"type": "parameterusers", "paraname": name}.
 */
public class ParameterUsers implements TaskUsers {

    private String paraname;

    public ParameterUsers() {
    }

    public ParameterUsers(String paraname) {
        this.paraname = paraname;
    }

    public String getParaname() {
        return paraname;
    }

    public void setParaname(String paraname) {
        this.paraname = paraname;
    }

    public long[] executeUserID(ProcessExecutor pe) throws Exception {
        List ids = new ArrayList();
        // A variable with no value gives an empty array, meaning the task has no users.
        collect(pe.getVariableValue(paraname), ids);
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Long) ids.get(i)).longValue();
        }
        return result;
    }

    private static void collect(Object value, List ids) throws Exception {
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            // Numbers are cut to long: 12.7 gives 12.
            ids.add(Long.valueOf(((Number) value).longValue()));
        } else if (value instanceof FArray) {
            // Arrays, collections and JSON arrays are walked recursively, so nested values give
            // one flat list of ids in order, repeats kept.
            collect(((FArray) value).toList(), ids);
        } else if (value instanceof Collection) {
            for (Iterator it = ((Collection) value).iterator(); it.hasNext(); ) {
                collect(it.next(), ids);
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                collect(array[i], ids);
            }
        } else {
            String text = value.toString().trim();
            // Text starting with [ is parsed as a JSON array: "[1,2]" gives 1 and 2.
            if (text.startsWith("[")) {
                JSONArray ja = new JSONArray(text);
                for (int i = 0; i < ja.length(); i++) {
                    collect(ja.get(i), ids);
                }
                return;
            }
            // Other text is split by commas with blank items skipped: "3, ,5" gives 3 and 5. An
            // item that is not a whole number throws NumberFormatException.
            String[] items = text.split(",");
            for (int i = 0; i < items.length; i++) {
                if (StringUtils.isNotBlank(items[i])) {
                    ids.add(Long.valueOf(Long.parseLong(items[i].trim())));
                }
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            paraname = reader.getAttrAsString("paraname", paraname);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("class", getClass().getName()).attr("paraname", paraname).end();
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        // The lower-cased simple name, "parameterusers", is what JSONUtils.parseTaskUsers matches
        // the type against.
        jo.put("type", getClass().getSimpleName().toLowerCase());
        jo.put("paraname", paraname);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // A missing paraname keeps the current one.
        paraname = jo.optString("paraname", paraname);
    }

    public boolean equals(Object obj) {
        // Equality and hash use only paraname, and two nulls are equal.
        return obj instanceof ParameterUsers && ComparatorUtils.equals(paraname, ((ParameterUsers) obj).paraname);
    }

    public int hashCode() {
        return paraname == null ? 0 : paraname.hashCode();
    }
}
