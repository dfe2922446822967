/*
 * Converts between model objects and DTOs through an injected Dozer Mapper, using a ClassResolver
 * to find the matching class by name. Single objects go through map, mapToDTO and mapFromDTO.
 * Collections are mapped element by element into a new collection of the source's own runtime
 * type. Internal java.util wrapper and immutable types are swapped for a plain mutable type looked
 * up in two name tables. merge writes a source into an existing target, and setDozerMapper must
 * have run before any mapping call.
 */
package com.dravanix.server.dto;

import com.dravanix.util.ReflectionUtil;
import com.github.dozermapper.core.Mapper;
import com.github.dozermapper.core.MappingException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link DTOAssembler} for the dozer component.
 *
 */
@Component
@Log4j2
public class DozerDTOAssembler implements DTOAssembler {

    /**
     * Set only through setDozerMapper; every mapping method dereferences it, so a call before
     * injection fails.
     */
    private Mapper dozerMapper;
    /**
     * Each assembler gets its own resolver from the instance initializer below, and
     * setClassResolver can replace it.
     */
    protected ClassResolver classResolver;
    {
        classResolver = new ClassResolver();
    }

    @Override
    public <T> T map(Object source, Class<T> destinationClass) {
        // A null source returns null without calling Dozer.
        if (source == null) {
            return null;
        }

        T result = null;

        try {
            result = dozerMapper.map(source, destinationClass);
        } catch (MappingException me) {
            log.error("Error mapping from source '{}' of type '{}' to target of type {}", source, ClassUtils.getName(source), ClassUtils.getName(destinationClass), me);
            result = null;
        }

        return result;
    }

    @Override
    public <T, E, F extends Collection<T>> F mapCollection(Collection<E> source, Class<T> destinationClass) {
        // Calls dozerMapper directly rather than map, so a MappingException propagates here
        // instead of turning into null. The source collection must not be null.
        return mapCollection(source, o -> dozerMapper.map(o, destinationClass));
    }

    private <T, E, F extends Collection<T>> F mapCollection(Collection<E> source, Function<Object, T> mapFunction) {
        // The target collection is built from the source's runtime class, e.g. a LinkedList source
        // yields a LinkedList of mapped elements; the cast to F is unchecked.
        return (F) source.stream()
            .map(mapFunction)
            .collect(Collectors.toCollection(() -> newMutableCollectionInstance(source.getClass())));
    }

    private Collection newMutableCollectionInstance(final Class<? extends Collection> collectionType) {
        // Internal wrapper types of java.util.Collections cannot be instantiated, so they are replaced by a compatible
        // mutable type (ArrayList, TreeSet, HashSet or ArrayDeque).
        if (isOfOuterType(collectionType, "java.util.Collections")) {
            // For example, Collections.unmodifiableList(new ArrayList<>()) has the class
            // java.util.Collections$UnmodifiableRandomAccessList, which resolves to ArrayList.
            return (Collection)ReflectionUtil.newInstance(getInternalJavaApiUnmodifiableCollectionCompatibleType(collectionType));
        }
        // Same for the immutable types created by Set.of() and List.of(), which are replaced by HashSet or ArrayList.
        if (isOfOuterType(collectionType, "java.util.ImmutableCollections")) {
            // For example, List.of(a, b) has the runtime class
            // java.util.ImmutableCollections$List12, which resolves to ArrayList.
            return (Collection)ReflectionUtil.newInstance(getInternalJavaApiImmutableCollectionCompatibleType(collectionType));
        }
        // Any other collection type is instantiated from its own class.
        return (Collection)ReflectionUtil.newInstance(collectionType);
    }


    private static Class<?> getInternalJavaApiUnmodifiableCollectionCompatibleType(final Class<?> type) {
        // The IllegalArgumentException is thrown when the name has no $ or when its nested name is
        // missing from UNMODIFIABLE_COLLECTION_TYPES.
        return getNestedTypeFromOuterType(type)
            .map(UNMODIFIABLE_COLLECTION_TYPES::get)
            .orElseThrow(() ->
                new IllegalArgumentException("Encountered incompatible internal Java API unmodifiable collection type '%s'!".formatted(type.getName())));
    }


    private static boolean isOfOuterType(final Class<?> type, final String outerType) {
        // A nested class has the binary name Outer$Inner, so a plain prefix test on
        // java.util.Collections$SingletonSet matches "java.util.Collections".
        return type.getName().startsWith(outerType);
    }


    private static Optional<String> getNestedTypeFromOuterType(final Class<?> type) {
        // This regex captures the whole type name after the first $ character
        final Matcher nestedTypeMatcher = NESTED_CLASS_NAME_PATTERN.matcher(type.getName());
        // The lookbehind starts the match right after the first $ and the .* runs to the end, so
        // "java.util.ImmutableCollections$SetN" gives "SetN", while a name without $ gives an
        // empty Optional.
        return (nestedTypeMatcher.find()) ? Optional.of(nestedTypeMatcher.group("nestedClassName")) : Optional.empty();
    }


    private static final Pattern NESTED_CLASS_NAME_PATTERN = Pattern.compile("(?<=\\$)(?<nestedClassName>.*)(?=$)");

    private static Class<?> getInternalJavaApiImmutableCollectionCompatibleType(final Class<?> type) {
        // Same lookup as for the unmodifiable types, but against IMMUTABLE_COLLECTION_TYPES.
        return getNestedTypeFromOuterType(type)
            .map(IMMUTABLE_COLLECTION_TYPES::get)
            .orElseThrow(() ->
                new IllegalArgumentException("Encountered incompatible internal Java API immutable collection type '%s'!".formatted(type.getName())));
    }


    // IMPORTANT: Each internal java.util.Collections type seen by Dozer as Destination must be added here, else an
    // IllegalArgumentException is thrown on runtime
    /* The keys are the names of the private nested classes of java.util.Collections. */
    private static final Map<String, Class<?>> UNMODIFIABLE_COLLECTION_TYPES = Map.ofEntries(
        // List based
        Map.entry("UnmodifiableRandomAccessList", ArrayList.class),
        Map.entry("UnmodifiableList", ArrayList.class),
        Map.entry("SynchronizedList", ArrayList.class),
        Map.entry("SynchronizedRandomAccessList", ArrayList.class),
        Map.entry("CheckedList", ArrayList.class),
        Map.entry("CheckedRandomAccessList", ArrayList.class),
        Map.entry("SingletonList", ArrayList.class),
        Map.entry("CopiesList", ArrayList.class),

        // Set based
        Map.entry("UnmodifiableNavigableSet", TreeSet.class),
        Map.entry("UnmodifiableSortedSet", TreeSet.class),
        Map.entry("SynchronizedSortedSet", TreeSet.class),
        Map.entry("SynchronizedNavigableSet", TreeSet.class),
        Map.entry("CheckedSortedSet", TreeSet.class),
        Map.entry("CheckedNavigableSet", TreeSet.class),
        Map.entry("UnmodifiableSet", HashSet.class),
        Map.entry("SynchronizedSet", HashSet.class),
        Map.entry("CheckedSet", HashSet.class),
        Map.entry("SingletonSet", HashSet.class),

        // Queue based
        Map.entry("CheckedQueue", ArrayDeque.class),
        Map.entry("AsLIFOQueue", ArrayDeque.class)
    );

    /* The immutable collection type names carry the number of elements in the collection, or 'N' for any number of elements */
    private static final Map<String, Class<?>> IMMUTABLE_COLLECTION_TYPES = Map.of(
        // List based
        "List12", ArrayList.class,
        "ListN", ArrayList.class,

        // Set based
        "Set12", HashSet.class,
        "SetN", HashSet.class
    );

    @Override
    public <E, F extends Collection<E>> F mapCollectionToDTO(Collection<E> sourceCollection) {
        // Each element is resolved to its own DTO class through mapToDTO, so mixed model types
        // give mixed DTO types. An element with no DTO class throws IllegalArgumentException.
        return (F) mapCollection(sourceCollection, this::mapToDTO);
    }

    @Override
    public <T, E, F extends Collection<E>> F mapCollectionToSourceCollectionType(Collection<E> sourceCollection, Class<T> destinationClass) {
        // Delegates to mapCollection. The cast changes only the declared element type of the
        // result, whose elements are instances of destinationClass.
        return (F) mapCollection(sourceCollection, destinationClass);
    }

    @Override
    public Object mapFromDTO(Object source) {
        if (source == null) {
            return null;
        }

        Class<?> c;
        try {
            // The resolver strips the DTO suffix and looks only in the flat model package. A name
            // without that suffix throws an IllegalArgumentException, which is not caught here.
            c = classResolver.findClassForDTOClass(source);

        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find DTO class for source class " + source.getClass(), e);
        }

        // Unlike map, a MappingException here reaches the caller.
        return dozerMapper.map(source, c);
    }


    @Override
    public Object mapToDTO(Object source) {
        if (source == null) {
            return null;
        }

        try {
            // The resolver unproxies Hibernate proxies and falls back to super classes, so a
            // proxied entity maps to the same DTO as the real one.
            return dozerMapper.map(source, classResolver.findDTOClassForClass(source));

        } catch (ClassNotFoundException e) {
            // This is reached when no class in the source's hierarchy has a concrete DTO.
            throw new IllegalArgumentException("Unable to find DTO class for source class " + source.getClass(), e);
        }
    }

    @Override
    public void merge(Object source, Object target) {
        if (source == null) {
            // A null source only logs a warning and leaves the target untouched.
            log.warn("Skip dozer merging, since source is not defined.");
            return;
        }

        try {
            // Dozer writes the source's mapped fields into the given target instance instead of
            // creating a new object.
            dozerMapper.map(source, target);
        } catch (MappingException me) {
            // The failure is logged and swallowed, so the caller gets no exception.
            log.error("Error merging from source '{}' of type '{}' to target of type {}", source, ClassUtils.getName(source), ClassUtils.getName(target), me);
        }
    }


    /**
     * Lets a subclass or same-package code swap the resolver used by mapToDTO and mapFromDTO.
     */
    protected void setClassResolver(ClassResolver classResolver) {
        this.classResolver = classResolver;
    }

    @Autowired
    public void setDozerMapper(Mapper dozerMapper) {
        this.dozerMapper = dozerMapper;
    }
}
