package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import java.text.ParseException;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.hibernate.envers.Audited;

/**
 * Abstract class for all kind of date fields.
 */
@Data
@Entity
@Audited
@Log4j2
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public abstract class CustomFieldDate extends SecuFormCustomField implements ICustomFieldDefaultValue {

  /**
   * Only the text form uses this pattern. Stored values are epoch milliseconds, so changing it
   * alters parsing and output but not saved data.
   */
  public static final String REST_DATE_FORMAT = "yyyy-MM-dd";

  private static final long serialVersionUID = 8408607715295920653L;

  /**
   * Default value to set for every record (epoch date normally).
   */
  private Long defaultValueDate;

  /**
   * Forces getter returning long epoch date transformed to a String with ISO format.
   *
   * @return default date as String in rest format.
   */
  @Override
  public String getDefaultValue() {
    return longToString(defaultValueDate);
  }

  /**
   * Forces setter using a String representing a date that needs to be converted.
   *
   * @param value String date value to convert to long (epoch) value.
   */
  @Override
  public void setDefaultValue(String value) {
    this.defaultValueDate = stringToLong(value);
  }

  /**
   * Converts a long epoch date to String date.
   *
   * @param dateValue epoch based date.
   * @return String date in rest format.
   */
  String longToString(final Long dateValue) {
    // The formatter uses the JVM default time zone, so the same stored value can print as a
    // different day on another zone.
    final var format = FastDateFormat.getInstance(REST_DATE_FORMAT);
    // A null value gives null, with no warning logged.
    return dateValue == null ? null : format.format(new Date(dateValue));
  }

  /**
   * Converts a String date to epoch long date.
   *
   * @param dateValue rest formatted string date.
   * @return long epoch date.
   */
  Long stringToLong(final String dateValue) {
    // A blank value clears the default instead of failing.
    if (StringUtils.isBlank(dateValue)) {
      log.warn("Date value is null or empty. Returning null.");
      return null;
    }

    final var format = FastDateFormat.getInstance(REST_DATE_FORMAT);
    try {
      // The result is midnight of that day in milliseconds; consecutive days differ by 86,400,000
      // except across daylight-saving changes.
      return format.parse(dateValue).getTime();
    } catch (ParseException e) {
      // A parse failure is only logged, so a bad value clears the default.
      log.warn("Can't parse default value as date!", e);
    }

    return null;
  }
}
