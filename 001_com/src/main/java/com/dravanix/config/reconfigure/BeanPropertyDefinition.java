package com.dravanix.config.reconfigure;

import lombok.Getter;

/**
 * Class holding a bean's property/definition of the used config keys.
 *
 */
@Getter
public class BeanPropertyDefinition {

	/** The bean name holding the property definition */
	private final String beanName;

	/** The property name where the config key is set. Or the name of a bean field annotated with @Value. */
	private final String propertyName;

	/** The config key name that this property is using. */
	private final Object configKey;

	/** An optional path to the config key value. This could be any indexes/elements for nested lists or maps that the
	 * config key is part of and where it is located (path: propertyName / value path).
	 * Example paths:
	 * <ul>
	 * 		 <li> A map ["key": CONFIG_KEY] -> valuePath: ['key'] </li>
	 * 		 <li> A map in multi dimensional list [[["key": CONFIG_KEY]]] -> valuePath: [0][0]['key'] </li>
	 * 		 <li> A list cell where the config key is used A[2] -> valuePath: [2] </li>
	 * </ul>
	 */
	private final String valuePath;

	/**
	 * The parameter order is valuePath before configKey, which differs from the field order.
	 * Callers must pass the path third.
	 */
	public BeanPropertyDefinition (String beanName, String propertyName, String valuePath, String configKey) {
		this.beanName = beanName;
		this.propertyName = propertyName;
		this.configKey = configKey;
		this.valuePath = valuePath;
	}

}
