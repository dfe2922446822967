package com.dravanix.server.authentication;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;

/**
 * Hands the application context to code that is not created by Spring, such as the multipart file
 * item factory Tomcat creates. The context is available once this bean is created.
 */
public class ApplicationContextProvider implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    /**
     * @throws IllegalStateException if the context is not set yet
     */
    public static ApplicationContext getApplicationContext() {
        final ApplicationContext context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("Application context is not available yet!");
        }
        return context;
    }

    @Override
    public void setApplicationContext(@NonNull final ApplicationContext context) {
        setContext(context);
    }

    private static synchronized void setContext(final ApplicationContext context) {
        applicationContext = context;
    }
}
