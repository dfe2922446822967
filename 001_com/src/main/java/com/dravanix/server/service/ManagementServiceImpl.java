/*
 * Puts Spring method-security checks on management and audit-log operations and passes each one to
 * the management manager. Counting and paging server event logs needs both the audit-logging group
 * role and ROLE_ADMIN. Fetching the latest log and writing a config property need ROLE_ADMIN
 * alone, while the license-compatibility and wizard-finished checks are open to anonymous callers.
 * Pages of event logs go through the DTO assembler before they leave the service, so callers
 * receive ServerEventLogDTO objects.
 */
package com.dravanix.server.service;

import com.dravanix.content.IContentReference;
import com.dravanix.dto.ServerEventLogDTO;
import com.dravanix.model.IServerEventLog;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.management.IManagementManager;
import com.dravanix.service.IManagementService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("managementService")
public class ManagementServiceImpl implements IManagementService {

	private IManagementManager managementManager;
	private DTOAssembler assembler;

	@Override
	@PreAuthorize("hasRole('config.group.audit.logging') and hasRole('ROLE_ADMIN')")
	public long countServerEventLogs() {
		return this.managementManager.countServerEventLogs();
	}

	@Override
	@PreAuthorize("hasRole('config.group.audit.logging') and hasRole('ROLE_ADMIN')")
	public long countServerEventLogsBySearchPattern(String searchPattern) {
		return this.managementManager.countServerEventLogsBySearchPattern(searchPattern);
	}

	@Override
	@PreAuthorize("hasRole('config.group.audit.logging') and hasRole('ROLE_ADMIN')")
	public List<IServerEventLog> findPageOfServerEventLogs(Integer page, Integer pageSize, String sortField,
			String sortOrder) {
		// The manager returns an untyped list. The assembler maps each entry to ServerEventLogDTO,
		// and the raw cast lets that mapped list be returned as List<IServerEventLog>.
		List serverEventLogs = this.managementManager.findPageOfServerEventLogs(page, pageSize,
				sortField, sortOrder);
		return (List) assembler.mapCollection(serverEventLogs, ServerEventLogDTO.class);
	}

	@Override
	@PreAuthorize("hasRole('config.group.audit.logging') and hasRole('ROLE_ADMIN')")
	public List<IServerEventLog> findPageOfServerEventLogsBySearchPattern(Integer page, Integer pageSize,
			String sortField, String sortOrder, String searchPattern) {
		// This uses the same mapping as the unfiltered page. Page, page size, sort field, sort
		// order and search pattern go to the manager unchanged, with no checking of them in this
		// method.
		List serverEventLogs = this.managementManager.findPageOfServerEventLogsBySearchPattern(page,
				pageSize, sortField, sortOrder, searchPattern);
		return (List) assembler.mapCollection(serverEventLogs, ServerEventLogDTO.class);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	public IContentReference getLatestLog(String logType) throws IOException {
		return this.managementManager.getLatestLog(logType);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isLicenseCompatible() {
		return this.managementManager.isLicenseCompatible();
	}

	@Override
	@PreAuthorize("hasAnyRole('ROLE_ADMIN','ROLE_ROOT')")
	public boolean isStorageQuotaDirty() {
		return this.managementManager.isStorageQuotaDirty();
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isWizardFinished() {
		return this.managementManager.isWizardFinished();
	}

	/**
	 * Callers of the secured proxy are always refused, but Spring's autowiring sets the assembler
	 * directly on the bean.
	 */
	@PreAuthorize("denyAll")
	@Autowired
	public void setAssembler(DTOAssembler assembler) {
		this.assembler = assembler;
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	public String setConfigProperty(String key, String value) {
		return this.managementManager.setConfigProperty(key, value);
	}

	@PreAuthorize("denyAll")
	@Autowired
	public void setManagementManager(IManagementManager managementManager) {
		this.managementManager = managementManager;
	}
}
