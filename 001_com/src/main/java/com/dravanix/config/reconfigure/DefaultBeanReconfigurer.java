/*
 * Writes a new value onto a property of a named Spring bean at runtime. reconfigure first runs
 * BaseBeanReconfigurer's reconfigure and looks the bean up in the application context. It then
 * sets the property path, made of the property name followed by the definition's value path,
 * through a BeanWrapper while holding the bean's monitor. The application context must be set
 * through the generated setter before reconfigure is called, and password-type values are masked
 * in the log line and in any error message.
 */
package com.dravanix.config.reconfigure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.PropertyDefinition;

import java.io.Serializable;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@RequiredArgsConstructor
@Log4j2
public class DefaultBeanReconfigurer extends BaseBeanReconfigurer implements IBeanReconfigurer, ApplicationContextAware {

  @Setter
  protected ApplicationContext applicationContext;
  private final IConfigManager configManager;

  /**
   * Finds the definition of the config key in the config manager and asks PropertyDefinition
   * whether it is a password type.
   */
  protected boolean isConfigPropertyOfTypePassword(final String configKey) {
    return PropertyDefinition.isPasswordType(configManager.getConfigDefinition().findPropertyDefinitionByName(configKey));
  }

  @Override
  public void reconfigure(final String beanName, final BeanPropertyDefinition def, final Serializable newValue) throws
    BeanReconfigureException {
    super.reconfigure(beanName, def, newValue);
    final Object bean = applicationContext.getBean(beanName);

    final BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
    // Locking on the bean serializes this write with any other code that synchronizes on the same
    // bean, including concurrent reconfigure calls for it.
    synchronized (bean) {
      final String propertyName = def.getPropertyName();
      // Only the logged or reported value is masked; the real newValue is still what gets written
      // to the bean.
      final Serializable serializable = this.isConfigPropertyOfTypePassword((String) def.getConfigKey()) ?
        PropertyDefinition.ESCAPED_VALUE_DISPLAY :
        newValue;
      try {
        // For example, property name "trigger" with value path ".cronExpression" gives the path
        // "trigger.cronExpression".
        final String path = propertyName + def.getValuePath();
        wrapper.setPropertyValue(path, newValue);
        log.info("Bean '{}' was reconfigured: Property '{}' was set to -> '{}'", beanName, path, serializable);
      } catch (final Exception e) {
        // Any failure from the wrapper, such as a nested path without a getter, is wrapped in
        // BeanReconfigureException, and the message shows the masked value.
        throw new BeanReconfigureException("Could not set property '" + propertyName + "' to value '" + serializable + "' on bean '"
          + bean + "' -> path: " + def.getBeanName() + "! If the property is nested, make sure a getter exists in order to access the " +
          "nested object!",
          e);
      }
    }
  }
}
