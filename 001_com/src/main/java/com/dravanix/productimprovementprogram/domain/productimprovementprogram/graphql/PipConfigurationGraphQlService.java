/*
 * Answers the fetchPipConfiguration GraphQL query. It resolves the current user, asks
 * PipConfigurationPropertiesService for that user's PIP configuration, and turns the outcome into
 * either a PipConfigurationContentGraphQlView or a thrown DomainErrorException. The user lookup
 * must come first because the configuration is loaded by the user's id.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.graphql;

import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationProperties;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.PipError;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsQuery;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class PipConfigurationGraphQlService {

    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final PipConfigurationPropertiesService pipConfigurationPropertiesService;

    @DgsQuery
    public PipConfigurationContentGraphQlView fetchPipConfiguration() {
        SecutransferUser authenticatedUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();
        Either<PipError, PipConfigurationProperties> result = pipConfigurationPropertiesService.getPipConfigurationProperties(authenticatedUser.getId().getId());
        // A failed Either becomes an exception carrying the PipError reason's error code, so
        // clients get a domain error instead of a value. result.get() below runs only on success,
        // where it cannot throw.
        if(Result.hasFailed(result)) throw DomainErrorException.from(Result.getFailure(result).getReason().getErrorCode());
        return PipConfigurationContentGraphQlView.from(result.get());
    }
}
