/*
 * Builds the whole Log4j configuration in code. It creates one console appender and five
 * size-rolled file appenders under the home folder's "logs" directory, then loggers that route
 * package names to them. Levels and rolling settings come from the config manager when one has
 * been set. Without it, levels are read from system properties and the other settings take fixed
 * defaults. The config manager must therefore be set before getConfiguration runs. Because the
 * only supported type is "*", Log4j can use this factory for any configuration source.
 */
package com.dravanix.server.log;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IConfigManagerAware;
import com.dravanix.domain.commons.infrastructure.ActorAwareDomainEventPublisher;
import com.dravanix.util.HomeFolderUtil;
import com.dravanix.util.Stages;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.plugins.Plugin;

@Order(1)
@Plugin(name = "CustomConfigurationFactory", category = ConfigurationFactory.CATEGORY)
public class CustomConfigurationFactory extends ConfigurationFactory implements IConfigManagerAware {

    /**
     * Fallback levels, used when a level key is missing or holds an unknown name. The securoom
     * events level has no config key and is always used as is.
     */
    protected static final Level DEFAULT_LOG_LEVEL_ROOT = Level.WARN;
    protected static final Level DEFAULT_LOG_LEVEL_DRAVANIX = Level.INFO;
    protected static final Level DEFAULT_LOG_LEVEL_DRAVANIX_STORAGE = Level.INFO;
    protected static final Level DEFAULT_LOG_LEVEL_DRAVANIX_SECURITY = Level.WARN;
    protected static final Level DEFAULT_LOG_LEVEL_DRAVANIX_PERSISTENCE = Level.WARN;
    protected static final Level DEFAULT_LOG_LEVEL_DRAVANIX_SECUROOM_EVENTS = Level.TRACE;

    private static final String ADDITIVITY_TAG = "additivity";
    private static final String ROLLING_STORAGE_APPENDER = "rolling-storage";
    private static final String ROLLING_SERVERLOG_APPENDER = "rolling-serverlog";
    private static final String ROLLING_SECURITY_APPENDER = "rolling-security";
    private static final String ROLLING_PERSISTENCE_APPENDER = "rolling-persistence";
    private static final String ROLLING_SECUROOM_EVENTS_APPENDER = "rolling-securoom-events";
    private static final String STDOUT_APPENDER = "Stdout";
    private static final String DRAVANIX_SERVER_LOGFILE_NAME = "dravanix-server.log";
    private static final String DRAVANIX_STORAGE_LOGFILE_NAME = "storage.log";
    private static final String DRAVANIX_SECURITY_LOGFILE_NAME = "security.log";
    private static final String DRAVANIX_PERSISTENCE_LOGFILE_NAME = "persistence.log";
    private static final String DRAVANIX_SECUROOM_EVENTS_LOGFILE_NAME = "securoom-events.log";
    private static final String LOGFILE_CHARSET = "UTF-8";
    private static final String LOGS_SUB_PATH = "logs";
    
    /**
     * %replace removes CR and LF from the message so each event stays on one line. Any exception
     * is still printed after the line break through %ex. The level pattern defaults to %5p unless
     * LOG_LEVEL_PATTERN is defined.
     */
    protected static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %highlight{${LOG_LEVEL_PATTERN:-%5p}}{FATAL=red, ERROR=red, WARN=yellow, INFO=green, " +
            "DEBUG=green, TRACE=green} %style{${sys:PID}}{magenta} --- [%15.15t] %style{%-40.40c{1.}}{cyan} : %replace{%m}{(\r\n|\n|\r)}{}%n%ex";


    /**
     * Null until setConfigManager is called. Every getter below checks for null and falls back to
     * system properties or defaults.
     */
    private IConfigManager configManager;

    /**
     * Adds one RollingRandomAccessFile appender that rolls when the file reaches the trigger size.
     * Archives are the file name plus a date and an index, zipped. The same max value sets both
     * the rollover window and the Delete threshold. Delete looks only in the log directory (depth
     * 1) and removes files matching "<name>*" once their count exceeds that max. With fileIndex
     * "min", the newest archive takes the lowest index.
     */
    private void addRollingFileAppender(final Path logfile, final String appenderName,
                                        final String rollingTriggerSize, final ConfigurationBuilder<BuiltConfiguration> builder) {

        var rollingStrategyMax = getRollingStrategyMax();

        LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout")
                     .addAttribute("pattern", PATTERN)
                     .addAttribute("charset", LOGFILE_CHARSET);
        
        ComponentBuilder policiesBuilder = builder.newComponent("Policies")
                            .addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", rollingTriggerSize));
        
           ComponentBuilder ifFileNameBuilder = builder.newComponent("IfFileName")
                .addAttribute("glob", logfile.getFileName().toString() + "*");
           
           ComponentBuilder ifAccumulatedFileCountBuilder = builder.newComponent("IfAccumulatedFileCount")
                .addAttribute("exceeds", rollingStrategyMax);
           
           ComponentBuilder deleteBuilder = builder.newComponent("Delete").addAttribute("basePath", logfile.getParent())
                .addAttribute("maxDepth", "1")
                .addComponent(ifFileNameBuilder)
                .addComponent(ifAccumulatedFileCountBuilder);
            
            ComponentBuilder rolloverStrategyBuilder = builder.newComponent("DefaultRolloverStrategy")
                                  .addAttribute("max", rollingStrategyMax).addAttribute("fileIndex", "min")
                                  .addComponent(deleteBuilder);
            
            builder.add(builder.newAppender(appenderName, "RollingRandomAccessFile")
                                    .addAttribute("fileName", logfile.toString())
                                    .addAttribute("immediateFlush", getDravanixImmediateFlush())
                                    .addAttribute("filePattern", logfile + "-%d{MM-dd-yy}-%i.log.zip")
                                    .add(layoutBuilder)
                                    .addComponent(policiesBuilder)
                                    .addComponent(rolloverStrategyBuilder));
    }

    /**
     * The trigger size is read once and shared by all five file appenders. Loggers refer to
     * appenders only by their name constants, so every name used in a logger must match an
     * appender added here. A status level of WARN hides Log4j's own internal messages below WARN.
     */
    private Configuration createConfiguration(String name, ConfigurationBuilder<BuiltConfiguration> builder) {
    	builder.setStatusLevel(Level.WARN);
        builder.setConfigurationName(name);

        String rollingTriggerSize = getRollingTriggerSize();

        // The console layout uses the same pattern but sets no charset attribute, unlike the file
        // appenders.
        AppenderComponentBuilder stdoutAppenderBuilder = builder
                .newAppender(STDOUT_APPENDER, "CONSOLE").addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);

        stdoutAppenderBuilder.add(builder.newLayout("PatternLayout").addAttribute("pattern", PATTERN));
        builder.add(stdoutAppenderBuilder);

        addRollingFileAppender(getDravanixServerLogFile(), ROLLING_SERVERLOG_APPENDER, rollingTriggerSize,
                builder);

        addRollingFileAppender(getDravanixStorageLogFile(), ROLLING_STORAGE_APPENDER, rollingTriggerSize,
                builder);
        
        addRollingFileAppender(getDravanixSecurityLogFile(), ROLLING_SECURITY_APPENDER, rollingTriggerSize,
                builder);
        
        addRollingFileAppender(getDravanixPersistenceLogFile(), ROLLING_PERSISTENCE_APPENDER, rollingTriggerSize,
                builder);
        
        addRollingFileAppender(getDravanixSecuroomEventsLogFile(), ROLLING_SECUROOM_EVENTS_APPENDER, rollingTriggerSize,
                builder);
        
        // Log4j picks the most specific logger name for each event. For example,
        // "org.springframework.security" goes to the security file at its own level, not to the
        // server log through "org.springframework", and "com.dravanix.storage" wins over
        // "com.dravanix".
        addGeneralLogging(builder);
        addSecurityLogging(builder);
        addRootLogging(builder);
        addStorageLogging(builder);
        addThirdPartyLogging(builder);
        addSecuroomEventsLogging(builder);
        
        return builder.build();
    }

    /**
     * Unlike the other loggers, this one sets no additivity attribute. Events at TRACE and above
     * therefore go to the events file and then also pass to the appenders of parent loggers.
     */
    private void addSecuroomEventsLogging(final ConfigurationBuilder<BuiltConfiguration> builder) {

        builder.add(builder.newLogger(ActorAwareDomainEventPublisher.class.getCanonicalName(), DEFAULT_LOG_LEVEL_DRAVANIX_SECUROOM_EVENTS)
                     .add(builder.newAppenderRef(ROLLING_SECUROOM_EVENTS_APPENDER)));

    }

    /**
     * Additivity false stops events from being written to the console a second time through the
     * root logger. The ThresholdFilter accepts DEBUG and above and denies TRACE. So even with the
     * level key set to TRACE, trace events from these packages are dropped.
     */
    private void addGeneralLogging(final ConfigurationBuilder<BuiltConfiguration> builder) {

        builder.add(builder.newLogger("com.dravanix", getDravanixLoggerLevel())
                      .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                      .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false)
                      .add(builder.newFilter("ThresholdFilter", Filter.Result.ACCEPT,
                                      Filter.Result.DENY).addAttribute("level", Level.DEBUG.name())));
    }

    /**
     * Each third-party logger pins its own level and writes to the server log and the console.
     * "org.quartz" follows the configurable dravanix level rather than a fixed one.
     */
    private void addThirdPartyLogging(final ConfigurationBuilder<BuiltConfiguration> builder) {
        builder.add(builder.newLogger("liquibase", Level.INFO)
                            .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
            
        builder.add(builder.newLogger("javamelody", Level.WARN)
                            .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
        
           builder.add(builder.newLogger("org.dozer.config.GlobalSettings", Level.WARN)
                            .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
           builder.add(builder.newLogger("org.dozer", Level.WARN)
                        .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                        .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
        
           builder.add(builder.newLogger("org.springframework", Level.WARN)
                            .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
        
        
        builder.add(builder.newLogger("org.quartz", getDravanixLoggerLevel())
                            .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
        
        // This more specific name overrides the WARN set for "org.springframework", so only errors
        // from this handler are logged.
        builder.add(builder.newLogger("org.springframework.web.servlet.resource.ResourceHttpRequestHandler", Level.ERROR)
                .add(builder.newAppenderRef(ROLLING_SERVERLOG_APPENDER))
                .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));

		// GraphQL subscriptions websocket messages
        // (more verbose on the testing stage, console only)
		builder.add(builder.newLogger("com.netflix.graphql.dgs.subscriptions.websockets", Stages.isTestingStage() ? Level.INFO : Level.WARN)
                        .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
    }
    
    /**
     * Both storage packages write to the storage file, and Hibernate writes to the persistence
     * file, each at its configured level.
     */
    private void addStorageLogging(final ConfigurationBuilder<BuiltConfiguration> builder) {
            builder.add(builder.newLogger("com.dravanix.storage", getDravanixStorageLoggerLevel())
                            .add(builder.newAppenderRef(ROLLING_STORAGE_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
        
            builder.add(builder.newLogger("com.dravanix.server.manager.storage", getDravanixStorageLoggerLevel())
                            .add(builder.newAppenderRef(ROLLING_STORAGE_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
            
            builder.add(builder.newLogger("org.hibernate", getDravanixPersistenceLoggerLevel())
                .add(builder.newAppenderRef(ROLLING_PERSISTENCE_APPENDER))
                .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
            
            // Only true when a config manager is present and show_sql is set. The two subpackage
            // loggers then override the general Hibernate level with DEBUG and TRACE.
            if (getShowSql()) {
                builder.add(builder.newLogger("org.hibernate.SQL", Level.DEBUG)
                    .add(builder.newAppenderRef(ROLLING_PERSISTENCE_APPENDER))
                    .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
                builder.add(builder.newLogger("org.hibernate.type", Level.TRACE)
                    .add(builder.newAppenderRef(ROLLING_PERSISTENCE_APPENDER))
                    .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
            }
    }

    /**
     * The root logger writes only to the console, so any package not named above never reaches a
     * log file. It uses the same DEBUG threshold filter as the general logger.
     */
    private void addRootLogging(final ConfigurationBuilder<BuiltConfiguration> builder) {

        builder.add(builder.newRootLogger(getDravanixRootLoggerLevel())
                            .add(builder.newAppenderRef(STDOUT_APPENDER))
                            .add(builder.newFilter("ThresholdFilter", Filter.Result.ACCEPT,
                                            Filter.Result.DENY).addAttribute("level", Level.DEBUG.name())));

    }
    
    /**
     * "com.dravanix.server.authentication" lies under "com.dravanix", but this more specific
     * logger sends its events to the security file instead of the server log.
     */
    private void addSecurityLogging(ConfigurationBuilder<BuiltConfiguration> builder) {
            builder.add(builder.newLogger("org.springframework.security", getDravanixSecurityLoggerLevel())
                            .add(builder.newAppenderRef(ROLLING_SECURITY_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
        
            builder.add(builder.newLogger("com.dravanix.server.authentication", getDravanixSecurityLoggerLevel())
                            .add(builder.newAppenderRef(ROLLING_SECURITY_APPENDER))
                            .add(builder.newAppenderRef(STDOUT_APPENDER)).addAttribute(ADDITIVITY_TAG, false));
    }

    /**
     * Runs once per log-file getter, so five times for each configuration build. It reports
     * through System.out and System.err because logging is still being set up. When directory
     * creation fails, the path is returned anyway and the appenders point into a directory that is
     * missing.
     */
    private Path createLogPathIfNotExists() {

        Path path = getHomeFolderPath().resolve(LOGS_SUB_PATH);
        try {
            if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
                System.out.println("Create directories for log files: " + path);
                Files.createDirectories(path);
            }
        } catch (IOException e) {
            System.err.println("Encountered exception on creating directories for log files!");
            System.err.println(e);
        }
        return path;
    }

    /**
     * Both overloads build a fresh configuration from code and ignore the location and the source
     * contents. The second uses the source's toString as the configuration name.
     */
    @Override
    public Configuration getConfiguration(final LoggerContext loggerContext, final String name, final URI configLocation) {
        return createConfiguration(name, newConfigurationBuilder());
    }

    @Override
    public Configuration getConfiguration(final LoggerContext loggerContext, final ConfigurationSource source) {
        return getConfiguration(loggerContext, source.toString(), null);
    }

    protected Level getDravanixLoggerLevel() {
        return getLogLevel("dravanix.log.appender.dravanix.level", DEFAULT_LOG_LEVEL_DRAVANIX);
    }

    protected Path getDravanixPersistenceLogFile() {
        return this.createLogPathIfNotExists().resolve(DRAVANIX_PERSISTENCE_LOGFILE_NAME);
    }

    protected Level getDravanixPersistenceLoggerLevel() {
        return getLogLevel("dravanix.log.appender.persistence.level", DEFAULT_LOG_LEVEL_DRAVANIX_PERSISTENCE);
    }

    protected Level getDravanixStorageLoggerLevel() {
        return getLogLevel("dravanix.log.appender.storage.level", DEFAULT_LOG_LEVEL_DRAVANIX_STORAGE);
    }

    protected Level getDravanixRootLoggerLevel() {
        return getLogLevel("dravanix.log.appender.root.level", DEFAULT_LOG_LEVEL_ROOT);
    }

    protected Path getDravanixSecurityLogFile() {
        return this.createLogPathIfNotExists().resolve(DRAVANIX_SECURITY_LOGFILE_NAME);
    }

    protected Level getDravanixSecurityLoggerLevel() {
        return getLogLevel("dravanix.log.appender.security.level", DEFAULT_LOG_LEVEL_DRAVANIX_SECURITY);
    }

    protected Path getDravanixServerLogFile() {
        return this.createLogPathIfNotExists().resolve(DRAVANIX_SERVER_LOGFILE_NAME);
    }

    protected Path getDravanixStorageLogFile() {
        return this.createLogPathIfNotExists().resolve(DRAVANIX_STORAGE_LOGFILE_NAME);
    }

    protected Path getDravanixSecuroomEventsLogFile() {
        return this.createLogPathIfNotExists().resolve(DRAVANIX_SECUROOM_EVENTS_LOGFILE_NAME);
    }

    protected Path getHomeFolderPath() {
        return HomeFolderUtil.getInstance().getHomeFolder();
    }

    /**
     * Reads the key from the config manager when present, otherwise from the system property of
     * the same name. Level.toLevel returns the given default for null or unknown names. For
     * example, "debug" gives DEBUG, while "verbose" or an absent key gives the default.
     */
    protected Level getLogLevel(final String loggerKey, final Level defaultLevel) {
        return Level.toLevel(this.configManager != null ? this.configManager.findValueString(loggerKey) : System.getProperty(loggerKey),
                defaultLevel);
    }

    protected boolean getShowSql() {
        return this.configManager != null && this.configManager.findValueBoolean("dravanix.log.hibernate.show_sql");
    }

    /**
     * Defaults to true without a config manager; otherwise it follows the immediateflush key.
     */
    protected boolean getDravanixImmediateFlush() {
        return this.configManager == null || this.configManager.findValueBoolean("dravanix.log.appender.immediateflush");
    }

    /**
     * Falls back to 10 archives when there is no config manager or the key yields null.
     */
    protected int getRollingStrategyMax() {

        Integer maxFiles = this.configManager != null ? this.configManager
                .findValueInteger("dravanix.log.appender.rotation.files.amount") : null;

        return maxFiles != null ? maxFiles : 10;
    }

    /**
     * The "100MB" default applies only when no config manager is set.
     */
    protected String getRollingTriggerSize() {

        return this.configManager != null ? this.configManager
                .findValueString("dravanix.log.appender.rotation.triggersize") : "100MB";
    }

    @Override
    protected String[] getSupportedTypes() {

        return new String[] { "*", };
    }

    /**
     * Re-reads every value on each call, so the string reflects the config manager that is current
     * at that moment. The storage level is not included, and the securoom events level is shown as
     * the fixed constant.
     */
    @Override
    public String toString() {

        Level dravanixLoggerLevel = getDravanixLoggerLevel();
        Level dravanixSecurityLoggerLevel = getDravanixSecurityLoggerLevel();
        Level dravanixRootLoggerLevel = getDravanixRootLoggerLevel();
        Level dravanixPersistenceLoggerLevel = getDravanixPersistenceLoggerLevel();
        String rollingSummary = getRollingTriggerSize() + ", " + getRollingStrategyMax();
        boolean showSql = getShowSql();
        boolean dravanixImmediateFlush = getDravanixImmediateFlush();

        return "Log Levels [ROOT: " + dravanixRootLoggerLevel + ", DRAVANIX: " + dravanixLoggerLevel + ", SECURITY: " + dravanixSecurityLoggerLevel
                    + ", PERSISTENCE: " + dravanixPersistenceLoggerLevel + ", SECUROOM EVENTS: " + DEFAULT_LOG_LEVEL_DRAVANIX_SECUROOM_EVENTS + ", " +
                    "ROLL OVER " + rollingSummary + ", " + "SHOW_SQL " + showSql + ", " + "IMMEDIATE FLUSH " + dravanixImmediateFlush;
    }

    /**
     * Only configurations built after this call use the manager; a configuration that was already
     * built is not rebuilt here.
     */
    public void setConfigManager(final IConfigManager configManager) {
        this.configManager = configManager;
    }

}
