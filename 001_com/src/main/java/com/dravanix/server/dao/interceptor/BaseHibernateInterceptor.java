/*
 * Interceptor that overrides no callbacks, so every Interceptor default applies. It adds helpers
 * that find a property by name across Hibernate's parallel propertyNames and state arrays.
 */
package com.dravanix.server.dao.interceptor;

import java.util.Arrays;

import org.hibernate.Interceptor;

public class BaseHibernateInterceptor implements Interceptor {
	private static final long serialVersionUID = -8167475090098910821L;

	protected int getIndexOfPropertyName(String[] propertyNames, String propertyName) {
		return Arrays.asList(propertyNames).indexOf(propertyName);
	}

	/**
	 * The name must be present: there is no -1 check here as in setPropertyValue, so a missing
	 * name throws ArrayIndexOutOfBoundsException.
	 */
	protected Object getPropertyValue(String propertyName, String[] propertyNames, Object[] propertyValues) {
		int index = getIndexOfPropertyName(propertyNames, propertyName);

		return propertyValues[index];
	}

	protected void setPropertyValue(String[] propertyNames, Object[] propertyValues, String propertyName, Object value) {
		int index = getIndexOfPropertyName(propertyNames, propertyName);
		if (index == -1) {
			return;
		}

		propertyValues[index] = value;
	}
}
