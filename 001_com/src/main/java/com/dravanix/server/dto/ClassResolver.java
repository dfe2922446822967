package com.dravanix.server.dto;

import java.lang.reflect.Modifier;

import org.hibernate.Hibernate;

public class ClassResolver {

    /**
     * The suffix which DTO classes have, e.g. User and UserDTO
     */
    private final static String DTO_SUFFIX = "DTO";
    private final static String DTO_PACKAGE_NAME = "com.dravanix.dto.";
    private final static String MODEL_PACKAGE_NAME = "com.dravanix.server.model.";


    /**
     * Only the simple name carries over, so subpackages are dropped: a proxied
     * com.dravanix.server.model.cms.Page resolves to com.dravanix.dto.PageDTO. A null object throws
     * ClassNotFoundException rather than NullPointerException.
     */
    Class<?> findDTOClassForClass(Object object) throws ClassNotFoundException {
        // Hibernate proxies do not have the same class as the "real" class.
        // We will always get something like 'com.dravanix.server.model.cms.Page$HibernateProxy$QGbmmfce'
        // To avoid that, we always unproxy the object
        if (object == null) {
            throw new ClassNotFoundException("Cannot determine class for a null object.");
        }
        
        Object realObject = Hibernate.unproxy(object);
        Class<?> objectClass = realObject.getClass();
        // A class without a DTO of its own takes the DTO of its nearest super class that has a
        // concrete one, e.g. a SubmitShare resolves to DeliveryShareDTO.
        for (Class<?> current = objectClass; current != null; current = current.getSuperclass()) {
            try {
                Class<?> dtoClass = Class.forName(DTO_PACKAGE_NAME + current.getSimpleName() + DTO_SUFFIX);
                if (!Modifier.isAbstract(dtoClass.getModifiers())) {
                    return dtoClass;
                }
            } catch (ClassNotFoundException e) {
                // no DTO for this class, try its super class
            }
        }
        throw new ClassNotFoundException("No DTO class for " + objectClass.getName());
    }


    Class<?> findClassForDTOClass(Object object) throws ClassNotFoundException {
        Class<?> objectDTOClass = object.getClass();
        String simpleName = objectDTOClass.getSimpleName();
        if (!simpleName.endsWith(DTO_SUFFIX)) {
            throw new IllegalArgumentException("Source class " + simpleName + " is no DTO class!");
        }

        // Strips the trailing "DTO" and looks in the flat model package: UserDTO resolves to
        // com.dravanix.server.model.User. Models in subpackages are not found. object must not be
        // null.
        return Class.forName(MODEL_PACKAGE_NAME + simpleName.substring(0, simpleName.length() - DTO_SUFFIX.length()));
    }
}
