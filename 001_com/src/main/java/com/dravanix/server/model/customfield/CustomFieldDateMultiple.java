package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Entity definition for "date range selection" field.
 */
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldDateMultiple extends CustomFieldDate {

  private static final long serialVersionUID = 1029578525964280061L;

  /**
   * The type name is "DATE_RANGE", not the class name.
   */
  public static final String TYPE_DATE_MULTIPLE = "DATE_RANGE";

  /**
   * Default value to set for the end date of the range (epoch date normally).
   */
  private Long defaultValueDateEnd;

  /**
   * Forces setter using a String representing a date that needs to be converted.
   *
   * @param value String date value to convert to long (epoch) value.
   */
  public void setDefaultValueDateEnd(String value) {
    // Uses the same conversion as the start date, so blank or unparsable text clears the end date.
    this.defaultValueDateEnd = stringToLong(value);
  }

  /**
   * Forces getter returning long epoch date transformed to a String with ISO format.
   *
   * @return end date as String in rest format.
   */
  public String getDefaultValueDateEnd() {
    // Null when no end date is set. The stored value stays epoch milliseconds.
    return longToString(defaultValueDateEnd);
  }
}
