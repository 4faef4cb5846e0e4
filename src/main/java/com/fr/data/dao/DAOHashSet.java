package com.fr.data.dao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The relations of one owner object through a relation mapper, as a set of RelationObjects whose
 * add and remove write to the relation table; for a one-to-many mapper, the related beans
 * themselves, whose add saves them with the owner's id and whose remove deletes them.
 */
public class DAOHashSet extends HashSet {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: a deserialized set keeps its elements but has no session or mapper for add,
     * remove or reload.
     */
    private transient DAOSession session;
    private transient RelationFCMapper mapper;
    private Class ownerClass;
    private long ownerId;
    private boolean eager;

    public DAOHashSet(DAOSession session, RelationFCMapper mapper, Class ownerClass, Long ownerId) {
        this(session, mapper, ownerClass, ownerId, false);
    }

    /**
     * With eager the relations carry the related objects themselves, otherwise their ids.
     */
    public DAOHashSet(DAOSession session, RelationFCMapper mapper, Class ownerClass, Long ownerId, boolean eager) {
        this.session = session;
        this.mapper = mapper;
        this.ownerClass = ownerClass;
        this.ownerId = ownerId.longValue();
        this.eager = eager;
        // The contents always come from the database, never from the caller.
        reload();
    }

    /**
     * Links the owner to the object: a RelationObject, or for a single related class a bean or
     * its id. False when the link already exists.
     */
    public boolean add(Object related) {
        // One-to-many relations have no relation table: the related bean's foreign field points at
        // the owner.
        if (mapper instanceof OToMRelationFCMapper) {
            // the bean itself holds the owner's id
            if (contains(related)) {
                return false;
            }
            // The foreign field is set before the save, so the stored row points at this owner.
            DAOUtils.setProperty(related, ((OToMRelationFCMapper) mapper).getForeignFieldName(), Long.valueOf(ownerId));
            session.saveOrUpdate(related);
            return super.add(related);
        }
        RelationObject added = session.addRelation(ownerClass, mapper, ownerId, related);
        // A null result means the link already exists, and nothing is added. When eager, the
        // loaded beans are stored in place of the RelationObject.
        return added != null && super.add(eager ? added.loadBeans(session) : added);
    }

    /**
     * Unlinks the owner from the object; false when they were not linked.
     */
    public boolean remove(Object related) {
        if (mapper instanceof OToMRelationFCMapper) {
            Object owner = DAOUtils.getProperty(related, ((OToMRelationFCMapper) mapper).getForeignFieldName());
            // A bean held by another owner, or one with no owner id, is left alone and gives
            // false.
            if (!(owner instanceof Number) || ((Number) owner).longValue() != ownerId || !session.deleteBean(related)) {
                return false;
            }
            // The set is reloaded instead of calling super.remove, because the stored element may
            // not equal the object passed in (an id or a bean instead of a RelationObject).
            reload();
            return true;
        }
        if (!session.removeRelation(ownerClass, mapper, ownerId, related)) {
            return false;
        }
        reload();
        return true;
    }

    private void reload() {
        // super.clear and super.add skip the overridden add, which would write each element back
        // to the database.
        super.clear();
        List relations = session.listRelations(ownerClass, mapper, ownerId);
        for (int i = 0; i < relations.size(); i++) {
            Object relation = relations.get(i);
            // Elements other than RelationObjects, such as one-to-many beans, are stored as they
            // are even when eager.
            super.add(eager && relation instanceof RelationObject ? ((RelationObject) relation).loadBeans(session) : relation);
        }
    }

    /**
     * A plain copy of the relations.
     */
    public Set toSet() {
        // Changes made to the copy are never written to the database.
        return new HashSet(this);
    }
}
