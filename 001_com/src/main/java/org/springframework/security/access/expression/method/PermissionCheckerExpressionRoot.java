/*
 * Exposes functions for method-security expressions that hand the authorization decision to
 * permission-checker beans looked up by name. The intercepted invocation, the application context
 * and the logged-in user must be set through the setters before checkMethod or checkParam runs,
 * because each call reads them. checkParam passes one argument of the intercepted method to the
 * checker, while checkMethod passes null.
 */
package org.springframework.security.access.expression.method;

import com.dravanix.model.IUser;
import com.dravanix.server.security.method.checker.IPermissionChecker;

import lombok.Setter;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.Authentication;

public class PermissionCheckerExpressionRoot extends MethodSecurityExpressionRoot {

    @Setter
    private MethodInvocation methodInvocation;
    @Setter
    private ApplicationContext applicationContext;
    @Setter
    private IUser loggedInUser;

    public PermissionCheckerExpressionRoot(final Authentication authentication) {
        super(authentication);
    }

    private boolean callPermissionChecker(final String permissionCheckerBeanName, final Object entity) {
        // The named bean must implement IPermissionChecker, or this cast throws
        // ClassCastException.
        final IPermissionChecker permissionChecker =
                (IPermissionChecker) applicationContext.getBean(permissionCheckerBeanName);
        return permissionChecker.checkPermission(loggedInUser, entity);
    }

    public boolean checkMethod(final String permissionCheckerBeanName) {
        return callPermissionChecker(permissionCheckerBeanName, null);
    }

    public boolean checkParam(final int parameterIndex, final String permissionCheckerBeanName) {
        if (parameterIndex < 0) {
            throw new IllegalArgumentException("Index must be greater or equal to zero!");
        }

        final Object[] arguments = methodInvocation.getArguments();
        // With two arguments the valid indexes are 0 and 1, so index 2 is rejected here rather
        // than failing on array access.
        if (parameterIndex >= arguments.length) {
            throw new IllegalArgumentException("Index must be less than the number of arguments on the method signature!");
        }

        final Object entity = arguments[parameterIndex];
        return callPermissionChecker(permissionCheckerBeanName, entity);
    }

    /**
     * Checks the first argument, so a method with no arguments makes this throw
     * IllegalArgumentException.
     */
    public boolean checkParam(final String permissionCheckerBeanName) {
        return checkParam(0, permissionCheckerBeanName);
    }

}
