/*
 * Spring placeholder configurer that resolves placeholders in bean definitions through
 * DravanixConfigAwareValueResolver, so keys known to the config manager are taken from it before
 * the regular property sources. processProperties first copies this configurer's placeholder
 * prefix, suffix and value separator onto the property resolver. It then processes the bean
 * factory with a value resolver that also receives the ignore-unresolvable, trim and null-value
 * settings.
 */
package com.dravanix.config.resolver;

import com.dravanix.config.manager.IConfigManager;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurablePropertyResolver;

public class DravanixConfigAwarePropertySourcesPlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer {

  private final IConfigManager configManager;

  public DravanixConfigAwarePropertySourcesPlaceholderConfigurer(final IConfigManager configManager) {
    this.configManager = configManager;
  }

  @Override
  protected void processProperties(
      final ConfigurableListableBeanFactory beanFactoryToProcess, final ConfigurablePropertyResolver propertyResolver) throws BeansException {
    setupPropertyResolver(propertyResolver);
    doProcessProperties(beanFactoryToProcess, new DravanixConfigAwareValueResolver(propertyResolver, configManager,
        ignoreUnresolvablePlaceholders, trimValues, nullValue));
  }

  /**
   * Runs before doProcessProperties so that the fallback resolution uses the same placeholder
   * syntax as this configurer.
   */
  private void setupPropertyResolver(final ConfigurablePropertyResolver propertyResolver) {
    propertyResolver.setPlaceholderPrefix(this.placeholderPrefix);
    propertyResolver.setPlaceholderSuffix(this.placeholderSuffix);
    propertyResolver.setValueSeparator(this.valueSeparator);
  }

}
