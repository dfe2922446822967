/*
 * Captcha operations that the server adds to ICaptchaService: resetting the lists, recording login
 * outcomes, creating captcha images and checking answers.
 */
package com.dravanix.server.manager.captcha;

import com.dravanix.service.ICaptchaService;

import java.awt.image.BufferedImage;

public interface ICaptchaManager extends ICaptchaService {

    void clearLists();

    void registerFailedAuthentication(String userIdentifier);

    void registerSuccessfulAuthentication(String userIdentifier);

    BufferedImage createCaptcha(String userIdentifier);

    void solveCaptcha(String userIdentifier, String captchaText);
}
