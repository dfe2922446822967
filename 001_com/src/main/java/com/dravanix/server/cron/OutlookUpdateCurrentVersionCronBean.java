package com.dravanix.server.cron;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.service.OutlookUpdateCounterService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Cron job that refreshes the Outlook add-in version the server expects. Add-ins report their
 * version with each request; one older than this version counts as outdated. The version is the
 * server version ("dravanix.version") reduced to major.minor.patch, e.g. "4.48.0" of
 * "4.48.0-RC1". A server version without such a prefix leaves the cached version unchanged.
 */
@Component
@DisallowConcurrentExecution
@Log4j2
public class OutlookUpdateCurrentVersionCronBean extends AbstractExecuteCronBean {

    private static final Pattern VERSION_PREFIX = Pattern.compile("^(\\d+\\.\\d+\\.\\d+)");

    private OutlookUpdateCounterService outlookUpdateCounterService;

    private IConfigManager configManager;

    @Override
    public void doExecute() {
        final String serverVersion = configManager.findValueString("dravanix.version");
        final Matcher matcher = VERSION_PREFIX.matcher(serverVersion != null ? serverVersion.trim() : "");
        if (!matcher.find()) {
            log.warn("Server version '{}' has no major.minor.patch form, Outlook add-in version not updated", serverVersion);
            return;
        }
        final String currentVersion = matcher.group(1);
        if (!currentVersion.equals(outlookUpdateCounterService.getCachedVersion())) {
            log.info("Current Outlook add-in version is {}", currentVersion);
            outlookUpdateCounterService.setCachedVersion(currentVersion);
        }
    }

    @Autowired
    public void setOutlookUpdateCounterService(final OutlookUpdateCounterService outlookUpdateCounterService) {
        this.outlookUpdateCounterService = outlookUpdateCounterService;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
        this.configManager = configManager;
    }
}
