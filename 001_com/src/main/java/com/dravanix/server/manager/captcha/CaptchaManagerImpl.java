/*
 * Decides when a user must solve a captcha, draws captcha images with Kaptcha and checks the
 * answers. Failed logins are counted per identifier in a case-insensitive blacklist, and a user
 * needs a captcha once their count reaches maxFailedAuths. When the blacklist holds
 * blackListThreshold entries or more, the class switches to a whitelist: then every identifier
 * needs a captcha unless a successful authentication whitelisted it. currentCaptchas keeps the
 * expected text from createCaptcha until solveCaptcha or a success removes it. A forced flag, set
 * through the Lombok setter, makes a captcha required for everyone.
 */
package com.dravanix.server.manager.captcha;

import com.dravanix.util.Stages;
import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.util.Config;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Setter
@Log4j2
@Component("captchaManager")
public class CaptchaManagerImpl implements ICaptchaManager {

    /**
     * Keyed by the exact identifier, unlike the case-insensitive lists, so "Alice" and "alice"
     * hold separate pending texts.
     */
    protected final Map<String, String> currentCaptchas = new ConcurrentHashMap<>();

    private final Producer captchaProducer;

    @Getter
    private boolean captchaForced;

    @Value("${dravanix.captcha.blacklist.threshold}")
    private int blackListThreshold;

    @Value("${dravanix.captcha.max.auth.failures}")
    private int maxFailedAuths;

    /**
     * Failure count per identifier. The case-insensitive ordering makes "Alice" and "alice" one
     * entry.
     */
    private final Map<String, Integer> blackList = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Set<String> whiteList = new ConcurrentSkipListSet<>(String.CASE_INSENSITIVE_ORDER);

    public CaptchaManagerImpl() {
        Properties properties = new Properties();
        // Eight characters on a 220 by 60 pixel image without a border.
        properties.put("kaptcha.textproducer.char.length", "8");
        properties.put("kaptcha.textproducer.font.names", "Roboto,Arial,Courier,Helvetica");
        properties.put("kaptcha.textproducer.char.space", "1");
        properties.put("kaptcha.background.clear.from", "LIGHT_GRAY");
        properties.put("kaptcha.background.clear.to", "DARK_GRAY");
        properties.put("kaptcha.border", "no");
        properties.put("kaptcha.image.width", "220");
        properties.put("kaptcha.image.height", "60");

        captchaProducer = new Config(properties).getProducerImpl();
    }

    private boolean checkForValidUserIdentifier(String userIdentifier) {
        return StringUtils.isNotEmpty(userIdentifier);
    }

    public void clearLists() {
        log.info("Cleaned Captcha Black-/Whitelists (#{}/#{})", blackList.size(), whiteList.size());
        blackList.clear();
        whiteList.clear();
        currentCaptchas.clear();
    }

    public BufferedImage createCaptcha(String userIdentifier) {
        if (isCaptchaRequired(userIdentifier)) {
            // The testing stage always uses the same fixed text. Other stages get random text from
            // Kaptcha.
            String captchaText = Stages.isTestingStage() ? "KAPTSCHA" : captchaProducer.createText();
            // An empty identifier still gets an image when captchas are forced, but no expected
            // text is stored for it, so solveCaptcha cannot accept it.
            if (checkForValidUserIdentifier(userIdentifier)) {
                currentCaptchas.put(userIdentifier, captchaText);
            }
            return captchaProducer.createImage(captchaText);
        } else {
            throw new IllegalArgumentException("User \"" + userIdentifier + "\" did not require a captcha");
        }
    }

    public boolean isCaptchaRequired(String userIdentifier) {
        boolean required;
        if (checkForValidUserIdentifier(userIdentifier)) {
            required = isCaptchaForced() || isCaptchaRequiredForUser(userIdentifier);
        } else {
            required = isCaptchaForced();
        }
        log.debug("Captcha required for user '{}': {}", userIdentifier, required);

        return required;
    }

    /**
     * Example with maxFailedAuths 3: counts 1 and 2 need no captcha, but 3 does. In whitelist
     * mode, a user with no failures still needs one unless whitelisted.
     */
    private boolean isCaptchaRequiredForUser(String userIdentifier) {
        if (!isThresholdReached()) {
            Integer attempts = blackList.get(userIdentifier);
            return attempts != null && isMaxFailedAuthsReached(attempts);
        } else {
            return !whiteList.contains(userIdentifier);
        }
    }

    private boolean isMaxFailedAuthsReached(int failedAuths) {
        return failedAuths >= maxFailedAuths;
    }

    private boolean isThresholdReached() {
        // In whitelist mode the blacklist no longer changes, so the mode stays until clearLists
        // empties it. The warning is then logged on every check.
        if (blackList.size() >= blackListThreshold) {
            // if true is returned, we use a whitelist approach
            log.warn("Threshold of #{} captcha blacklist entries reached. Using whitelist approach.",
                    blackListThreshold);
        }

        return blackList.size() >= blackListThreshold;
    }

    public void registerFailedAuthentication(String userIdentifier) {
        if (!checkForValidUserIdentifier(userIdentifier)) {
            return;
        }

        log.debug("Registered failed authentication for user '{}'", userIdentifier);
        if (!isThresholdReached()) {
            Integer failedAttempts = blackList.getOrDefault(userIdentifier, 0);
            // A user already at maxFailedAuths is not incremented, so counts never go beyond that
            // limit.
            if (!isMaxFailedAuthsReached(failedAttempts)) {
                blackList.put(userIdentifier, ++failedAttempts);

                log.info("Adding user '{}' to captcha blacklist due to #{}/{} failed login attempts",
                        userIdentifier, failedAttempts, maxFailedAuths);
            }
        } else {
            // In whitelist mode a failure only takes the user off the whitelist, and the blacklist
            // stays the same.
            log.info("Removing user '{}' from captcha whitelist due to too many failed login attempts",
                    userIdentifier);
            whiteList.remove(userIdentifier);
        }
    }

    public void registerSuccessfulAuthentication(String userIdentifier) {
        log.debug("Registering successful captcha authentication for '{}'", userIdentifier);

        if (!checkForValidUserIdentifier(userIdentifier)) {
            log.warn("Can not register successful captcha authentication for user identifier {}", userIdentifier);
            return;
        }

        // In blacklist mode a success erases the failure count, so no captcha is needed unless
        // forced. In whitelist mode it whitelists the user and leaves the blacklist size
        // unchanged.
        if (!isThresholdReached()) {
            Integer removedAttempts = blackList.remove(userIdentifier);
            // The pending captcha text is dropped as well, in both modes.
            currentCaptchas.remove(userIdentifier);

            if (removedAttempts != null) {
                log.info("Removed user '{}' from captcha blacklist. Had {} failed attempts.", userIdentifier,
                        removedAttempts);
            }
        } else {
            boolean add = whiteList.add(userIdentifier);
            currentCaptchas.remove(userIdentifier);
            log.info("Added user '{}' to captcha whitelist", userIdentifier);

            if (!add) {
                log.debug("User '{} was already on captcha whitelist", userIdentifier);
            }
        }
    }

    public void solveCaptcha(String userIdentifier, String captchaText) {
        if (StringUtils.isBlank(userIdentifier)) {
            throw new IllegalArgumentException("No userIdentifier was given");
        }
        // A user without a prior createCaptcha has no entry here. The lookup then yields null,
        // which never equals the answer, so the solve is rejected.
        String expectedCaptcha = currentCaptchas.get(userIdentifier);
        if (!isCaptchaRequired(userIdentifier)) {
            throw new IllegalArgumentException("User \"" + userIdentifier + "\" did not require a captcha");
        } else if (!captchaText.equals(expectedCaptcha)) {
            throw new IllegalArgumentException("Captcha solution was not correct");
        }
        // A correct answer counts as a successful authentication and also removes the pending
        // text, so the same text is not accepted twice.
        registerSuccessfulAuthentication(userIdentifier);
    }
}
