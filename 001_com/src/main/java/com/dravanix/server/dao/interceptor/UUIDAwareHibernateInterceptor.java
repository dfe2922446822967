/*
 * On first save, gives each IUUIDAware entity that lacks a uuid a random UUID string, written to
 * the state array and by reflection to the entity. Returning true tells Hibernate the state
 * changed; entities that already have a uuid, or are not IUUIDAware, pass through untouched.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.model.IUUIDAware;
import com.dravanix.util.ReflectionUtil;

import java.util.UUID;

import org.hibernate.type.Type;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(value = 1)
public class UUIDAwareHibernateInterceptor extends BaseHibernateInterceptor {
	private static final long serialVersionUID = 2251223668814446478L;

	@Override
	public boolean onSave(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		if (!(entity instanceof IUUIDAware uuidAware)) {
			return false;
		}

		if (uuidAware.getUuid() != null) {
			return false;
		}

		String uuid = UUID.randomUUID().toString();

		setPropertyValue(propertyNames, state, "uuid", uuid);
		ReflectionUtil.setFieldValue(uuidAware, "uuid", uuid);

		return true;
	}
}
