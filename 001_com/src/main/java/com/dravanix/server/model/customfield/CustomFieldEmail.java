package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Email custom field type.
 */
@Data
@Entity
@Audited
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class CustomFieldEmail extends CustomFieldTextInput {

  /**
   * A text input plus the sendNotification flag, which starts false for new instances.
   */
  public static final String TYPE_EMAIL = "EMAIL";

  private static final long serialVersionUID = 3042016516016955317L;

  /**
   * Flag to indicate whether a notification is sent to this email.
   */
  private boolean sendNotification = false;
}
