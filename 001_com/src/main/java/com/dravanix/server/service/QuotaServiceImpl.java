/*
 * Reports storage in bytes: space used and space still available per user for ROLE_UI_USER
 * callers, and total space used on the system for user administrators. Each figure comes straight
 * from the quota manager.
 */
package com.dravanix.server.service;

import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.service.IQuotaService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("quotaService")
public class QuotaServiceImpl extends BaseService implements IQuotaService {

	private IQuotaManager quotaManager;

	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public Long getBytesAvailableForUser(String userUUID) {
		return this.quotaManager.getBytesAvailableForUser(userUUID);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_USER_ADMIN')")
	public Long getCurrentSpaceUsedOnSystem() {
		return this.quotaManager.getCurrentSpaceUsedOnSystem();
	}

	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public Long getCurrentSpaceUsed(String userUUID) {
		return this.quotaManager.getCurrentSpaceUsed(userUUID);
	}

	/**
	 * Denied through the proxy; autowiring supplies the manager on the bean.
	 */
	@PreAuthorize("denyAll")
	@Autowired
	public void setQuotaManager(IQuotaManager quotaManager) {
		this.quotaManager = quotaManager;
	}
}
