package com.fr.data.impl.sap;

/**
 * A function module found on a SAP system: its number in the list, name, group, application and
 * short text.
 */
public class SAPFunction {

    private String no;
    private String name;
    private String group;
    private String application;
    private String description;

    /**
     * The accessors are named getNO and setNO, so bean introspection sees this property as "NO",
     * not "no".
     */
    public String getNO() {
        return no;
    }

    public void setNO(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only the name is shown, so a list of these displays function names; null when no name was
     * set.
     */
    public String toString() {
        return name;
    }
}
