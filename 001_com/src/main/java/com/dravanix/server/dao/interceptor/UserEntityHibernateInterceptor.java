/*
 * Lower-cases a user's email whenever Hibernate saves a new user or flushes a changed one. The
 * lowered value is written into the pending state array under the "address" property, not onto the
 * entity object itself. The class is a Spring component with order 6 and applies to IUser through
 * getEntityType.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.model.IEntity;
import com.dravanix.model.IUser;
import com.dravanix.util.SecurityUtil;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.type.Type;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(6)
public class UserEntityHibernateInterceptor extends BaseEntityHibernateInterceptor {

	private static final long serialVersionUID = 371552717505917556L;

	private static final String ADDRESS_FIELD = "address";

	private boolean checkSubmitBox(IUser user) {
		if ((!SecurityUtil.isGuestUser(user)) && user.isMemberOfRole("ROLE_SUBMITBOX_OWNER")
				|| (user.getDefaultSubmitBox() == null)) {
			return false;
		} else {
			user.getDefaultSubmitBox().setEnabled(false);
			return true;
		}
	}

	@Override
	public Class<? extends IEntity> getEntityType() {
		return IUser.class;
	}

	@Override
	public boolean onFlushDirty(Object entity, Object id, Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		return setEmailToLowerCase((IUser) entity, propertyNames, currentState);
	}

	@Override
	public boolean onSave(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		return setEmailToLowerCase((IUser) entity, propertyNames, state);
	}

	private boolean setEmailToLowerCase(IUser user, String[] propertyNames, Object[] state) {
		if (StringUtils.isNotEmpty(user.getEmail())) {
			String email = user.getEmail();
			this.setPropertyValue(propertyNames, state, ADDRESS_FIELD, user.getEmail().toLowerCase());
			return !email.equals(user.getEmail().toLowerCase());
		}
		return false;
	}
}
