package com.dravanix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.io.serialization.ClassNameMatcher;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;

/**
 * Java serialization of values, plain or as Base64 text (the form in which config values are
 * stored).
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SerializeUtil {

    public static byte[] toByteArray(final Serializable value) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(bytes)) {
            stream.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not serialize " + value, e);
        }
        return bytes.toByteArray();
    }

    public static InputStream toInputStream(final Serializable value) {
        return new ByteArrayInputStream(toByteArray(value));
    }

    public static String toBase64(final Serializable value) {
        return Base64.getEncoder().encodeToString(toByteArray(value));
    }

    /**
     * Reads a value written by {@link #toBase64(Serializable)}.
     *
     * @throws IllegalArgumentException if the text is no Base64 or holds no serialized value
     */
    public static Serializable readObject(final String base64) {
        try {
            return fromInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not deserialize Base64 value", e);
        }
    }

    /**
     * Reads a value whose classes all pass the matcher; any other class ends the reading with an
     * {@link java.io.InvalidClassException}.
     */
    public static Serializable readObject(final byte[] bytes, final ClassNameMatcher allowedClasses)
            throws IOException, ClassNotFoundException {
        try (ValidatingObjectInputStream stream = new ValidatingObjectInputStream(new ByteArrayInputStream(bytes))) {
            stream.accept(allowedClasses);
            return (Serializable) stream.readObject();
        }
    }

    public static Serializable fromInputStream(final InputStream inputStream) throws IOException, ClassNotFoundException {
        final ObjectInputStream stream = new ObjectInputStream(inputStream);
        return (Serializable) stream.readObject();
    }

    /**
     * Accepts the classes of the application and the basic value types of the JDK they are made
     * of.
     */
    public static final class DRAVANIXSerializeableClassNameMatcher implements ClassNameMatcher {

        private static final DRAVANIXSerializeableClassNameMatcher INSTANCE = new DRAVANIXSerializeableClassNameMatcher();

        private static final String APPLICATION_PACKAGE = "com.dravanix.";

        private static final Set<String> JDK_VALUE_TYPES = Set.of(
                "java.lang.String", "java.lang.Boolean", "java.lang.Character", "java.lang.Number",
                "java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
                "java.lang.Float", "java.lang.Double", "java.lang.Enum");

        private DRAVANIXSerializeableClassNameMatcher() {
        }

        public static DRAVANIXSerializeableClassNameMatcher getInstance() {
            return INSTANCE;
        }

        @Override
        public boolean matches(final String className) {
            return className.startsWith(APPLICATION_PACKAGE) || JDK_VALUE_TYPES.contains(className);
        }
    }
}
