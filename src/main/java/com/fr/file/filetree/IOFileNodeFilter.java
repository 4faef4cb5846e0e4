package com.fr.file.filetree;

/**
 * Accepts the files whose names end with one of the given suffixes (".cpt" ...), ignoring case.
 */
public class IOFileNodeFilter implements FileNodeFilter {
    private String[] suffixes;

    public IOFileNodeFilter(String[] suffixes) {
        // A null array becomes empty, so accept then rejects every node.
        this.suffixes = suffixes == null ? new String[0] : suffixes;
    }

    /**
     * False for folders and for a null node.
     */
    public boolean accept(FileNode node) {
        if (node == null || node.isDirectory()) {
            return false;
        }
        String name = node.getName().toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            // Suffixes are used as given, so without the dot "cpt" also matches "xcpt"; null
            // suffixes are skipped.
            if (suffixes[i] != null && name.endsWith(suffixes[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
