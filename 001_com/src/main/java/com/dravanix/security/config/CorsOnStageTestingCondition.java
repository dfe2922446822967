/*
 * Condition that matches only when Stages reports the testing stage; the condition context and the
 * annotation metadata are not consulted.
 */
package com.dravanix.security.config;

import com.dravanix.util.Stages;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

class CorsOnStageTestingCondition implements Condition {

    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
        return Stages.isStage("testing");
    }

}
