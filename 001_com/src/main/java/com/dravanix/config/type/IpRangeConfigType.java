/*
 * Validates a comma-separated list in which each entry is an IPv4 address or an IP range.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.server.util.IpAddressValidator;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class IpRangeConfigType extends StringConfigType implements Serializable {

  private static final long serialVersionUID = 1338246174574428559L;

  @Override
  public void validate(final String value, final IPropertyDefinition propDef) {
    // An empty or null value is accepted as valid.
    if (StringUtils.isEmpty(value)) {
      return;
    }
    // Each entry is trimmed and must pass either the single-address check or the range check; in
    // "a, b" both "a" and "b" are checked.
    if (Arrays.stream(value.split(",")).map(String::trim).anyMatch((final String address) -> !IpAddressValidator.isValidIPv4Address(
        address) && !IpAddressValidator.isIpRangeValid(address))) {
      throw new ConfigValidationException(propDef.getName(), "ipRange.invalid", new Object[0]);
    }
  }

}
