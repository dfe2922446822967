/*
 * Spring wiring for the template module: one ConfigManagerAdapter built over the platform config
 * manager is shared by the renderer, the message source and the section builders. The beans form a
 * chain from the config adapter to NotificationMessageSource, TemplateMessages,
 * CreateDefaultSections and CreateTemplateDataWithDefaultSections, and Spring creates them in that
 * order.
 */
package com.dravanix.notification.domain.template.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.notification.domain.template.application.CreateDefaultSections;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TemplateConfiguration {
    /**
     * Renderer template paths start here, inside the email-templates webjar on the classpath.
     */
    public static final String DEFAULT_LOAD_PATH_PREFIX =
            "/META-INF/resources/webjars/email-templates/src/templates/";

    @Bean
    ConfigManagerAdapter configManagerAdapter(IConfigManager configManager) {
        return new ConfigManagerAdapter(configManager);
    }

    @Bean
    RenderTemplate renderTemplate(ConfigManagerAdapter configManagerAdapter) {
        // A fresh VelocityEngine is passed in because RenderTemplate configures and initialises it
        // itself.
        return new RenderTemplate(new VelocityEngine(), DEFAULT_LOAD_PATH_PREFIX,
                configManagerAdapter);
    }

    @Bean
    CreateDefaultSections createDefaultSections(TemplateMessages messages,
            ConfigManagerAdapter configManagerAdapter) {
        return new CreateDefaultSections(messages, configManagerAdapter);
    }

    @Bean
    CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections(
            ConfigManagerAdapter configManagerAdapter,
            CreateDefaultSections createDefaultSections,
            IModuleConfigManager moduleConfigManager) {
        return new CreateTemplateDataWithDefaultSections(configManagerAdapter,
                createDefaultSections, moduleConfigManager);
    }

    @Bean
    NotificationMessageSource notificationMessageSource(
            ConfigManagerAdapter configManagerAdapter) {
        // This uses the config-driven constructor, so cache time and encoding are fixed from
        // config when the bean is created.
        return new NotificationMessageSource(configManagerAdapter);
    }

    @Bean
    TemplateMessages templateMessages(NotificationMessageSource notificationMessageSource) {
        return new TemplateMessages(notificationMessageSource);
    }
}
