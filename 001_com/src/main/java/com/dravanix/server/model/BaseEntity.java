package com.dravanix.server.model;

import com.dravanix.model.IEntity;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Transient;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.Hibernate;
import org.hibernate.annotations.NaturalId;
import org.hibernate.envers.Audited;

/**
 * This class manages all basic entity properties.
 * 
 */
@MappedSuperclass
public abstract class BaseEntity implements IEntity, Serializable {

    /**
     * doEquals takes this interface as a raw type, so the tester's parameter types are not checked
     * when it is called.
     */
    @FunctionalInterface
    public static interface EqualTester<T> {

        boolean isEqual(T first, T second);
    }

    @Transient
    private static final long serialVersionUID = -4024826039383435973L;

    @Getter
    @Setter
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique 36-character natural id, audited even where the subclass is not.
     */
    @Getter
    @Column(unique = true, length = 36)
    @NaturalId
    @Audited
    private String uuid;

    /**
     * Compares the caller with another object, by id if one of them has an id, else with the given tester.
     * 
     * @param caller the calling reference.
     * @param obj another entity, that should be compared.
     * @param tester the equal tester to identify if this entity is equals obj.
     * @return result of comparison.
     */
    public boolean doEquals(IEntity caller, Object obj, EqualTester tester) {
        if (caller == obj) {

            return true;
        } else if (obj == null) {

            return false;
        } else if (!IEntity.class.isAssignableFrom(obj.getClass())) {

            // Objects that are not entities are never equal to an entity.
            return false;
        } else if (!caller.getClass().isAssignableFrom(Hibernate.getClassLazy(obj))
                && !Hibernate.getClassLazy(obj).isAssignableFrom(caller.getClass())) {

            // Entities of unrelated types are never equal.
            return false;
        }

        IEntity entity = (IEntity) obj;
        boolean callerHasId = caller.getId() != null;
        boolean entityHasId = entity.getId() != null;

        // When either side has an id, only ids decide. For example, an entity with id 5 never
        // equals one without an id, because 5.equals(null) is false.
        if (callerHasId) {

            return caller.getId().equals(entity.getId());
        } else if (entityHasId) {

            return entity.getId().equals(caller.getId());
        } else if (tester == null) {

            // Without a tester, any two entities that both lack an id count as equal.
            return true;
        }

        return caller.getClass().isInstance(entity) && tester.isEqual(caller, entity);
    }

    /**
     * Builds a hash code from the given properties.
     * 
     * @param callerProperties the properties of the calling reference.
     * @return result of hash code.
     */
    protected int doHashCode(Object... callerProperties) {
        // HashCodeBuilder requires both seeds to be odd. Changing them changes every hash code
        // built here.
        HashCodeBuilder builder = new HashCodeBuilder(61, 15);
        for (Object o : callerProperties) {
            // Null properties are allowed. The order of the arguments changes the result.
            builder.append(o);
        }
        return builder.toHashCode();
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void release() {
        // Do nothing as default.
    }
}
