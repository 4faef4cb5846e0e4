package com.fr.process.pdl.processdefine;

import com.fr.base.Parameter;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A system: the processes that share one data table (FR_T_ + its name). It keeps their names,
 * the parameters (the table's columns) and the counter that numbers the table's rows
 * (FR_SYSTEM_ID). Its row holds the name only; the rest is in process/system/NAME.xml.
 */
public class SystemOfProcesses extends DaoObject implements XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "SystemOfProcesses";
    /**
     * The name of the counter parameter, also the id column of the system's table.
     */
    public static final String AUTO_INCREASE_NAME = "FR_SYSTEM_ID";

    /**
     * Both are made on first use, under the class lock the synchronized getters take.
     */
    private static DaoAccess daoAccess = null;
    private static ObjectTableMapper tableMapper = null;

    private String systemName;
    private List processes = new ArrayList();
    private Set parameters = new LinkedHashSet();
    /**
     * The counter starts at 1, so the first row of a new system's table gets FR_SYSTEM_ID 1.
     */
    private Parameter autoIncreasePara = new Parameter(AUTO_INCREASE_NAME, Integer.valueOf(1));

    public SystemOfProcesses() {
    }

    public SystemOfProcesses(String systemName) {
        this.systemName = systemName;
    }

    public static synchronized DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new DaoAccess(SystemOfProcesses.class);
        }
        return daoAccess;
    }

    /**
     * Table FR_T_SystemOfProcesses (id, name).
     */
    public static synchronized ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            // The systemName field maps to the column name, which is unique: two systems cannot
            // share a name, just as they cannot share a table.
            tableMapper = new ObjectTableMapper(SystemOfProcesses.class, new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("systemName", Types.VARCHAR, "name", new ColumnSize(255), false)
            }, new String[][]{{"name"}});
        }
        return tableMapper;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    // ---------------------------------------------------------------- processes

    /**
     * Adds the process name once.
     */
    public void addProcess(String processName) {
        // A null name is ignored and a repeat is not added again. The list holds each process
        // once, in the order first added.
        if (processName != null && !processes.contains(processName)) {
            processes.add(processName);
        }
    }

    public void removeProcess(String processName) {
        processes.remove(processName);
    }

    public int getProcessesLength() {
        return processes.size();
    }

    public String getProcess(int index) {
        return (String) processes.get(index);
    }

    // ---------------------------------------------------------------- parameters

    public Set getParameters() {
        return parameters;
    }

    /**
     * Replaces the parameters, keeping the order the set gives.
     */
    public void setParameters(Set parameters) {
        // A copy is kept, so later changes to the caller's set do not reach this system; null
        // gives an empty set.
        this.parameters = parameters == null ? new LinkedHashSet() : new LinkedHashSet(parameters);
    }

    public int getParametersLength() {
        return parameters.size();
    }

    /**
     * The parameter at that place in order.
     */
    public Parameter getParameter(int index) {
        // Walks the set on every call, so reading all parameters by index takes quadratic time. An
        // index at or past the size throws NoSuchElementException.
        Iterator it = parameters.iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return (Parameter) it.next();
    }

    /**
     * Adds the parameter, replacing one of the same name.
     */
    public void addParameter(Parameter parameter) {
        if (parameter == null) {
            return;
        }
        // Matching is by name, not by the set's own equality, so a same-named parameter with other
        // values is still replaced. The new one goes to the end of the order.
        for (Iterator it = parameters.iterator(); it.hasNext(); ) {
            if (ComparatorUtils.equals(((Parameter) it.next()).getName(), parameter.getName())) {
                it.remove();
            }
        }
        parameters.add(parameter);
    }

    /**
     * The counter of the table's rows: its value is the next FR_SYSTEM_ID.
     */
    public Parameter getAutoIncreasePara() {
        return autoIncreasePara;
    }

    // ---------------------------------------------------------------- storage

    public void save() {
        // The id the DAO returns is kept so that update and remove can find the row.
        setId(getDaoAccess().save(this));
    }

    public void update() {
        // An id below 0 is taken as never saved, and nothing is written.
        if (getId() > -1) {
            getDaoAccess().update(this);
        }
    }

    public void remove() {
        if (getId() > -1) {
            getDaoAccess().removeByID(getId());
        }
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass reads only the name and keeps the current one if it is missing; child
        // tags come in later calls.
        if (reader.isAttr()) {
            systemName = reader.getAttrAsString("name", systemName);
            return;
        }
        String tag = reader.getTagName();
        if ("Processes".equals(tag)) {
            // Each section replaces what was there before. addProcess drops nulls and repeats.
            processes.clear();
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "P".equals(r.getTagName())) {
                    addProcess(r.getAttrAsString("name", null));
                }
            });
        } else if ("Parameters".equals(tag)) {
            // Parameters read here are added as they come, without the name check that
            // addParameter makes.
            parameters.clear();
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                    Parameter p = new Parameter();
                    r.readXMLObject(p);
                    parameters.add(p);
                }
            });
        } else if ("AutoIncrease".equals(tag)) {
            // A missing value sets the counter back to 1.
            autoIncreasePara.setValue(Integer.valueOf(reader.getAttrAsInt("value", 1)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This name attribute is what readXML reads on its attribute pass.
        writer.startTAG(XML_TAG).attr("name", systemName);
        writer.startTAG("Processes");
        for (int i = 0; i < processes.size(); i++) {
            writer.startTAG("P").attr("name", (String) processes.get(i)).end();
        }
        writer.end();
        writer.startTAG("Parameters");
        for (Iterator it = parameters.iterator(); it.hasNext(); ) {
            writer.startTAG("Parameter");
            ((Parameter) it.next()).writeXML(writer);
            writer.end();
        }
        writer.end();
        Object counter = autoIncreasePara.getValue();
        // A null counter is written as 1, the same as the start value.
        writer.startTAG("AutoIncrease").attr("value", counter == null ? "1" : counter.toString()).end();
        // Closes the root SystemOfProcesses tag opened first.
        writer.end();
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof SystemOfProcesses)) {
            return false;
        }
        SystemOfProcesses other = (SystemOfProcesses) obj;
        // The counter and the id are not compared, so systems that differ only in them count as
        // equal. Process order does matter.
        return ComparatorUtils.equals(systemName, other.systemName) && processes.equals(other.processes)
                && parameters.equals(other.parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        // The list, the set and the counter are copied so that the clone can change them on its
        // own. The Parameter objects in the set are shared.
        SystemOfProcesses cloned = (SystemOfProcesses) super.clone();
        cloned.processes = new ArrayList(processes);
        cloned.parameters = new LinkedHashSet(parameters);
        cloned.autoIncreasePara = (Parameter) autoIncreasePara.clone();
        return cloned;
    }
}
