/*
 * Builds the root object that method security expressions are evaluated against, using a
 * PermissionCheckerExpressionRoot in place of the default root. Into that root it copies the
 * handler's role prefix, permission evaluator, trust resolver and role hierarchy, together with
 * the current invocation, the application context and the logged-in user. The context comes from
 * setApplicationContext, so that call must happen before any root is created.
 */
package com.dravanix.server.security.method;

import com.dravanix.server.security.AuthenticationHelper;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.access.expression.method.PermissionCheckerExpressionRoot;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Deprecated(since = "4.11", forRemoval = true)
@Component
public class CustomMethodSecurityExpressionHandler extends DefaultMethodSecurityExpressionHandler implements ApplicationContextAware {

	/**
	 * Kept locally so that each new root can receive it; it is set only in setApplicationContext.
	 */
	private ApplicationContext applicationContext;

	@Override
	protected MethodSecurityExpressionOperations createSecurityExpressionRoot(Authentication authentication, MethodInvocation mi) {
		PermissionCheckerExpressionRoot expressionRoot = new PermissionCheckerExpressionRoot(authentication);
		expressionRoot.setDefaultRolePrefix(getDefaultRolePrefix());
		expressionRoot.setPermissionEvaluator(getPermissionEvaluator());
		expressionRoot.setMethodInvocation(mi);
		expressionRoot.setApplicationContext(applicationContext);
		expressionRoot.setTrustResolver(getTrustResolver());
		expressionRoot.setRoleHierarchy(getRoleHierarchy());
		// The logged-in user is looked up each time a root is created, so every secured invocation
		// sees the user current at that moment.
		expressionRoot.setLoggedInUser(AuthenticationHelper.getLoggedInUser());
		return expressionRoot;
	}

	@Override
	@Autowired
	public void setApplicationContext(final ApplicationContext applicationContext) {
		// The super call keeps the parent's own handling of the context in addition to this
		// class's local copy.
		super.setApplicationContext(applicationContext);
		this.applicationContext = applicationContext;
	}

}
