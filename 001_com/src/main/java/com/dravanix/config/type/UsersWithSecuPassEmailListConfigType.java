/*
 * Config type for a comma-separated list of emails, each of which must be an address for which the
 * encryption service's isE2eAccount returns true. validate runs the StringConfigType checks and
 * accepts an empty value. It then trims and splits the list and checks each address in order,
 * stopping at the first one that fails. The encryption service is fetched lazily from the
 * application context, which must be injected before the first non-empty validation.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.service.IEncryptionService;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

@Component
public class UsersWithSecuPassEmailListConfigType extends StringConfigType implements ApplicationContextAware, Serializable {

  public static final String TYPE_USERS_WITH_SECU_PASS_EMAIL_LIST = "usersWithSecuPassEmailList";
  private static final long   serialVersionUID = -6004454654847962223L;
  private transient IEncryptionService encryptionService;

  private transient ApplicationContext applicationContext;

  public IEncryptionService getEncryptionService() {
    if (this.encryptionService == null) {
      // Looked up by the bean name "encryptionService" on first use and cached; the field is
      // transient, so it is not serialized.
      encryptionService = (IEncryptionService) applicationContext.getBean("encryptionService");
    }
    return encryptionService;
  }

  @Override
  public void validate(final String value, final IPropertyDefinition def) {
    super.validate(value, def);
    if (StringUtils.isEmpty(value)) {
      return;
    }
    // Falls back to an empty name when def is null, where ExistingUserEmailConfigType uses null.
    final String propertyName = def != null ? def.getName() : StringUtils.EMPTY;
    // Adjacent commas yield no empty entries, so "a,,b" checks only a and b; a value of only
    // spaces splits into nothing and passes.
    Arrays.stream(StringUtils.split(value.trim(), ','))
            .map(String::trim)
            .forEach(email -> {
              if (!getEncryptionService().isE2eAccount(email)) {
                  // The message names the failing address, and the whole original list is passed
                  // as the argument.
                  throw new ConfigValidationException(
                    propertyName, "A user either doesn't exist or doesn't have SecuPass activated! [" + email + "]", new Object[]{value});
              }
            });
  }

  @Autowired
  @Override
  public void setApplicationContext(@NonNull final ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }
}
