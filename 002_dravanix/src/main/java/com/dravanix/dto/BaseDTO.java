package com.dravanix.dto;

import java.io.Serializable;

/**
 * Base of all data transfer objects; they are serialized to clients.
 */
public abstract class BaseDTO implements Serializable {

	private static final long serialVersionUID = -2650093346744516120L;

}
