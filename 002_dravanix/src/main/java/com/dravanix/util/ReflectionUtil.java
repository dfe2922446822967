package com.dravanix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Reflection helpers. Fields are searched in the class and all its super classes and made
 * accessible before use. Failures are thrown as {@link IllegalStateException}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReflectionUtil {

    /**
     * Marks of the classes that proxy libraries generate as sub classes of the real class: Spring
     * CGLIB ("$$SpringCGLIB$$", "$$EnhancerBySpringCGLIB$$") and Hibernate/ByteBuddy
     * ("$HibernateProxy$").
     */
    private static final String[] PROXY_CLASS_MARKS = {"$$", "$HibernateProxy$"};

    /**
     * The class behind a generated proxy class; any other class is returned unchanged.
     */
    public static <T> Class<? super T> getRealClass(final Class<T> type) {
        Class<? super T> current = type;
        while (current != null && current.getSuperclass() != null && isProxyClass(current)) {
            current = current.getSuperclass();
        }
        return current;
    }

    private static boolean isProxyClass(final Class<?> type) {
        return Arrays.stream(PROXY_CLASS_MARKS).anyMatch(mark -> type.getName().contains(mark));
    }

    public static <T> T newInstance(final Class<T> type) {
        try {
            // Entities keep their no-argument constructor protected or package private.
            final Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName(), e.getCause());
        }
    }

    /**
     * The field of that name in the class or its super classes, null if there is none.
     */
    public static Field findField(final Class<?> type, final String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * All fields of the class and its super classes, static and synthetic ones excluded.
     */
    public static List<Field> findAllFields(final Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * All static fields declared by the class or interface itself.
     */
    public static List<Field> findAllStaticFields(final Class<?> type) {
        return Arrays.stream(type.getDeclaredFields())
                .filter(field -> Modifier.isStatic(field.getModifiers()) && !field.isSynthetic())
                .toList();
    }

    public static Object getFieldValue(final Field field, final Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not read field " + field.getName(), e);
        }
    }

    public static void setFieldValue(final Object target, final Field field, final Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not write field " + field.getName(), e);
        }
    }

    /**
     * Sets the field of that name, which may be declared by a super class of the target.
     *
     * @throws IllegalArgumentException if the target has no such field
     */
    public static void setFieldValue(final Object target, final String fieldName, final Object value) {
        final Field field = findField(target.getClass(), fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Class " + target.getClass().getName() + " has no field " + fieldName);
        }
        setFieldValue(target, field, value);
    }

    /**
     * The value of the static field of that name, which may be declared by a super class.
     *
     * @throws IllegalArgumentException if there is no such field
     */
    public static Object getStaticFieldValue(final Class<?> type, final String fieldName) {
        final Field field = findField(type, fieldName);
        if (field == null || !Modifier.isStatic(field.getModifiers())) {
            throw new IllegalArgumentException("Class " + type.getName() + " has no static field " + fieldName);
        }
        return getFieldValue(field, null);
    }

    /**
     * The value of a static field given by its full name, for example
     * "com.dravanix.model.IRole.ROOT".
     *
     * @throws IllegalArgumentException if there is no such class or field
     */
    public static Object getStaticFieldValue(final String qualifiedFieldName) {
        final int separator = qualifiedFieldName.lastIndexOf('.');
        if (separator <= 0) {
            throw new IllegalArgumentException("Not a qualified field name: " + qualifiedFieldName);
        }
        final String className = qualifiedFieldName.substring(0, separator);
        try {
            final Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : ReflectionUtil.class.getClassLoader());
            return getStaticFieldValue(type, qualifiedFieldName.substring(separator + 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown class " + className, e);
        }
    }
}
