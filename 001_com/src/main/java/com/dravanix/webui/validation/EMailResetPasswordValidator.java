/*
 * Validates the password-reset request form. It checks the captcha against the current servlet
 * request, then that the email is present and well formed, and finally that the address does not
 * belong to an LDAP or SAML user, for whom the reset is refused. It must run inside a web request,
 * because the request is taken from RequestContextHolder.
 */
package com.dravanix.webui.validation;

import com.dravanix.dto.UserInfoDTO;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.service.user.IUserService;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.form.EMailFormBean;
import com.dravanix.webui.util.WebUiValidationUtil;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Log4j2
public class EMailResetPasswordValidator implements Validator {

    private static final String EMAIL_FIELD_NAME = "email";

    private IUserService userService;

    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService) {
        this.userService = userService;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        // The class returned by ReflectionUtil.getRealClass must equal EMailFormBean exactly, so
        // subclasses are not accepted.
        return ReflectionUtil.getRealClass(aClass).equals(EMailFormBean.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        EMailFormBean emailFormBean = (EMailFormBean) target;

        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder
                .currentRequestAttributes();
        // A failed captcha does not stop validation at once: the empty-email check still runs, so
        // a wrong captcha with a blank email gives two errors, and then hasErrors ends validation
        // before the user lookup.
        if (!RequestUtil.validateKaptcha(requestAttributes.getRequest(), emailFormBean.getKaptcha())) {
            errors.rejectValue("kaptcha", "kaptcha.invalid");
            emailFormBean.setKaptcha(null);
        }

        ValidationUtils.rejectIfEmpty(errors, EMAIL_FIELD_NAME, "required.email");
        if (errors.hasErrors()) {
            return;
        }

        WebUiValidationUtil.rejectIfNotEmail(errors, EMAIL_FIELD_NAME, "email.invalid");
        if (errors.hasErrors()) {
            return;
        }

        // Lookup failures are logged and swallowed, so an unavailable user service lets the form
        // pass this step.
        try {
            // The result is cast to UserInfoDTO, and a null result, meaning no known user, lets
            // the form pass.
            UserInfoDTO user = (UserInfoDTO) userService.findUserByEmail(emailFormBean.getEmail());
            if (user != null && (user.isLdapUser() || user.isSamlUser())) {
                errors.rejectValue(EMAIL_FIELD_NAME, "password.reset.impossible.ldapOrSaml");
            }
        } catch (Exception e) {
            // just ignore here, this is just for validation
            log.warn("Can not lookup user for validation: {}", emailFormBean.getEmail(), e);
        }
    }

}
