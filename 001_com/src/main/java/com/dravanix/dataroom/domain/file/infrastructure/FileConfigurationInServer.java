/*
 * Spring configuration that wires the file clean-up machinery. It registers
 * FileCleanUpDatabaseEntity as an entity class and builds the repository and configuration used by
 * the event handler. It also declares four Quartz jobs, each paired with a cron trigger whose
 * expression comes from an application property. The job details and triggers are built by helper
 * methods from ICronConfiguration. The event handler that records deadlines exists only when the
 * new file clean-up release flag property is set. The job that consumes those deadlines is
 * declared regardless of the flag and checks it itself.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.server.cron.ICronConfiguration;
import com.dravanix.server.cron.PersistableCronTriggerFactoryBean;
import com.dravanix.state.domain.config.application.FindConfigurationService;

import java.util.Set;

import org.quartz.JobDetail;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;

@Configuration
public class FileConfigurationInServer implements ICronConfiguration {

    /**
     * Set bean naming the entity classes this module adds to the server.
     */
    @Bean
    Set<Class<?>> fileEntityClassesInServer() {
        return Set.of(FileCleanUpDatabaseEntity.class);
    }

    @Bean
    JobDetailFactoryBean fileCleanUpCronJob() {
        // The name string equals the method name, which is the bean name the trigger's @Qualifier
        // selects.
        return getJobDetailFactoryBean(FileCleanUpCronBean.class, "fileCleanUpCronJob");
    }

    @Bean
    PersistableCronTriggerFactoryBean fileCleanUpTrigger(
            @Qualifier("fileCleanUpCronJob") JobDetail fileCleanUpCronJob,
            @Value("${dravanix.securooms.fileCleanUp.cron.expression}") String cronExpression
    ) {
        // The @Value placeholder has no default, so a missing cron property fails startup.
        return getCronTriggerFactoryBean(fileCleanUpCronJob, cronExpression);
    }

    @Bean
    JobDetailFactoryBean newFileCleanUpCronJob() {
        return getJobDetailFactoryBean(NewFileCleanUpCronBean.class, "newFileCleanUpCronJob");
    }

    @Bean
    PersistableCronTriggerFactoryBean newFileCleanUpTrigger(
            @Qualifier("newFileCleanUpCronJob") JobDetail newFileCleanUpCronJob,
            @Value("${dravanix.securooms.newFileCleanUp.cron.expression}") String cronExpression
    ) {
        return getCronTriggerFactoryBean(newFileCleanUpCronJob, cronExpression);
    }

    @Bean
    JobDetailFactoryBean fileDeleteAfterPeriodCronJob() {
        return getJobDetailFactoryBean(DataroomRetentionCleanupCronBean.class, "fileDeleteAfterPeriodCronJob");
    }

    @Bean
    PersistableCronTriggerFactoryBean fileDeleteAfterPeriodTrigger(
            @Qualifier("fileDeleteAfterPeriodCronJob") JobDetail fileCleanUpCronJob,
            @Value("${dravanix.securooms.fileDeleteAfterPeriod.cron.expression}") String cronExpression
    ) {
        return getCronTriggerFactoryBean(fileCleanUpCronJob, cronExpression);
    }

    /**
     * Shared by the event handler that writes deadline rows and NewFileCleanUpCronBean, which
     * reads and removes them.
     */
    @Bean
    CleanUpFileDatabaseRepository cleanUpFileDatabaseRepository(FileCleanUpEntityRepository fileCleanUpEntityRepository) {
        return new CleanUpFileDatabaseRepository(fileCleanUpEntityRepository);
    }

    @Bean
    FileCleanUpConfiguration fileCleanUpConfiguration(FindConfigurationService findConfigurationService) {
        return new FileCleanUpConfiguration(findConfigurationService);
    }

    /**
     * ConditionalOnProperty creates the handler only when the property exists and is not false.
     * Without the handler, no deadlines are recorded from events.
     */
    @Bean
    @ConditionalOnProperty(value = "dravanix.releaseFlags.dataroom.newFileCleanUp.enabled")
    FileCleanUpRespondingHandler fileCleanUpRespondingHandler(
            FileCleanUpConfiguration fileCleanUpConfiguration,
            CleanUpFileDatabaseRepository cleanUpFileDatabaseRepository
    ) {
        return new FileCleanUpRespondingHandler(fileCleanUpConfiguration, cleanUpFileDatabaseRepository);
    }

    @Bean
    JobDetailFactoryBean dataroomEolCleanUpCronJob() {
        return getJobDetailFactoryBean(DataroomEolCleanUpCronBean.class, "dataroomEolCleanUpCronJob");
    }

    /**
     * This trigger reads its expression from the shares property group, not the securooms one used
     * above.
     */
    @Bean
    PersistableCronTriggerFactoryBean dataroomEolCleanUpTrigger(
            @Qualifier("dataroomEolCleanUpCronJob") JobDetail fileCleanUpCronJob,
            @Value("${dravanix.shares.dataroomEolCleanUp.cron.expression}") String cronExpression
    ) {
        return getCronTriggerFactoryBean(fileCleanUpCronJob, cronExpression);
    }

}
