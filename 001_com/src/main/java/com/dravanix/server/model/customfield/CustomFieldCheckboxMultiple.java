/*
 * Checkbox-multiple field entity with no fields of its own, so all persisted state comes from
 * CustomFieldSelection; Lombok equality also compares superclass state.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Checkbox multiple custom field type.
 */
@Data
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldCheckboxMultiple extends CustomFieldSelection {

  /**
   * Type key that identifies this field kind.
   */
  public static final String TYPE_CHECKBOX_MULTIPLE = "CHECKBOX_MULTIPLE";

  private static final long serialVersionUID = 8424203247797058505L;
}
