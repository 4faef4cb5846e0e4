package com.fr.process.pdl.task;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Stores a list of strings in one text column, as a JSON array, keeping their order.
 */
public class StringListMapper extends StringSetMapper {

    /**
     * A LinkedList keeps the stored order and repeats, which the parent's HashSet drops.
     */
    protected Collection createCollection() {
        return new LinkedList();
    }
}
