package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The base of a user's verify class: the row's property values are under PROPERTY_VALUE in the
 * calculator while the job runs; the job sets its type (0 passed, 1 refused) and message.
 */
public abstract class DefinedVerifyJob implements VerifyJob {

    public static final String PROPERTY_VALUE = "property_value";

    /**
     * A job that sets nothing passes with an empty message.
     */
    protected int type = 0;
    protected String message = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The property values of the row being checked.
     */
    protected ListMap getPropertyValues(Calculator calculator) {
        // Whatever is stored under the key must be a ListMap, or the cast throws
        // ClassCastException.
        return (ListMap) calculator.getAttribute(PROPERTY_VALUE);
    }

    /**
     * A user job keeps no settings of its own in the template.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: type and message are copied as values, and subclass object fields
        // stay shared.
        return super.clone();
    }
}
