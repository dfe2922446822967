package com.dravanix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Date and time helpers. Calendar based values use the system time zone.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DateTimeUtil {

    /**
     * A number with an optional unit: ms, s, m, h, d or w, for example "30m", "24h" or "7 d".
     */
    private static final Pattern DURATION_PATTERN =
            Pattern.compile("^\\s*(\\d+)\\s*(ms|s|m|h|d|w)?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Whole days; a remainder of less than one day is dropped, so 47 hours give 1.
     */
    public static int millisToDays(final long millis) {
        return (int) TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long daysToMillis(final long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * Parses a duration such as "500ms", "30s", "15m", "24h", "7d" or "2w" into milliseconds; a
     * number without unit is taken as milliseconds.
     *
     * @throws ParseException if the text is null or no such duration
     */
    public static long stringToMillis(final String duration) throws ParseException {
        if (duration == null) {
            throw new ParseException("No duration given", 0);
        }
        final Matcher matcher = DURATION_PATTERN.matcher(duration);
        if (!matcher.matches()) {
            throw new ParseException("Not a duration: '" + duration + "'", 0);
        }
        final long amount = Long.parseLong(matcher.group(1));
        final String unit = matcher.group(2) == null ? "ms" : matcher.group(2).toLowerCase(Locale.ROOT);
        return switch (unit) {
            case "s" -> TimeUnit.SECONDS.toMillis(amount);
            case "m" -> TimeUnit.MINUTES.toMillis(amount);
            case "h" -> TimeUnit.HOURS.toMillis(amount);
            case "d" -> TimeUnit.DAYS.toMillis(amount);
            case "w" -> TimeUnit.DAYS.toMillis(amount * 7);
            default -> amount;
        };
    }

    /**
     * The first millisecond of the month (1 to 12) of the year.
     */
    public static long calculateFirstSecondOfMonth(final int month, final int year) {
        return LocalDate.of(year, month, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The last millisecond of the month (1 to 12) of the year, i.e. 23:59:59.999 of its last day.
     */
    public static long calculateLastSecondOfMonth(final int month, final int year) {
        return YearMonth.of(year, month).atEndOfMonth().atTime(LocalTime.MAX)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The month (1 to 12) of the timestamp.
     */
    public static int getDateMonth(final long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).getMonthValue();
    }

    public static int getDateYear(final long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).getYear();
    }

    /**
     * Date and time of the timestamp in English.
     */
    public static String getDateTime(final long timestamp) {
        return getDateTime(timestamp, Locale.ENGLISH);
    }

    /**
     * Date and time of the timestamp in the medium style of the locale.
     */
    public static String getDateTime(final long timestamp, final Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(new Date(timestamp));
    }

    public static String getDateTimeWithLanguage(final long timestamp, final String language) {
        return getDateTime(timestamp, LocaleUtil.getLocale(language));
    }
}
