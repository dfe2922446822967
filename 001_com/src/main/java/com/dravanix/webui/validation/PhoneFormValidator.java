/*
 * Checks every non-empty phone number in the form's user map with libphonenumber and rejects
 * invalid ones on the field userMap['key']. Numbers without an international prefix are parsed
 * with DE as the default region.
 */
package com.dravanix.webui.validation;

import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.form.PhoneFormBean;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
@Log4j2
public class PhoneFormValidator implements Validator {
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private static final String INVALID_PHONE = "Phone number is not valid.";

    @Override
    public boolean supports(Class<?> aClass) {
        Class<?> realClass = ReflectionUtil.getRealClass(aClass);
        return PhoneFormBean.class.equals(realClass);
    }

    @Override
    public void validate(Object target, Errors errors) {
        PhoneFormBean phoneFormBean = (PhoneFormBean) target;

        for (Map.Entry<String, String> entry : phoneFormBean.getUserMap().entrySet()) {
            // An empty string means no number was entered and is not checked.
            if (!entry.getValue().isEmpty()) {
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(entry.getValue(), "DE");
                    // A number can parse and still be invalid, for example with too few digits for
                    // its region, and that case is reported here.
                    if (!phoneNumberUtil.isValidNumber(phoneNumber)) {
                        errors.rejectValue("userMap['" + entry.getKey() + "']", "web.tfa.recipient.phone.invalid", null, INVALID_PHONE);
                    }
                } catch (NumberParseException e) {
                    // An unparseable number is reported only while errors is still empty, so after
                    // any earlier error, from this loop or elsewhere, parse failures add nothing.
                    if (errors.getAllErrors().isEmpty()) {
                        errors.rejectValue("userMap['" + entry.getKey() + "']", "web.tfa.recipient.phone.invalid", null, INVALID_PHONE);
                    }
                }
            }
        }
    }
}
