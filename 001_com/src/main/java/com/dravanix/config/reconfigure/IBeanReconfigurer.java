package com.dravanix.config.reconfigure;

import java.io.Serializable;

/**
 * Single abstract method, so a reconfigurer can be supplied as a lambda or method reference.
 */
@FunctionalInterface
public interface IBeanReconfigurer {

  /**
   * This method reconfigures the given bean by the given property definition.
   *
   * @param beanName The Bean name of the bean to reconfigure during runtime.
   * @param def      Bean property definition to be set.
   * @param newValue the parsed value - e.g. long, boolean, string, list, map, ...
   *
   * @throws BeanReconfigureException if the bean could not be reconfigured.
   */
  void reconfigure(String beanName, BeanPropertyDefinition def, Serializable newValue) throws BeanReconfigureException;

}
