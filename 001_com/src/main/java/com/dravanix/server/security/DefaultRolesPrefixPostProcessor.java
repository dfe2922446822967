/*
 * Spring bean post-processor that removes the default role prefix from four Spring Security
 * components as they are created, so role checks compare plain role names. With it,
 * hasRole('ADMIN') looks for the authority ADMIN instead of ROLE_ADMIN.
 */
package com.dravanix.server.security;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.PriorityOrdered;
import org.springframework.security.access.annotation.Jsr250MethodSecurityMetadataSource;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.web.access.expression.DefaultWebSecurityExpressionHandler;
import org.springframework.security.web.servletapi.SecurityContextHolderAwareRequestFilter;
import org.springframework.stereotype.Component;

@Component("defaultRolesPrefixPostProcessor")
@Log4j2
public class DefaultRolesPrefixPostProcessor implements BeanPostProcessor, PriorityOrdered {

    /**
     * Returns {@link PriorityOrdered#HIGHEST_PRECEDENCE} (ensures to run first).
     */
    @Override
    public int getOrder() {
        return PriorityOrdered.HIGHEST_PRECEDENCE;
    }

    /**
     * Instruct Spring Security not to add 'ROLE_' prefix to role names.
     */
    @Override
    public Object postProcessAfterInitialization(final Object bean, final String beanName) {

        // The four checks are independent, so a bean of several of these types has each prefix
        // cleared; the metadata source and both expression handlers get null, and the request
        // filter gets an empty string.
        if (bean instanceof Jsr250MethodSecurityMetadataSource) {
            ((Jsr250MethodSecurityMetadataSource) bean).setDefaultRolePrefix(null);
        }
        if (bean instanceof DefaultMethodSecurityExpressionHandler) {
            ((DefaultMethodSecurityExpressionHandler) bean).setDefaultRolePrefix(null);
        }
        if (bean instanceof DefaultWebSecurityExpressionHandler) {
            ((DefaultWebSecurityExpressionHandler) bean).setDefaultRolePrefix(null);
        }
        if (bean instanceof SecurityContextHolderAwareRequestFilter) {
            ((SecurityContextHolderAwareRequestFilter) bean).setRolePrefix("");
        }

        return bean;
    }

    /**
     * Nothing is changed before initialization; all the work happens once the beans are fully set
     * up.
     */
    @Override
    public Object postProcessBeforeInitialization(final Object bean, final String beanName) {
        return bean;
    }
}
