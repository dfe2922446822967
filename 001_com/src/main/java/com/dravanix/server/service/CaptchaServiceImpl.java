/*
 * Answers, for an anonymous-role caller, whether a username must solve a captcha, by asking
 * ICaptchaManager.
 */
package com.dravanix.server.service;

import com.dravanix.server.manager.captcha.ICaptchaManager;
import com.dravanix.service.ICaptchaService;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("captchaService")
@AllArgsConstructor
public class CaptchaServiceImpl extends BaseService implements ICaptchaService {

    /**
     * Set by the Lombok all-args constructor, and replaceable through the denyAll setter, which
     * rejects callers that go through method security.
     */
    private ICaptchaManager captchaManager;

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isCaptchaRequired(String username) {
        return captchaManager.isCaptchaRequired(username);
    }

    @PreAuthorize("denyAll")
    public void setCaptchaManager(ICaptchaManager captchaManager) {
        this.captchaManager = captchaManager;
    }

}
