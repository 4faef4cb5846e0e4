package com.fr.base;

/**
 * A stored procedure parameter: a named value with its SQL type (java.sql.Types) and its direction
 * ("schema": 2147483645 output only, 2147483646 input only, other values both).
 */
public class StoreProcedureParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    private int type;
    private int schema;

    public StoreProcedureParameter() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    /**
     * Besides what Parameter compares, type and schema must match, and only another
     * StoreProcedureParameter can be equal.
     */
    public boolean equals(Object o) {
        return o instanceof StoreProcedureParameter && super.equals(o)
                && type == ((StoreProcedureParameter) o).type && schema == ((StoreProcedureParameter) o).schema;
    }

    /**
     * Type and schema stay out of the hash. Objects equal here are also equal as Parameter, so
     * they share the inherited hash.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The form StoreProcedure saves and splits back: [name:x][type:n][schema:n][value:v].
     */
    public String toString() {
        return "[name:" + getName() + "][type:" + type + "][schema:" + schema + "][value:" + valueToString() + "]";
    }
}
