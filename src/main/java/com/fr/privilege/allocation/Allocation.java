package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What one role is granted: the templates it may view, write (fill in), design and submit
 * Excel to, and the data connections it may use. Written as
 * &lt;Allocation&gt;&lt;View path="/sales/"/&gt;...&lt;DS name="conn"/&gt;&lt;/Allocation&gt;.
 */
public class Allocation implements XMLable {
    static final String XML_TAG = "Allocation";
    private static final String VIEW = "View";
    private static final String WRITE = "Write";
    private static final String DESIGN = "Design";
    private static final String EXCEL_SUBMIT = "ExcelSubmit";
    private static final String DS = "DS";

    /**
     * Lists keep order and duplicates. Allow reads them by index up to the counts.
     */
    private List<FileFrag> views = new ArrayList<FileFrag>();
    private List<FileFrag> writes = new ArrayList<FileFrag>();
    private List<FileFrag> designs = new ArrayList<FileFrag>();
    private List<FileFrag> excelSubmits = new ArrayList<FileFrag>();
    /**
     * Connection names are unique and are written in no fixed order.
     */
    private HashSet<String> dsPrivilege = new HashSet<String>();

    public void addView(FileFrag frag) {
        views.add(frag);
    }

    public int getViewCount() {
        return views.size();
    }

    public FileFrag getView(int index) {
        return views.get(index);
    }

    public void addWrite(FileFrag frag) {
        writes.add(frag);
    }

    public int getWriteCount() {
        return writes.size();
    }

    public FileFrag getWrite(int index) {
        return writes.get(index);
    }

    public void addDesign(FileFrag frag) {
        designs.add(frag);
    }

    public int getDesignCount() {
        return designs.size();
    }

    public FileFrag getDesign(int index) {
        return designs.get(index);
    }

    public int getExcelSubmitCount() {
        return excelSubmits.size();
    }

    public FileFrag getExcelSubmit(int index) {
        return excelSubmits.get(index);
    }

    public void addDSPrivilege(String connectionName) {
        dsPrivilege.add(connectionName);
    }

    /**
     * The names of the data connections the role may use.
     */
    public HashSet<String> getDSPrivilege() {
        // The live set is returned, so changes by the caller change this allocation.
        return dsPrivilege;
    }

    public void setDSPrivilege(Set<String> connectionNames) {
        // The set is copied, so later changes to the argument do not reach here. Null gives an
        // empty set.
        dsPrivilege = connectionNames == null ? new HashSet<String>() : new HashSet<String>(connectionNames);
    }

    public void readXML(XMLableReader reader) {
        // Only the child elements carry grants. The Allocation tag's own attributes are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (DS.equals(tag)) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                dsPrivilege.add(name);
            }
            return;
        }
        String path = reader.getAttrAsString("path", null);
        // An element without a path is dropped. So is one with an unknown tag, after its FileFrag
        // is built.
        if (path == null) {
            return;
        }
        // A missing exclude means a grant.
        FileFrag frag = new FileFrag(path, reader.getAttrAsBoolean("exclude", false));
        if (VIEW.equals(tag)) {
            views.add(frag);
        } else if (WRITE.equals(tag)) {
            writes.add(frag);
        } else if (DESIGN.equals(tag)) {
            designs.add(frag);
        } else if (EXCEL_SUBMIT.equals(tag)) {
            excelSubmits.add(frag);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeFrags(writer, VIEW, views);
        writeFrags(writer, WRITE, writes);
        writeFrags(writer, DESIGN, designs);
        writeFrags(writer, EXCEL_SUBMIT, excelSubmits);
        for (String name : dsPrivilege) {
            writer.startTAG(DS).attr("name", name).end();
        }
        writer.end();
    }

    private static void writeFrags(XMLPrintWriter writer, String tag, List<FileFrag> frags) {
        for (FileFrag frag : frags) {
            writer.startTAG(tag).attr("path", frag.getPath());
            // exclude is written only when true. The reader's default of false restores the rest.
            if (frag.isExclude()) {
                writer.attr("exclude", true);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Allocation clone = (Allocation) super.clone();
        // The lists and the set are copied, so the clone can be changed without touching the
        // original. The FileFrag entries themselves are shared.
        clone.views = new ArrayList<FileFrag>(views);
        clone.writes = new ArrayList<FileFrag>(writes);
        clone.designs = new ArrayList<FileFrag>(designs);
        clone.excelSubmits = new ArrayList<FileFrag>(excelSubmits);
        clone.dsPrivilege = new HashSet<String>(dsPrivilege);
        return clone;
    }
}
