/*
 * Switches the virus-scanning provider setup from GData to VaaS at startup, once both the GData
 * activation flag and the migration flag are true. init() activates VaaS, copies the GData max
 * file size and the migration URL into the VaaS keys, and only then deactivates GData, so an
 * exception midway leaves GData active. Saving the GData flag as false makes enabled() false from
 * then on.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;

import java.io.IOException;
import java.io.Serializable;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * Migrates existing GData settings to the new VaaS settings.
 */
@Log4j2
@Order(20)
@Component
public class GDataVaasMigrationStartupInitializer implements IStartupInitializer {

    private IConfigManager configManager;

    @Override
    public boolean enabled() {
        // Both flags must be true; either flag being false skips the migration.
        return this.configManager.findValueBoolean("dravanix.reviewing.provider.gdata.activated")
                && this.configManager.findValueBoolean("dravanix.migrate.to.vaas");
    }

    @Override
    public void init() throws IOException, SAXException {
        this.configManager.saveValue("dravanix.reviewing.provider.vaas.activated", true);

        // The value is copied as it is read, with no conversion, so a missing GData size becomes a
        // missing VaaS size.
        Serializable gdataMaxFileSize = this.configManager.findValue("dravanix.reviewing.provider.gdata.max.filesize");
        this.configManager.saveValue("dravanix.reviewing.provider.vaas.max.filesize", gdataMaxFileSize);

        // take over the url from the migration property
        this.configManager.saveValue("dravanix.reviewing.provider.vaas.url", this.configManager.findValue("dravanix.migrate.to.vaasUrl"));

        // disable the gdata reviewing provider
        this.configManager.saveValue("dravanix.reviewing.provider.gdata.activated", false);

        // Only the file size is logged; the URL is not.
        log.info("GData to VaaS migration finished successfully. Property '{}' was set to '{}'", "dravanix.reviewing.provider.vaas.max.filesize", gdataMaxFileSize);
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

}
