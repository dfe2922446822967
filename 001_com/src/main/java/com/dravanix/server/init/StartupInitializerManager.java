/*
 * Runs every injected IStartupInitializer once after the application context starts, in the order
 * of the injected list. It times the initializers that report themselves enabled, stops at the
 * first failure by wrapping it in StartupInitializerRuntimeException, and logs the base URL at the
 * end. The finished flag, which the health indicator reads, is set only after every initializer
 * has returned normally.
 */
package com.dravanix.server.init;

import com.dravanix.util.ReflectionUtil;

import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Log4j2
@Component
public class StartupInitializerManager implements ApplicationRunner {


    private List<IStartupInitializer> startupInitializers;
    @Value("${dravanix.base.url}")
    private String baseUrl;

    /**
     * Volatile because it is written by the runner thread and read by health checks on other
     * threads.
     */
    @Getter
    private volatile boolean finished = false;

    private void runInternal() {
        // Sums only the times of enabled initializers, so runs of 120 ms and 30 ms give 150. An
        // @Async init counts only the time taken to hand it off.
        long startupTime = 0;
        Assert.notEmpty(startupInitializers, "Not startup initializers found");
        log.info("Found #{} startup initializer", startupInitializers.size());

        for (IStartupInitializer startupInitializer : startupInitializers) {
            try {
                if (startupInitializer.enabled()) {
                    final StopWatch stopWatch = StopWatch.createStarted();
                    startupInitializer.init();
                    stopWatch.stop();
                    startupTime += stopWatch.getTime();
                    log.info("Initializer [{}] finished in {} ms.",
                            ReflectionUtil.getRealClass(startupInitializer.getClass()), stopWatch.getTime());
                } else {
                    log.debug("Initializer [{}] disabled.", ReflectionUtil.getRealClass(startupInitializer.getClass()));
                }
            } catch (Exception e) {
                // Checked exceptions are wrapped too, and the remaining initializers are skipped.
                // The message uses the runtime class name, which can differ from the real class
                // logged above.
                throw new StartupInitializerRuntimeException("Could not initialize using ["
                        + startupInitializer.getClass().getName()
                        + "]!", e);
            }
        }

        // A missing base URL only produces a warning and does not fail startup.
        if (StringUtils.isEmpty(baseUrl)) {
            log.warn("Mandatory property '{}' still not set", "dravanix.base.url");

        } else {
            log.info("Initialization of DRAVANIX SecuTransfer finished in {} ms. Please login to '{}' for administration.", startupTime, baseUrl);
        }
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        runInternal();
        // Reached only when runInternal returns normally; after an exception the flag stays false
        // and health stays down.
        this.finished = true;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Autowired
    public void setStartupInitializers(List<IStartupInitializer> startupInitializers) {
        this.startupInitializers = startupInitializers;
    }


}
