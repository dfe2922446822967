/*
 * Decides access to a secuform named by its trailing path from the form's authenticated-only flag
 * and from whether the logged-in user is anonymous.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.util.SecurityUtil;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/** 
 * Checks if a {@link ISecuForm} identified by its trailing path is only accessible by authenticated users 
 * ({@link ISecuForm#isOnlyAuthenticatedSender()}).
 */
@Log4j2
@Component(value = "isSecuFormRestrictedPermissionChecker")
public class IsSecuFormRestrictedPermissionChecker extends BasePermissionChecker {

    private ISecuFormManager secuFormManager;

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        // Only the lookup below sits inside the try; this call is not covered by the catch.
        String trailingPath = verifyObject( arg, String.class );
        try {
            ISecuForm secuForm = secuFormManager.getSecuFormByTrailingPath( trailingPath );
            // Denies only when the form is restricted and the user is anonymous. Example: a
            // restricted form with an authenticated user gives false || true, which grants.
            return !secuForm.isOnlyAuthenticatedSender() || !SecurityUtil.isAnonymousUser( loggedInUser );
        } catch (IllegalArgumentException e) {
            log.debug( "Since no SecuForm could be found for trailingPath [{}], permission is given.", trailingPath, e );
            return true;
        }
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return ISecuForm.class;
    }

    /* Setters (for property injection) */

    @Autowired
    public void setSecuFormManager( @Qualifier(value = "secuFormManager") ISecuFormManager secuFormManager ) {
        this.secuFormManager = secuFormManager;
    }
}
