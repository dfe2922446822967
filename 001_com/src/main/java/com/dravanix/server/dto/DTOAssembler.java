package com.dravanix.server.dto;

import java.util.Collection;

/**
 * Converts between model objects and their DTO classes, which are paired by name (User and
 * UserDTO).
 */
public interface DTOAssembler {

    <T> T map(Object source, Class<T> destinationClass);

    <T, E, F extends Collection<T>> F mapCollection(Collection<E> sourceCollection, Class<T> destinationClass);

    <T, E, F extends Collection<E>> F mapCollectionToSourceCollectionType(Collection<E> sourceCollection, Class<T> destinationClass);

    <E, F extends Collection<E>> F mapCollectionToDTO(Collection<E> sourceCollection);


    /**
     * Reverse of mapToDTO: the source must be a DTO, and a new model object of the paired class is
     * returned.
     */
    Object mapFromDTO(Object src);

    /**
     * Creates a DTO copy of the given source object.
     *
     * @return A new object, which is based on the respective class of DTOs. The source class has to be a model class, e.g.
     * passing in a User object will create a DTO copy of type UserDTO. If a source object is a Hibernate proxy object, it will
     * be unproxied beforehand.
     */
    Object mapToDTO(Object source);

    /**
     * Writes source values into an existing target instead of creating a new object.
     */
    void merge(Object source, Object target);

}
