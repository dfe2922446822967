/*
 * Persists published server events as event log records, but only when the audit module is
 * licensed and persisting is switched on in configuration. For each IServerEvent, Spring first
 * evaluates isPersistingEnabled on this bean. Only if that returns true does it call
 * handleServerEvent, on an async executor and inside a transaction; that method converts the
 * event, logs it and saves it. The three collaborators come through setter injection, and
 * isPersistingEnabled and handleServerEvent both use them.
 */
package com.dravanix.server.event.listener;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IServerEventLog;
import com.dravanix.server.event.IServerEvent;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.model.ServerEventLog;
import com.dravanix.server.persistence.misc.IServerEventLogRepository;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
public class PersistingServerEventLogListener {
	private IConfigManager configManager;
	private ILicenseManager licenseManager;
	private IServerEventLogRepository serverEventLogRepository;

	@Async
	@Transactional
	@EventListener(condition = "@persistingServerEventLogListener.isPersistingEnabled")
	public void handleServerEvent(final IServerEvent event) {
		final IServerEventLog log = event.createEventLog();
		// The class-qualified name is needed because the local variable log shadows the Lombok
		// logger field.
		PersistingServerEventLogListener.log.info(log.toString());
		// The repository takes only ServerEventLog, so an event whose createEventLog returns any
		// other IServerEventLog type fails here with ClassCastException.
		serverEventLogRepository.save((ServerEventLog) log);
	}

	public boolean isPersistingEnabled() {
		try {
			final boolean hasModuleEnabled = licenseManager.hasModuleEnabled("config.group.audit.logging");
			final Boolean b = configManager.findValueBoolean("dravanix.servereventlog.persistserverevents.enabled");
			// Both conditions must hold: a licensed module alone or an enabled setting alone
			// leaves persisting off.
			return hasModuleEnabled && b;
		} catch (final IllegalStateException e) {
			// An IllegalStateException from either manager counts as disabled, so the event is
			// skipped instead of raising an error.
			return false;
		}
	}

	@Autowired
	public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
		this.configManager = configManager;
	}

	@Autowired
	public void setLicenseManager(@Qualifier("licenseManager") final ILicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	@Autowired
	public void setServerEventLogRepository(final IServerEventLogRepository serverEventLogRepository) {
		this.serverEventLogRepository = serverEventLogRepository;
	}
}
