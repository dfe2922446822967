/*
 * Converts bound text into an E.164 phone string. Input is trimmed, blank input stays empty, and
 * unparsable input is logged and kept as typed rather than rejected.
 */
package com.dravanix.server.twofactorauthentication;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.beans.PropertyEditorSupport;

import lombok.extern.log4j.Log4j2;

/**
 * This custom property editor is used to obtain a phone number in the proper
 * format.
 */
@Log4j2
public class PhoneFormatEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String phone) {

        String actualNumber = phone.trim();
        
        if(actualNumber.isEmpty()){
            setValue(actualNumber);
        }else{
            
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            
            try {
                // Numbers without a leading plus are read as German, so 0151 1234567 becomes
                // +491511234567, while a number starting with + keeps its own country code.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(actualNumber, "DE");
                this.setValue(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
            } catch (NumberParseException e) {
                log.error("Could not parse Phone number. '{}' is not a valid E.164 number.", actualNumber);
                setValue(actualNumber);
            }
        }

    }
}
