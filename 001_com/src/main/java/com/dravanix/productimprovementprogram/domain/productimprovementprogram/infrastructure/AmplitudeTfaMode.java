/*
 * Fixed set of TFA modes, each holding the exact string sent as a tfaMode value.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AmplitudeTfaMode {
  NONE("NONE"),
  SMS("SMS"),
  AUTH_APP("AUTH_APP");

  private final String value;
}
