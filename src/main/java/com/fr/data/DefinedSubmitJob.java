package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The base of a user's submit class: the row's property values (name to value, a cell property
 * as a SubmitJobValue) are under PROPERTY_VALUE in the calculator while the job runs.
 */
public abstract class DefinedSubmitJob implements SubmitJob {

    /**
     * This is the same key DefinedVerifyJob uses.
     */
    public static final String PROPERTY_VALUE = "property_value";

    /**
     * The property values of the row being submitted.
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
        // The copy is shallow: object fields of a subclass stay shared with the original.
        return super.clone();
    }
}
