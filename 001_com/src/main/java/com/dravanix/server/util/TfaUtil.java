/*
 * Two-factor authentication helpers for SMS codes and authenticator apps. They put tfa flags into
 * a Spring MVC ModelAndView, mask phone numbers, and classify users by obligation and phone setup.
 * The registration and login entry points differ only in where the obligation decision comes from,
 * and both then go through addTfaToModel. The class holds no state, and every method is static.
 */
package com.dravanix.server.util;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.User;
import com.dravanix.service.ISecurityService;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@UtilityClass
public class TfaUtil {

    public static final String TFA_CODE_INPUT = "tfaCodeInput",
        SEND_TFACODE = "SEND_TFACODE", SUBMIT_TFA_FORM = "SUBMIT_TFA_FORM";

    public static void addTfaRegistrationToModel(
        final ModelAndView modelAndView, final ISecurityService securityService, final IUser user) {
        // With no user, the method only logs, and the model gets no tfaUser attribute at all.
        if (user == null) {
            log.warn("Can not handle tfa for registration since user is not defined.");
            return;
        }
        // For registration the security service decides the obligation; for login the global
        // dravanix.obligation.tfa.login flag does.
        addTfaToModel(modelAndView, user, securityService.checkTfaObligationForUser(user));
    }

    public static void addTfaLoginToModel(
            final ModelAndView modelAndView, final IConfigManager configManager, final IUser user) {
        if (user == null) {
            log.warn("Can not handle tfa for login since user is not defined.");
            return;
        }
        addTfaToModel(modelAndView, user, configManager.findValueBoolean("dravanix.obligation.tfa.login"));
    }

    /**
     * tfaUser is always set. When it is true, exactly one of anonymizedPhone or
     * prohibitAuthentication is added, depending on whether the user has a phone.
     */
    private static void addTfaToModel(final ModelAndView modelAndView, final IUser user, final boolean addTfa) {
        modelAndView.addObject("tfaUser", addTfa);
        if (addTfa) {
            final String userPhone = user.getPhone();
            if (StringUtils.isNotEmpty(userPhone)) {
                modelAndView.addObject("anonymizedPhone", anonymizePhoneNumber(userPhone));
            } else {
                modelAndView.addObject("prohibitAuthentication", true);
            }

        }
    }

    @NotNull
    public static String anonymizePhoneNumber(final String userPhone) {
        // The middle is replaced by stars, half the length long, and the result is capped at
        // length minus one. For example, "0123456789" becomes "01*****89". Numbers of four
        // characters or fewer come back unchanged because the cap is too small for abbreviation. A
        // null phone throws from length().
        return StringUtils.abbreviateMiddle(
                userPhone, StringUtils.repeat("*", userPhone.length() / 2), userPhone.length() - 1);
    }

    /**
     * Identifies a user that is obligated to 2FA login but has no phone set up.
     */
    public static boolean isTfaObligatedUserWithoutPhone(final User user) {

        if (user == null) {
            return false;
        }

        // If the user is obligated but no group enables the login flag, the user must also be
        // automatically generated to count.
        if (TfaUtil.isUserDarObligated(user)) {
            return user.isAutomaticallyGenerated() &&
                StringUtils.isEmpty(user.getPhone()) && user.isTfaObligated();
        }

        // All other users count when they have no phone and are obligated.
        return StringUtils.isEmpty(user.getPhone()) && user.isTfaObligated();
    }

    public static boolean isTfaSmsActivatedForLoggedinUser(final IConfigManager configManager) {
        // BooleanUtils.isTrue maps a null flag to false.
        return BooleanUtils.isTrue(configManager.findValueBoolean("dravanix.obligation.tfa.login"));
    }

    /**
     * True when the user is tfaObligated but no group sets dravanix.obligation.tfa.login to true.
     */
    private static boolean isUserDarObligated(final User user) {
        if (user == null) {
            return false;
        }

        // A group whose property is null counts as not enabling the login flag. getGroups() must
        // not be null.
        return user.isTfaObligated() && BooleanUtils.isFalse(user
            .getGroups()
            .stream()
            .anyMatch(
                group -> group.getProperty("dravanix.obligation.tfa.login") != null
                    && (boolean) group.getProperty("dravanix.obligation.tfa.login")));
    }

    public static boolean isTfaAuthAppActivatedForLoggedinUser(final User user, final IConfigManager configManager) {
        // Returns true at the first group whose app flag is TRUE. Otherwise the last group's value
        // is returned, and with no groups the result stays false.
        Boolean activated = false;
        for (IUserGroup g : user.getGroups()) {
            activated = (Boolean) configManager.findValueOnPropertyProvider("dravanix.obligation.tfa.app", g);
            if (Boolean.TRUE.equals(activated)) {
                return true;
            }
        }
        return activated;
    }

}
