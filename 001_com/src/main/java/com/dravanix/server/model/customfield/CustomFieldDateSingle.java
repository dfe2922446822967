/*
 * Single-date field entity that adds only its type key; the epoch-millisecond default value and
 * its yyyy-MM-dd conversion come from CustomFieldDate.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Entity definition for "date selection" field.
 */
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldDateSingle extends CustomFieldDate {

  private static final long serialVersionUID = 8796901851396394290L;

  /**
   * Type key for this field kind.
   */
  public static final String TYPE_DATE = "DATE";
}
