package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.BooleanUtils;
import org.hibernate.envers.Audited;

/**
 * Checkbox custom field type.
 */
@Data
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldCheckbox extends SecuFormCustomField implements ICustomFieldDefaultValue {

  /**
   * Type name for single checkbox fields, distinct from "CHECKBOX_MULTIPLE" used by the multiple
   * variant.
   */
  public static final String TYPE_CHECKBOX = "CHECKBOX";

  private static final long serialVersionUID = 5066519059398255781L;

  /**
   * Default value to set for every record (false normally).
   */
  private Boolean defaultValueBoolean = false;

  /**
   * Forces getter returning String boolean value "true" or "false".
   *
   * @return "true" or "false" boolean String.
   */
  @Override
  public String getDefaultValue() {
    // A null field, possible through the generated Boolean setter, gives null here rather than
    // "false".
    return BooleanUtils.toStringTrueFalse(defaultValueBoolean);
  }

  /**
   * Forces setter using a String boolean representation that needs to be converted.
   *
   * @param value String boolean value to convert to Boolean.
   */
  @Override
  public void setDefaultValue(String value) {
    // BooleanUtils maps null or unrecognised text to false, so this setter never stores null.
    this.defaultValueBoolean = BooleanUtils.toBoolean(value);
  }
}
