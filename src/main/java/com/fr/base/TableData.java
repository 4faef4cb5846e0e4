package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A data set definition: makes a DataModel for a calculator and names the parameters it needs.
 */
public interface TableData extends XMLable, Serializable {

    /**
     * A data set with no parameters whose model is empty. It must stay the first anonymous class
     * of TableData: DataCoreXmlUtils reads the class name "...TableData$1" back to it.
     */
    TableData EMPTY_TABLEDATA = new TableData() {
        private static final long serialVersionUID = 1L;

        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, String name) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, int execWithOutCalculate) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            // No parameters, so nothing is asked for before the empty model is made.
            return new ParameterProvider[0];
        }

        // Nothing to read or write: the class name alone brings this instance back.
        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() {
            // Shared and without state, so the copy is the same object.
            return this;
        }

        // Reading the shared instance back from a stream gives the shared instance again.
        private Object readResolve() {
            return EMPTY_TABLEDATA;
        }
    };

    /**
     * Makes the model with the parameters the calculator holds.
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * Makes the model for the data set known by this name (procedures pick their result by it).
     */
    DataModel createDataModel(Calculator calculator, String name);

    DataModel createDataModel(Calculator calculator, int execWithOutCalculate);

    /**
     * The parameters the data set asks for, evaluated with this calculator.
     */
    ParameterProvider[] getParameters(Calculator calculator);
}
