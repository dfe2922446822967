/*
 * Keeps each user's assignedLicenseType in step with ILicenseManager as users are saved, updated
 * and deleted. getEntityType returns IUser, so MultiHibernateInterceptor hands it only user
 * entities, and the callbacks cast without checking. On save and on a dirty flush it may release
 * the license and ask the manager for a new type. It writes any new type to both the entity and
 * the state array and returns true so Hibernate persists it; on delete it only releases.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.model.IEntity;
import com.dravanix.model.IUser;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.util.SecurityUtil;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
@Order(value = 7)
@Log4j2
public class LicenseCheckHibernateInterceptor extends BaseEntityHibernateInterceptor implements ApplicationContextAware {
	private static final long serialVersionUID = 3450361321214958040L;

	@Setter
	private ILicenseManager licenseManager;

	private transient ApplicationContext context;

	@Override
	public Class<? extends IEntity> getEntityType() {
		return IUser.class;
	}

	@Override
	public void onDelete(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		Assert.notNull(entity, "User must not be null");
		getLicenseManager().releaseLicense((IUser) entity);
	}

	@Override
	public boolean onFlushDirty(Object entity, Object id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		return assignALicenseIfRequired((IUser) entity, propertyNames, currentState);
	}

	@Override
	public boolean onSave(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		return assignALicenseIfRequired((IUser) entity, propertyNames, state);
	}

	@Override
	public void setApplicationContext(@NotNull ApplicationContext applicationContext) {
		context = applicationContext;
	}

	protected int allocateLicense(IUser user) {
		return getLicenseManager().findLicenseType(user);
	}

	private boolean assignALicenseIfRequired(IUser user, String[] propertyNames, Object[] currentState) {
		// The cast to int needs assignedLicenseType to be present and non-null in the state array.
		int currentlyAssignedType = (int) getPropertyValue("assignedLicenseType", propertyNames, currentState);
		//System user & guest user never require a license.
		if (user.isSystemUser() || SecurityUtil.isGuestUser(user)) {
			// Released even when the stored type is already 0; the state is rewritten and true
			// returned only if the type differed from 0.
			releaseLicense(user);
			if (currentlyAssignedType != 0) {
				user.setAssignedLicenseType(0);
				setPropertyValue(propertyNames, currentState, "assignedLicenseType", 0);
				logLicenseChange(user, 0);
				return true;
			}

			return false;
		}

		boolean userRequiresALicense = SecurityUtil.isLicenseRequired(user);
		boolean userDoesNotHaveALicenseButShouldHaveOne = currentlyAssignedType != 2 && userRequiresALicense;
		boolean userHasALicenseButShouldNotHaveOne = currentlyAssignedType == 2 && !userRequiresALicense;

		// Example: the stored type is 2 and isLicenseRequired is false, so the license is released
		// and findLicenseType is asked again. If it returns 0, the entity and the state get 0 and
		// true is returned; if it returns 2, nothing is written and false is returned.
		if (userDoesNotHaveALicenseButShouldHaveOne || userHasALicenseButShouldNotHaveOne) {
			releaseLicense(user);
			int licenseType = allocateLicense(user);
			if (licenseType != currentlyAssignedType) {
				user.setAssignedLicenseType(licenseType);
				setPropertyValue(propertyNames, currentState, "assignedLicenseType", licenseType);
				logLicenseChange(user, licenseType);
				return true;
			}
		}
		return false;
	}

	/**
	 * Unless a manager was set, the licenseManager bean is looked up from the application context
	 * on first use and cached. setApplicationContext must have run before then.
	 */
	public ILicenseManager getLicenseManager() {
		if (licenseManager != null) {
			return licenseManager;
		}

		licenseManager = (ILicenseManager) context.getBean("licenseManager");
		return licenseManager;
	}

	private void logLicenseChange(IUser user, int licenseType) {
		log.info("License type of user {} has changed to {}", user.getAddress(), licenseType);
	}

	protected void releaseLicense(IUser user) {
		getLicenseManager().releaseLicense(user);
	}
}
