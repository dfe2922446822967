/*
 * Walks arguments and object graphs reflectively and HTML-encodes quotes, apostrophes and angle
 * brackets in any String that looks like markup. protectObject dispatches by type. Strings are
 * checked against SUSPICIOUS_PATTERN. Lists, sets and maps are rewritten in place. Other objects
 * have their non-primitive fields recursed and written back. A visited set shared across one walk
 * stops cycles and repeat work. Arrays and collections are modified in place, so they must be
 * mutable.
 */
package com.dravanix.server.util.xss;

import com.dravanix.annotation.ExcludeFromXSSProtection;
import com.dravanix.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class XssProtector {

    private static final String
        LESSER_THAN_HTML_ENCODING = "&lt;",
        GREATER_THAN_HTML_ENCODING = "&gt;",
        AMPERSAND_HTML_ENCODING = "&amp;",
        APOSTROPHE_HTML_ENCODING = "&#x27;",
        QUOTATION_MARK_HTML_ENCODING = "&quot;";
    /**
     * Matches a tag-like run such as <b>, </div> or <br/>, or a < followed by a letter, slash, !
     * or ?, ignoring case. So "a < b" passes, while "<script" and even "3 < 5 > 2" match through
     * the first alternative.
     */
    private static final Pattern SUSPICIOUS_PATTERN = Pattern.compile("</?[^>/]*+/?>|<[a-z/!?]",
        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    /**
     * Called after a regex match.
     *
     * @param value the suspicious string to encode
     * @return the encoded string
     */
    private String encodeAngleBrackets(final String value) {
        // Null or empty input is returned as is.
        if (isNotValid(value)) {
            return value;
        }
        return value
            .replace("<", LESSER_THAN_HTML_ENCODING)
            .replace(">", GREATER_THAN_HTML_ENCODING);
    }

    /**
     * Apostrophe HTML encoding
     *
     * @param value string to encode
     * @return encoded string
     */
    private String encodeApostrophe(final String value) {
        if (isNotValid(value)) {
            return value;
        }
        return value.replace("'", APOSTROPHE_HTML_ENCODING);
    }

    /**
     * None of the replacements inserts a quote, apostrophe or angle bracket, so their order
     * doesn't matter. For example, <a href="x"> becomes &lt;a href=&quot;x&quot;&gt;.
     */
    public String encodeForHTML(final String value) {
        // The & character is left unencoded.
        return this.encodeAngleBrackets(this.encodeApostrophe(this.encodeQuotationMark(
            value)));
    }

    /**
     * Quotation Mark HTML encoding
     *
     * @param value string to encode
     * @return encoded string
     */
    private String encodeQuotationMark(final String value) {
        if (isNotValid(value)) {
            return value;
        }
        return value.replace("\"", QUOTATION_MARK_HTML_ENCODING);
    }

    private boolean isSuspicious(final String value) {
        // find() looks for the pattern anywhere in the value, so one tag inside long text is
        // enough.
        final Matcher m = SUSPICIOUS_PATTERN.matcher(value);
        return m.find();
    }

    private boolean isNotValid(final String value) {
        return StringUtils.isEmpty(value);
    }

    /**
     * Protects all the fields which are not primitive and do not have the {@link ExcludeFromXSSProtection} annotation.
     * When the field is final, the protection is not to be applied.
     */
    private void protectFieldsIfNecessary(
        final Object argument, final Set<Object> visitedObjects, final List<Field> allFields) {
        // Final fields are still recursed, so mutable objects behind them get changed in place. A
        // final String field, however, keeps its raw value because the encoded copy is never
        // written back.
        for (final Field field : allFields) {
            if (!field.getType().isPrimitive() && field.getAnnotation(ExcludeFromXSSProtection.class) == null) {
                final Object fieldValue = ReflectionUtil.getFieldValue(field, argument);
                final Object protectedFieldValue = this.protectObject(fieldValue, visitedObjects);
                if (!Modifier.isFinal(field.getModifiers())) {
                    ReflectionUtil.setFieldValue(argument, field, protectedFieldValue);
                }
            }
        }
    }

    /**
     * Elements are replaced with set(i), so the list must support set. An unmodifiable list throws
     * UnsupportedOperationException.
     */
    public <E> List<E> protectList(final List<E> arg, final Set<Object> visitedObjects) {
        if (arg == null || arg.isEmpty()) {
            return arg;
        }

        // This is an alias, not a copy, so the caller's list is the one that changes.
        final List<E> protectedList = arg;

        for (int i = 0; i < protectedList.size(); i++) {
            final Object protectedObject = this.protectObject(protectedList.get(i), visitedObjects);
            protectedList.set(i, (E) protectedObject);
        }

        return protectedList;
    }

    private <E, F> Map<E, F> protectMap(final Map<E, F> objects, final Set<Object> visitedObjects) {
        if (objects == null || objects.isEmpty()) {
            return objects;
        }
        final Map<E, F> protectedMap = objects;

        for (final Map.Entry<E, F> entry : protectedMap.entrySet()) {
            final F protectedValue = (F) this.protectObject(entry.getValue(), visitedObjects);
            // Putting a value for an existing key during entrySet iteration only replaces the
            // value, with no structural change. Keys are left unprotected.
            protectedMap.put(entry.getKey(), protectedValue);
        }

        return protectedMap;
    }

    /**
     * Each element gets a fresh visited set, so an object shared by two arguments is walked once
     * per argument. The same array is returned.
     */
    public Object[] protectObject(final Object[] arguments) {
        if (arguments == null) {
            return null;
        }

        final Object[] res = arguments;
        for (int i = 0; i < res.length; i++) {
            final Object object = res[i];
            res[i] = this.protectObject(object, new HashSet<Object>());
        }

        return res;
    }

    /**
     * Scans an object for strings to protect from XSS attacks.
     */
    public Object protectObject(final Object argument, final Set<Object> visitedObjects) {
        // Strings bypass the visited check, so equal strings in different places are each encoded.
        if (argument == null || argument.getClass().isPrimitive()
            || (!(argument instanceof String) && visitedObjects.contains(argument))) {
            return argument;
        }

        // The object is recorded before recursing, so a cycle leading back to it returns it
        // unchanged.
        visitedObjects.add(argument);
        if (argument instanceof final String arg) {
            return protectString(arg, false);
        } else if (argument instanceof final List arg) {
            return this.protectList(arg, visitedObjects);
        } else if (argument instanceof final Set arg) {
            return this.protectSet(arg, visitedObjects);
        } else if (argument instanceof final Map<?, ?> arg) {
            return this.protectMap(arg, visitedObjects);
        }
        // Any other object has its fields scanned, and the same instance is returned.
        this.protectFieldsIfNecessary(argument, visitedObjects, ReflectionUtil.findAllFields(argument.getClass()));
        return argument;
    }

    private <E> Set<E> protectSet(final Set<E> arg, final Set<Object> visitedObjects) {
        if (arg == null || arg.isEmpty()) {
            return arg;
        }

        final Set<E> protectedSet = arg;

        //the set is not modified while iterating over it, so the original and
        //protected elements are collected first and swapped afterwards
        final List<E> objects = new LinkedList<>();
        final List<E> protectedObjects = new LinkedList<>();
        for (final E object : protectedSet) {
            objects.add(object);

            final Object protectedObject = this.protectObject(object, visitedObjects);
            protectedObjects.add((E) protectedObject);
        }

        // The swap matters because an encoded string differs from its original. For example,
        // {"<b>"} ends up as {"&lt;b&gt;"}.
        protectedSet.removeAll(objects);
        protectedSet.addAll(protectedObjects);

        return protectedSet;
    }

    /**
     * With suspicious set to true, the text is encoded unconditionally. Otherwise the pattern
     * decides. So "Tom's" stays unchanged, while "<b>Tom's</b>" becomes
     * &lt;b&gt;Tom&#x27;s&lt;/b&gt;.
     */
    public String protectString(final String argument, final boolean suspicious) {
        if (this.isNotValid(argument)) {
            return argument;
        }
        String protectedArg = argument;
        if (suspicious || this.isSuspicious(protectedArg)) {
            protectedArg = this.encodeForHTML(protectedArg);
        }
        return protectedArg;
    }
}
