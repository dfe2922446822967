package com.dravanix.server.manager.security;

import java.security.SecureRandom;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class GeneratePassword {

    private final ValidatePassword validatePassword;

    // Allowed special characters: [ ] - ~ ` ! @ # $ % ^ & * ( ) + = | ? . < , > ; : or ” or ’
    private static final char[] SPECIAL_CHARACTERS = "[-~`!@#$%^&*()+=|?.<,>;:\u201d\u2019]".toCharArray();

    /**
     * Builds length - 4 random letters or digits, then appends one special character, one upper
     * case letter, one lower case letter and one digit, always in that order. For example, length
     * 12 gives 8 random characters plus these 4. The 8 to 100 range is checked only when Java
     * assertions are enabled.
     */
    public String generatePasswordAccordingToDefaultPasswordPolicy(int length){
        assert length >= 8 : "Generated password length must be at least 8 characters";
        assert length <= 100 : "Generated password length must be less than 100 characters";

        SecureRandom random = new SecureRandom(); // thread safe as instantiated locally
        // Generate a secure random alphabetic (A-Z and a-z) or numeric (0-9) token of 'length - 4' characters
        String password = RandomStringUtils.random(length - 4, 0, 0, true, true, null, random)

            // Generate a secure random special character separately and append it
            + RandomStringUtils.random(1, 0, 0, false, false, SPECIAL_CHARACTERS, random)

            // Generate and append a random upper case letter
            + RandomStringUtils.random(1, 0, 0, true, false, null, random).toUpperCase()

            // Generate and append a random lower case letter
            + RandomStringUtils.random(1, 0, 0, true, false, null, random).toLowerCase()

            // Generate and append a random number
            + RandomStringUtils.random(1, 0, 0, false, true, null, random);

        // Checks the result against the configured policy regex, but only when assertions are
        // enabled; otherwise the password is returned unchecked.
        assert validatePassword.isPasswordValid(password) : "Generated password violates the password policy";

        return password;
    }

}
