/*
 * Converts raw column values of native SQL query rows into domain types: 16 byte arrays into
 * UUIDs, numbers into Integer or Long, and the date and time types that drivers return into a
 * UniformPreciseTime by way of an Instant. The methods are static and independent, and each
 * returns null for a null column before converting.
 */
package com.dravanix.util;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Converts column values of native query rows. A null column gives null.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NativeQueryUtil {

    /**
     * A UUID stored as 16 bytes (BINARY(16)), most significant bytes first.
     */
    public static UUID asUuid(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Other lengths are rejected, not padded or cut, because the two longs need exactly eight
        // bytes each.
        if (bytes.length != 16) {
            throw new IllegalArgumentException("A UUID needs 16 bytes, but got " + bytes.length);
        }
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // A ByteBuffer reads big endian by default, so bytes 0 to 7 become the most significant
        // half and bytes 8 to 15 the least.
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    public static Integer asInteger(final Object value) {
        // A value that is not a Number throws ClassCastException; intValue narrows, so a Long of
        // 4294967301 gives 5.
        return value == null ? null : ((Number) value).intValue();
    }

    public static Long asLong(final Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * Accepts the date and time types that JDBC drivers return; a local date time is taken in the
     * system time zone.
     */
    public static UniformPreciseTime asUniformPreciseTime(final Object value) {
        if (value == null) {
            return null;
        }
        final Instant instant;
        // Timestamp must come before Date because it extends Date; the Date branch would keep only
        // milliseconds and drop the nanoseconds.
        if (value instanceof Timestamp timestamp) {
            instant = timestamp.toInstant();
        } else if (value instanceof Instant valueInstant) {
            instant = valueInstant;
        } else if (value instanceof LocalDateTime localDateTime) {
            // The result follows the JVM zone: 12:00 read in a UTC+2 zone becomes 10:00 UTC.
            instant = localDateTime.atZone(ZoneId.systemDefault()).toInstant();
        } else if (value instanceof OffsetDateTime offsetDateTime) {
            instant = offsetDateTime.toInstant();
        } else if (value instanceof ZonedDateTime zonedDateTime) {
            instant = zonedDateTime.toInstant();
        } else if (value instanceof Date date) {
            instant = Instant.ofEpochMilli(date.getTime());
        } else if (value instanceof Number epochMillis) {
            // The number counts milliseconds since the epoch, so 1000 is one second after it.
            instant = Instant.ofEpochMilli(epochMillis.longValue());
        } else {
            throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to a point in time");
        }
        return UniformPreciseTime.from(instant);
    }
}
