/*
 * Config type for a property that must name the email of an existing user. validate runs the
 * StringConfigType checks and accepts an empty value. It then checks the email format and asks the
 * user repository, fetched lazily from the application context, whether a user with that address
 * exists. The application context has to be injected before the first non-empty validation, since
 * the repository lookup depends on it.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.exception.UserNotFoundRuntimeException;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.ValidationUtil;

import java.io.Serializable;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class ExistingUserEmailConfigType extends StringConfigType implements ApplicationContextAware, Serializable {

  public static final String TYPE_EXISTING_USER_EMAIL = "existingUserEmail";
  private static final long   serialVersionUID = -6004454654847962225L;
  /**
   * Transient, like the context field, so neither is written out when this type is serialized.
   */
  private transient IUserRepository userRepository;

  private transient ApplicationContext applicationContext;

  public IUserRepository getUserRepository() {
    if (this.userRepository == null) {
      // Looked up by the bean name "IUserRepository" on the first call and cached for later calls.
      userRepository = (IUserRepository) applicationContext.getBean("IUserRepository");
    }
    return userRepository;
  }

  @Override
  public void validate(final String email, final IPropertyDefinition def) {
    log.info("Validating if user with email {} exists ...", email);
    super.validate(email, def);
    // An empty or null value passes without the format or repository check.
    if (StringUtils.isEmpty(email)) {
      return;
    }
    final String propertyName = def != null ? def.getName() : null;

    if (!ValidationUtil.isEmailValid(email)) {
      // Where the other types pass a message key, this passes the message text itself, with the
      // email as the argument.
      throw new ConfigValidationException(propertyName, "Property definition '" + propertyName + "' does not contain a valid email!", new Object[]{email});
    }

    if (getUserRepository().existsByAddress(email)) {
      log.info("User with email {} has been found", email);
    } else {
      // A missing user is reported with UserNotFoundRuntimeException, not
      // ConfigValidationException.
      throw new UserNotFoundRuntimeException("User with email: %s does not exist!".formatted(email));
    }
  }


  @Autowired
  @Override
  public void setApplicationContext(@NonNull final ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }
}
