package com.dravanix.config.model;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Bean class to hold harmonization information of config property values.
 *
 */
@Getter
@Setter
@EqualsAndHashCode (callSuper = false)
@ToString
@FieldDefaults (level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class HarmonizePropertyBean {

	/** The required module to harmonize the property for a given reset value */
	String requiredModule;
	/** The property name to harmonize */
	String propertyName;
	/** The reset value of the property */
	Serializable resetValue;

}
