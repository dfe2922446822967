/*
 * Reconfigurer that only asserts a non-null bean name and definition and then leaves the bean
 * unchanged; the new value may be null.
 */
package com.dravanix.config.reconfigure;

import com.dravanix.util.Assert;

import java.io.Serializable;

/**
 * Base implementation of the bean reconfigurer.
 *
 */
public class BaseBeanReconfigurer implements IBeanReconfigurer {

	@Override
	public void reconfigure (String beanName, BeanPropertyDefinition def, Serializable newValue) throws BeanReconfigureException {
		Assert.notNull (beanName, "Bean name may not be null!");
		Assert.notNull (def, "Property definition may not be null!");

		// NOP
	}

}
