package com.fr.privilege;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * A role granted to an authenticated user, known by its name.
 */
public class Authority implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Authorities are compared by name (arrays of them are compared element by element).
    public boolean equals(Object o) {
        return o instanceof Authority && ComparatorUtils.equals(name, ((Authority) o).name);
    }

    public int hashCode() {
        // Matches equals: Authorities with the same name hash alike, and a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // Gives null when the name is null.
        return name;
    }
}
