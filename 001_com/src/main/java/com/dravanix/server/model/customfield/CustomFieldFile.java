/*
 * File field entity adding a maximum size and an allowed-types string to SecuFormCustomField, with
 * no default value; maxFileSize is a primitive int, so an unset size is 0, not null.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * File custom field type.
 */
@Data
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldFile extends SecuFormCustomField {

  /**
   * Type key for this field kind.
   */
  public static final String TYPE_FILE = "FILE";

  private static final long serialVersionUID = 3709383098004440643L;

  /**
   * Maximum accepted file size.
   */
  private int maxFileSize;

  /**
   * Allowed file types.
   */
  private String allowedFileTypes;
}
