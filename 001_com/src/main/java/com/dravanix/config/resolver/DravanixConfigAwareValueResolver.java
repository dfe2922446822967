/*
 * Resolves a placeholder string, preferring values held by the config manager. resolveStringValue
 * extracts the property name from a "${...}" placeholder and returns the manager's value when the
 * manager knows that name. Otherwise the Spring PropertyResolver resolves the whole string.
 * Trimming and the null-value marker are applied to both results.
 */
package com.dravanix.config.resolver;

import com.dravanix.config.manager.IConfigManager;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.PropertyResolver;
import org.springframework.util.StringValueResolver;

@RequiredArgsConstructor
public class DravanixConfigAwareValueResolver implements StringValueResolver {

  private final PropertyResolver propertyResolver;

  private final IConfigManager configManager;

  private final boolean ignoreUnresolvablePlaceholders;
  private final boolean trimValues;
  private final String nullValue;
  /**
   * Captures the text after "${" up to the first ':' or '}', so "${a.b:def}" yields "a.b" and the
   * default after ':' is not part of the name.
   */
  private static final Pattern EXTRACT_PROPERTY_NAME_FROM_PLACEHOLDER = Pattern.compile("^\\$\\{([^:}]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  public String resolveStringValue(final String strVal) {
    final String propertyName = extractPropertyName(strVal);
    String resolved;
    if (configManager.containsProperty(propertyName)) {
      // A known property whose value is null resolves to an empty string rather than null, so the
      // trim and equals calls below get a string.
      resolved = Optional.ofNullable(configManager.findValueString(propertyName)).orElse(StringUtils.EMPTY);
    } else {
      // The strict variant throws on a placeholder it cannot resolve; the lenient one leaves it in
      // the string.
      resolved = (this.ignoreUnresolvablePlaceholders ? propertyResolver.resolvePlaceholders(strVal) :
          propertyResolver.resolveRequiredPlaceholders(strVal));
    }

    if (trimValues) {
      resolved = resolved.trim();
    }
    // A result equal to nullValue becomes null; when nullValue is null, equals is false and the
    // string is returned as is.
    return resolved.equals(nullValue) ? null : resolved;
  }

  private String extractPropertyName(final String val) {
    // A string that is not a placeholder is itself used as the property name, so a plain value
    // that equals a config key is replaced by that key's value.
    if (!isPlaceholder(val)) {
      return val;
    }
    final Matcher matcher = EXTRACT_PROPERTY_NAME_FROM_PLACEHOLDER.matcher(val);
    // At least one character other than ':' or '}' must follow "${", so "${}" or "${:x}" throws
    // here.
    if (!matcher.find()) {
      throw new IllegalArgumentException("Could not extract property name from placeholder '" + val + "'");
    }
    return matcher.group(1);
  }

  private boolean isPlaceholder(final String val) {
    return StringUtils.isNotBlank(val) && val.startsWith("${");
  }

}
