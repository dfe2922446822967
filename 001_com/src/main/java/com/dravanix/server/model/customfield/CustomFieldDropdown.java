/*
 * Dropdown field entity with no state of its own; all persisted state comes from
 * CustomFieldSelection, and only its type key sets it apart from checkbox-multiple.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Dropdown custom field type.
 */
@Data
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldDropdown extends CustomFieldSelection {

  /**
   * Type key for this field kind.
   */
  public static final String TYPE_DROPDOWN = "DROPDOWN";

  private static final long serialVersionUID = 7539649762888267205L;
}
