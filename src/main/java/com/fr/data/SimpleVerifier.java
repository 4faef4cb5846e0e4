package com.fr.data;

/**
 * A check result as a user verify job gave it.
 */
public class SimpleVerifier implements Verifier {

    private int type;
    private String message;
    private String[] columnRows;

    public SimpleVerifier(int type, String message, String[] columnRows) {
        this.type = type;
        this.message = message;
        // The array is kept as given, not copied.
        this.columnRows = columnRows;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public String toString() {
        // There is no separator after the bracket: "Verifier[1]Too large".
        return "Verifier[" + type + "]" + message;
    }
}
