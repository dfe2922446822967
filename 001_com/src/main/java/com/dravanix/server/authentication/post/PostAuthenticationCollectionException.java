/*
 * Bundles several PostAuthenticationCheckException instances into one AuthenticationException with
 * a fixed message, exposed through the Lombok getter.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.server.authentication.exception.post.PostAuthenticationCheckException;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.security.core.AuthenticationException;

/**
 * Collects an aggregation of {@link PostAuthenticationCheckException}s
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class PostAuthenticationCollectionException extends AuthenticationException {
	private final List<PostAuthenticationCheckException> exceptions;

	public PostAuthenticationCollectionException(List<PostAuthenticationCheckException> exceptions) {
		super("Post authentication failed. See attached exceptions for details");

		// The list is assigned, not copied, so later changes by the caller show through
		// getExceptions. Equality includes this list plus the superclass's equals.
		this.exceptions = exceptions;
	}
}
