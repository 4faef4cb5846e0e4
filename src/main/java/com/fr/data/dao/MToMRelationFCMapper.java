package com.fr.data.dao;

/**
 * A many-to-many relation: each row of the relation table links one owner to one object of each
 * related class (e.g. a user to a department and a post).
 */
public class MToMRelationFCMapper extends RelationFCMapper {

    /**
     * A relation to a single class, kept as a one-element class array.
     */
    public MToMRelationFCMapper(String fieldName, Class relatedClass) {
        this(fieldName, new Class[]{relatedClass});
    }

    public MToMRelationFCMapper(String fieldName, Class[] relatedClasses) {
        super(fieldName, relatedClasses);
    }
}
