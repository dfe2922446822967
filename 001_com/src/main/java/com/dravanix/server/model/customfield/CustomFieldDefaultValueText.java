package com.dravanix.server.model.customfield;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import lombok.EqualsAndHashCode;

import org.hibernate.envers.Audited;

/**
 * Base class for custom fields with a text default value.
 */
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
public abstract class CustomFieldDefaultValueText extends SecuFormCustomField implements ICustomFieldDefaultValue {

  /**
   * Default value to set for every record (if any).
   */
  @Column(length = Integer.MAX_VALUE / 128)
  private String defaultValueText;

  @Override
  public void setDefaultValue(String value) {
    // Stored unchanged, null included. The column length is Integer.MAX_VALUE / 128, which is
    // 16,777,215.
    this.defaultValueText = value;
  }

  @Override
  public String getDefaultValue() {
    return this.defaultValueText;
  }

}
