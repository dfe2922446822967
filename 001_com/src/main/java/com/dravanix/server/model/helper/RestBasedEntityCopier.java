package com.dravanix.server.model.helper;

import com.dravanix.dto.rest.ObjectREST;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.model.BaseEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * a utility class to allow copying {@link BaseEntity} classes into another,
 * detached instance by mapping them to a REST dto and subsequently back to an
 * entity.
 */
@Component
public class RestBasedEntityCopier {

    /**
     * Entity and REST class names are joined by plain string concatenation. For example, an entity
     * whose simple name is User is resolved to com.dravanix.dto.rest.UserREST.
     */
    private static final String REST_DTO_BASE_PACKAGE = "com.dravanix.dto.rest";
    private static final String REST_DTO_NAME_SUFFIX = "REST";
    /**
     * This field is set only through setDtoAssembler. An instance not wired by Spring throws
     * NullPointerException on its first copy.
     */
    private DTOAssembler dtoAssembler;

    /**
     * a copy of the provided {@link BaseEntity} object.<br/>
     * The {@link ObjectREST} type used for the mapping is looked up based on the
     * name of the objectToCopy class. If no such REST class exists this method
     * fails with an {@link IllegalArgumentException} - use the known REST type
     * variant {@link #detachedCopy(BaseEntity, Class)} in that case.
     * 
     * @param <T>          the type of the {@link BaseEntity} to copy
     * @param objectToCopy the {@link BaseEntity} object to copy
     * @return the detached copy of the given objectToCopy
     */
    public <T extends BaseEntity> T detachedCopy(T objectToCopy) {

        final ObjectREST objectToCopyRestDto = detachedDto(objectToCopy);

        // The target class is the runtime class of objectToCopy, so the unchecked cast to T holds.
        @SuppressWarnings("unchecked")
        final T detachedCopy = (T) dtoAssembler.map(objectToCopyRestDto, objectToCopy.getClass());

        return detachedCopy;
    }

    private <T extends BaseEntity, V extends ObjectREST> V detachedDto(T objectToCopy) {
        Class<V> restClass;
        try {
            // Only the simple name is used, so two entities with the same simple name in different
            // packages resolve to the same REST class.
            @SuppressWarnings("unchecked")
            final Class<V> restClazz = (Class<V>) Class.forName(REST_DTO_BASE_PACKAGE + "." + //
                    objectToCopy.getClass().getSimpleName() //
                    + REST_DTO_NAME_SUFFIX);
            restClass = restClazz;
        } catch (ClassNotFoundException e) {
            // A missing REST class is reported as IllegalArgumentException, with the
            // ClassNotFoundException kept as the cause.
            throw new IllegalArgumentException(
                    "Could not find REST class for class '%s'.".formatted(objectToCopy.getClass().getName()), e);
        }
        return detachedDto(objectToCopy, restClass);
    }

    private <T extends BaseEntity, V extends ObjectREST> V detachedDto(T objectToCopy, Class<V> classHint) {
        final V objectToCopyRestDto = dtoAssembler.map(objectToCopy, classHint);
        // Clearing the uuid on the intermediate DTO keeps the identity of objectToCopy out of the
        // entity it is mapped back into. Every public method here goes through this step.
        objectToCopyRestDto.setUuid(null);

        return objectToCopyRestDto;
    }

    /**
     * a copy of the provided {@link BaseEntity} object mapped using the
     * {@link Class} provided as classHint.<br/>
     * E.g. if the {@code User} entity class is provided and a {@link ObjectREST}
     * class then a copy of the provided user object will be returned.
     * 
     * @param <T>          the type of the {@link BaseEntity} to copy
     * @param <V>          the type of the {@link ObjectREST} to use for the mapping
     * @param objectToCopy the {@link BaseEntity} object to copy
     * @param classHint    the {@link Class} that is a derivation of
     *                     {@link ObjectREST}
     * @return the detached copy of the given objectToCopy
     */
    public <T extends BaseEntity, V extends ObjectREST> T detachedCopy(T objectToCopy, Class<V> classHint) {

        final V objectToCopyRestDto = detachedDto(objectToCopy, classHint);

        @SuppressWarnings("unchecked")
        final T detachedCopy = (T) dtoAssembler.map(objectToCopyRestDto, objectToCopy.getClass());

        return detachedCopy;
    }

    /**
     * copies the values of the provided {@link BaseEntity} object into another
     * object by mapping it to the {@link ObjectREST} type given as classHint and
     * merging the result into the receiving object.
     * 
     * @param <T>              the type of the {@link BaseEntity} to copy
     * @param <V>              the type of the {@link ObjectREST} to use for the
     *                         mapping
     * @param intoDetachedCopy the object to receive the copied object values
     * @param objectToCopy     the {@link BaseEntity} object to copy into the other
     *                         object
     * @param classHint        the {@link Class} that is a derivation of
     *                         {@link ObjectREST}
     */
    public <T extends BaseEntity, V extends ObjectREST> void detachedCopyInto(T intoDetachedCopy, T objectToCopy,
            Class<V> classHint) {
        final V objectToCopyRestDto = detachedDto(objectToCopy, classHint);
        // The values are written into the existing intoDetachedCopy instance instead of a new one.
        dtoAssembler.merge(objectToCopyRestDto, intoDetachedCopy);
    }

    @Autowired
    public void setDtoAssembler(DTOAssembler dtoAssembler) {
        this.dtoAssembler = dtoAssembler;
    }

}
