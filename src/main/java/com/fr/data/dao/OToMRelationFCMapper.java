package com.fr.data.dao;

/**
 * A one-to-many relation without a relation table: the related beans hold the owner's id in
 * one of their fields (foreignFieldName). Deleting the owner deletes them.
 */
public class OToMRelationFCMapper extends RelationFCMapper {

    private final String foreignFieldName;

    /**
     * foreignFieldName names a field of relatedClass, not a field of the owner.
     */
    public OToMRelationFCMapper(String fieldName, Class relatedClass, String foreignFieldName) {
        super(fieldName, new Class[]{relatedClass});
        this.foreignFieldName = foreignFieldName;
    }

    /**
     * There is always exactly one class, because the constructor wraps relatedClass in a
     * one-element array.
     */
    public Class getRelatedClass() {
        return getRelatedClasses()[0];
    }

    /**
     * The field of the related beans that holds the owner's id.
     */
    public String getForeignFieldName() {
        return foreignFieldName;
    }
}
