package com.fr.privilege.allocation;

import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * A template path a role is granted (or, when excluded, denied): a file such as
 * /sales/a.cpt, or a folder such as /sales/ that covers all beneath it.
 */
public class FileFrag implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private boolean exclude;

    /**
     * The path gets a leading "/" when it lacks one.
     */
    public FileFrag(String path, boolean exclude) {
        // A null path is taken as empty before the leading "/" is added.
        this.path = StringUtils.perfectStart(path == null ? StringUtils.EMPTY : path, "/");
        this.exclude = exclude;
    }

    public String getPath() {
        return path;
    }

    /**
     * True when the fragment denies its path instead of granting it.
     */
    public boolean isExclude() {
        return exclude;
    }

    /**
     * True when the path (starting with "/") is this fragment's path or lies in its folder.
     */
    public boolean covers(String other) {
        // Only a path ending in "/" covers others. /sales/ covers /sales/a.cpt, /sales does not,
        // and /sales/a.cpt covers only itself.
        return path.equals(other) || path.endsWith("/") && other.startsWith(path);
    }

    public boolean equals(Object o) {
        return o instanceof FileFrag && path.equals(((FileFrag) o).path) && exclude == ((FileFrag) o).exclude;
    }

    public int hashCode() {
        // Agrees with equals. A grant and an exclude of the same path hash apart.
        return path.hashCode() * 2 + (exclude ? 1 : 0);
    }

    public String toString() {
        return (exclude ? "!" : "") + path;
    }
}
