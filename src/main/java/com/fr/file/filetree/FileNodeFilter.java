package com.fr.file.filetree;

/**
 * Chooses file nodes, e.g. templates of some types.
 */
public interface FileNodeFilter {

    /**
     * Returns true to keep the node.
     */
    boolean accept(FileNode node);
}
