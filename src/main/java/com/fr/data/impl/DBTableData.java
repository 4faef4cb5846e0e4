package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set given by a SQL query on a connection. ${...} in the query: a parameter name becomes a
 * bound JDBC parameter; any other formula is evaluated and its text goes into the SQL.
 */
public class DBTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;

    private Connection database;
    private String query;
    // Whether one result may be shared by all uses in a workbook.
    private boolean share = false;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setParameters(ParameterProvider[] parameters) {
        setDefaultParameters(parameters);
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * A model that runs the query when first read, with the parameter values the calculator gives.
     */
    public DataModel createDataModel(Calculator calculator) {
        // Without a calculator nothing can be evaluated, so the parameters as defined are used
        // instead of processParameters.
        ParameterProvider[] values = calculator == null ? getParameters(null) : processParameters(calculator);
        // The SQL is built here, so each model holds the values of this one calculation.
        return new DBDataModel(database, SQLTemplate.build(query, values, calculator));
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child nodes carry this class's tags; the element itself is left to super.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attributes".equals(tag)) {
            share = reader.getAttrAsBoolean("share", false);
        } else if (("Connection".equals(tag) || "Database".equals(tag)) && reader.getAttrAsString("class", null) != null) {
            database = DataCoreXmlUtils.readXMLConnection(reader);
        } else if ("Query".equals(tag)) {
            String text = reader.getElementValue();
            // A Query element with no text leaves the previous query in place.
            if (text != null) {
                query = text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // share is written only when true; readXML defaults it to false, so a round trip keeps it.
        if (share) {
            writer.startTAG("Attributes").attr("share", true).end();
        }
        DataCoreXmlUtils.writeXMLConnection(writer, database);
        writer.startTAG("Query").textNode(query).end();
    }

    public Object clone() throws CloneNotSupportedException {
        DBTableData cloned = (DBTableData) super.clone();
        if (database != null) {
            // The connection is cloned so a change to the copy's connection does not reach this
            // one.
            cloned.database = (Connection) database.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof DBTableData && super.equals(obj)
                && ComparatorUtils.equals(database, ((DBTableData) obj).database)
                && ComparatorUtils.equals(query, ((DBTableData) obj).query)
                && share == ((DBTableData) obj).share;
    }

    public int hashCode() {
        // Equal objects have equal queries, so this hash agrees with equals.
        return query == null ? 0 : query.hashCode();
    }

    public String toString() {
        return "DBTableData[" + query + "]";
    }
}
