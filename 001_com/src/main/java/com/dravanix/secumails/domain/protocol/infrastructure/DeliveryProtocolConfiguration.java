/*
 * Spring wiring for download protocols. A single database-backed DownloadProtocoller bean named
 * downloadProtocol is shared by the save, cleanup and report-data use cases, and the event
 * listener receives the save use case. The configuration also registers both protocol entity
 * classes and schedules the cleanup job through Quartz. getCronTriggerFactoryBean and
 * getJobDetailFactoryBean come from ICronConfiguration.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.secumails.domain.protocol.model.CleanUpDownloadProtocol;
import com.dravanix.secumails.domain.protocol.model.CreateDownloadProtocolReportData;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolCleanUpCronJob;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocoller;
import com.dravanix.secumails.domain.protocol.model.SaveDownloadProtocol;
import com.dravanix.server.cron.ICronConfiguration;
import com.dravanix.server.cron.PersistableCronTriggerFactoryBean;

import jakarta.persistence.EntityManager;

import java.util.Set;

import org.quartz.JobDetail;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;

@Configuration
public class DeliveryProtocolConfiguration implements ICronConfiguration {
    @Bean
    Set<Class<?>> downloadProtocolEntityClasses() {
        // Both entity classes are exposed as a set-valued bean.
        return Set.of(DeliveryDownloadProtocolEntity.class, DownloadProtocolReportEntity.class);
    }

    /**
     * The method name gives the bean its name, downloadProtocol, which the qualifiers below depend
     * on.
     */
    @Bean
    DownloadProtocoller downloadProtocol(DownloadProtocolEntityRepository downloadProtocolEntityRepository, EntityManager em) {
      return new DownloadProtocolDatabaseRepository(downloadProtocolEntityRepository, em);
    }

    @Bean
    SaveDownloadProtocol saveDownloadProtocol(@Qualifier("downloadProtocol") DownloadProtocoller downloadProtocoller) {
        return new SaveDownloadProtocol(downloadProtocoller);
    }

    @Bean
    CleanUpDownloadProtocol cleanUpDownloadProtocol(@Qualifier("downloadProtocol") DownloadProtocoller downloadProtocoller) {
        return new CleanUpDownloadProtocol(downloadProtocoller);
    }

    @Bean
    CreateDownloadProtocolReportData createDownloadProtocolReportData(@Qualifier("downloadProtocol") DownloadProtocoller downloadProtocoller) {
        return new CreateDownloadProtocolReportData(downloadProtocoller);
    }

    /**
     * This bean name is the one the listener's event condition looks up, so renaming the method
     * disables that lookup.
     */
    @Bean
    DeliveryDownloadStartedServerEventListener deliveryDownloadStartedServerEventListener(@Qualifier("saveDownloadProtocol") SaveDownloadProtocol saveDownloadProtocol, IConfigManager configManager) {
        return new DeliveryDownloadStartedServerEventListener(saveDownloadProtocol, configManager);
    }


    /**
     * The cron expression comes from dravanix.delivery.protocol.download.cleanup.cron. There is no
     * default, so a missing property stops startup.
     */
    @Bean
    PersistableCronTriggerFactoryBean downloadProtocolCleanUpCronTrigger(
            @Qualifier("downloadProtocolCleanUpJob") JobDetail cronJob,
            @Value("${dravanix.delivery.protocol.download.cleanup.cron}") String cronExpression) {

        return getCronTriggerFactoryBean(cronJob, cronExpression);
    }

    /**
     * The bean name downloadProtocolCleanUpJob must match the qualifier on the trigger parameter
     * above.
     */
    @Bean
    JobDetailFactoryBean downloadProtocolCleanUpJob() {
        return getJobDetailFactoryBean(DownloadProtocolCleanUpCronJob.class, "downloadProtocolCleanUpCronJob");
    }
}
