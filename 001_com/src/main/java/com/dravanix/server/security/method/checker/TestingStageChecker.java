package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.util.Stages;

import org.springframework.stereotype.Component;

/**
 * PermissionChecker used in Spring Security's {@link org.springframework.security.access.prepost.PreAuthorize} to
 * check if the current DRAVANIX stage is configured to be testing stage.
 *
 */
@Component("testingStageChecker")
public class TestingStageChecker extends BasePermissionChecker {

    @Override
    protected boolean check(IUser loggedInUser, Object param) {
        // Only the exact, case-sensitive stage name "testing" passes. The user and the parameter
        // are ignored, so every caller gets the same answer.
        return "testing".equals(Stages.getCurrentStage());
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        // No argument type is needed because requireArgument is false and check never reads the
        // parameter.
        return null;
    }

    @Override
    protected boolean requireArgument() {
        return false;
    }

    @Override
    protected boolean requireLoggedInUser() {
        return false;
    }
}
