package com.dravanix.server.twofactorauthentication;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.notification.exception.TfaRuntimeException;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.HashUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public class TwoFactorAuthenticator {

    private NotificationSender notificationSender;

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    @Value("${dravanix.tfa.code.max.count.sms}") @Getter private int maxAllowedSendings;
    @Value("${dravanix.tfa.code.max.count.failures}") @Getter private int maxAllowedTfaFailures;
    @Value("${dravanix.tfa.type}") private String sendingType;
    @Value("${dravanix.tfa.code.generation.count}") private int codeLength;
    @Value("${dravanix.tfa.code.generation}") private String codeType;
    @Value("${dravanix.tfa.code.interval}") private int validTime;

    private static final String DEFAULT_REGION = "DE";
    protected static final int DEFAULT_TFA_CODE_LENGTH = 7;

    /**
     * Map of users and how often they failed to authenticate.
     */
    @Getter private Map<String, Integer> authFailList = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Map of users and how often they received their tfa code via sms.
     */
    @Getter private Map<String, Integer> sentSMSList = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    public static final String TFA_CODE = "tfaCode";
    private static final String SEND_SMS_VIA_EMAIL = "smsViaEmail";
    protected static final String ALPHANUMERIC_TFA_CODE = "alphanumeric";
    private static final char[] ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    /**
     * Both counters only grow otherwise, so this is the only reset of send and failure limits for
     * all users.
     */
    public void clearLists() {

        if (authFailList.size() + sentSMSList.size() > 0) {
            log.info("Cleaned list with authentication failures during sign up with two-factor-authentication and "
                + "list with number of sent SMS (#{}/#{})", authFailList.size(), sentSMSList.size());
            sentSMSList.clear();
            authFailList.clear();
        }
    }

    /**
     * Server side validation of the user input (/ second authentication value).
     * The input is hashed and compared with the stored code, which must not be expired.
     * @param tfaCodeValueInput the validation code to check (as input from user)
     * @param actualTfaCode the actually set TFA code (on the server side)
     * @return True if the second factor is valid. Otherwise false.
     */
    public boolean isValidSecondFactor(TfaCode actualTfaCode, String tfaCodeValueInput) {

        if (actualTfaCode == null) {
            log.error("There is no server-side generated TfaCode for two-factor-authentication to compare.");
            return false;
        }

        // Expiry is inclusive: the code still counts at exactly expiryTime milliseconds.
        boolean now = System.currentTimeMillis() <= actualTfaCode.getExpiryTime();

        final String value = actualTfaCode.getValue();
        // The stored value must already be hashed by hashTfaCode, because only the hash of the
        // input is compared. This method does not update the failure counter.
        final String hashedInput = HashUtil.hashTfaCode(tfaCodeValueInput, "SHA-256");
        return now && value.equals(hashedInput);
    }

    /**
     * Sends the TFA code to the user's phone number using the configured sending type.
     *
     * @param user The user the TFA code is sent to.
     * @param tfaCode The TFA Code to send.
     * @return Returns true if the TFA code got sent. Otherwise false.
     */
    public boolean executeTfaSending(IUser user, TfaCode tfaCode) {

        // The value is sent as stored, so sending must happen before hashTfaCode replaces it with
        // its hash.
        final String value = tfaCode.getValue();
        Assert.notNullOrEmpty(value, "Security Code must not be null or empty for two-factor-authentication.");

        boolean smsSent = false;
        final String phone = user.getPhone();

        Phonenumber.PhoneNumber number;
        try {
            // Numbers without a country code are parsed with the DE region.
            number = phoneNumberUtil.parse(phone, DEFAULT_REGION);
        } catch (NumberParseException e) {
            throw new TfaRuntimeException("Cannot send SMS to " + phone + ". Phone Number can not be parsed. Default Region used (" + DEFAULT_REGION + ")");
        }
        // parse can accept numbers that are not assignable, so validity is checked separately.
        if (!phoneNumberUtil.isValidNumber(number)) {
            throw new TfaRuntimeException("Cannot send SMS to " + phone + ". Phone Number is not valid E.164. (" + DEFAULT_REGION + ")");
        }
        final String formattedPhone = phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        // Any sending type other than "smsViaEmail" logs an error and returns false without
        // throwing.
        if (SEND_SMS_VIA_EMAIL.equals(sendingType)) {
            Sender sender = new Sender(notificationSender);
            // The subject argument is empty because NotificationSender reads the subject from
            // configuration.
            sender.send(formattedPhone,"" ,value, user);
            smsSent = true;
        } else {
            log.error("User '{}' must receive SMS for a two-factor-registration, but "
                + "sending type '{}' is not valid.", user.getUsername(), sendingType);
        }
        return smsSent;
    }

    /**
     * generate 2-FA code
     * @return the generated code with its expiry time
     */
    public TfaCode generateTfaCode() {
        // generate 2nd factor auth code
        final SecureRandom random = CryptoUtil.getInstance().createSecureRandom();

        // The field is overwritten, so the warning appears once and later codes use 7 characters.
        if (codeLength < 1) {
            log.warn("Length '{}' of security code is not valid. Default length of {} is assigned.", codeLength, DEFAULT_TFA_CODE_LENGTH);
            codeLength = DEFAULT_TFA_CODE_LENGTH;
        }

        String code;
        // Alphanumeric draws from 36 lowercase letters and digits, for 36^7 = 78,364,164,096 codes
        // at length 7. Otherwise only digits are used, for 10^7 codes.
        if (ALPHANUMERIC_TFA_CODE.equals(codeType)) {
            code = RandomStringUtils.random(codeLength, 0, 0, true, true, ALPHANUMERIC, random);
        } else {
            code = RandomStringUtils.random(codeLength, 0, 0, false, true, null, random);
        }

        // validTime is in minutes. For example, 5 adds 300000 ms.
        final long expiryTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(validTime);
        return new TfaCode(code, expiryTime);
    }

    /**
     * Hash 2-FA code
     * @param tfaCode the code whose value gets hashed
     * @return the same code with its value hashed
     */
    public TfaCode hashTfaCode(TfaCode tfaCode) {
        Assert.notNull(tfaCode, "There is no generated code for two-factor-authentication to hash.");
        // This mutates and returns the same instance, so the plaintext code is no longer available
        // from it afterwards.
        tfaCode.setValue(HashUtil.hashTfaCode(tfaCode.getValue(), "SHA-256"));
        return tfaCode;
    }

    /**
     * Throws Runtime Exception if the maximum count of 2-FA attempts was reached.
     * @param user to check against authFailList
     */
    public void checkTfaAttempts(IUser user) {
        Integer failures = this.getAuthFailList().get(user.getUsername());
        // A missing entry means no failures. With a maximum of 3, three failures are tolerated and
        // the next check throws.
        if (failures != null && failures >= maxAllowedTfaFailures) {
            log.error("User '{}' tried and failed to authenticate '{}' times.", user, maxAllowedTfaFailures);
            throw new TfaRuntimeException("Too many unsuccessful authentication attempts happened.");
        }
    }

    public void setCodeLength(int codeLength) {

        this.codeLength = codeLength;
    }

    public void setCodeType(String codeType) {

        this.codeType = codeType;
    }

    public void setMaxAllowedSendings(int maxAllowedSendings) {

        this.maxAllowedSendings = maxAllowedSendings;
    }

    public void setMaxAllowedTfaFailures(int maxAllowedTfaFailures) {

        this.maxAllowedTfaFailures = maxAllowedTfaFailures;
    }

    /**
     * Injected by setter, so the field stays null when the class is constructed outside Spring.
     */
    @Autowired
    public void setNotificationSender(NotificationSender notificationSender) {
        this.notificationSender = notificationSender;
    }

    public void setSendingType(String sendingType) {

        this.sendingType = sendingType;
    }

    public void setValidTime(int validTime) {

        this.validTime = validTime;
    }

    /**
     * Increment number of user's authentication failures.
     * @param user to count authentication failures for
     */
    public void updateAuthFailList(IUser user) {
        // Starts at 1 and adds atomically. Keys are case-insensitive, so "Alice" and "alice" share
        // one count.
        getAuthFailList().merge(user.getUsername(), 1, Integer::sum);
    }

    /**
     * Increment number of user's Tfa Code sendings.
     * @param user to count sendings for
     */
    public void updateSentSMSList(IUser user) {
        getSentSMSList().merge(user.getUsername(), 1, Integer::sum);
    }

    /**
     * Check if the user performed already the maximum number of sendings (SMS).
     * @param user to check current number of sendings / sentSMSList
     * @return true if user already received the maximum number of Tfa Code sendings; false otherwise
     */
    public boolean isMaxNumberOfSMSReached(IUser user) {
        Integer sentCount = getSentSMSList().get(user.getUsername());
        // With a maximum of 3, this turns true after the third recorded sending. Users with no
        // entry have not reached the limit.
        return sentCount != null && sentCount >= maxAllowedSendings;
    }

    /**
     * Custom 2-Factor-Code.
     */
    @Data
    @AllArgsConstructor
    public static class TfaCode implements Serializable {

        /**
         * Changing this value breaks deserialization of TfaCode instances serialized earlier.
         */
        private static final long serialVersionUID = 6496265472321044959L;

        private String value;
        private long expiryTime;

    }

}
