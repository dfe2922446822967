/*
 * Reads, validates, activates and stores the product license, then keeps each user's license type
 * and the trial period in line with it. init makes sure an installation id exists, reads the
 * license file from the home folder and passes the bytes to switchLicense; when the file is
 * missing, switchLicense gets null and uses a one-day temporary license instead. switchLicense
 * checks expiry and installation id, deactivates surplus secuforms, activates the license with
 * rollback on failure and can write the bytes back to disk. Activation assigns license types to
 * non-free users, oldest first, and recomputes the free-seat counter availableLicensedUsers. It
 * records each license uuid in a comma-separated config list, so re-activating the most recent
 * license skips the user pass. The seat counter is shared state: findLicenseType consumes seats,
 * releaseLicense returns them, and users become trial users once it reaches zero.
 */
package com.dravanix.server.license;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.license.ILicenseHolder;
import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.license.Module;
import com.dravanix.license.RSALicenseReader;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutTrialPeriodStartedService;
import com.dravanix.server.manager.notification.IFTAPINotificationProvider;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.DisclaimerAcceptedDescriptor;
import com.dravanix.server.model.Role;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.util.RoleUtil;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersRelevant;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.FileUtil;
import com.dravanix.util.HashUtil;
import com.dravanix.util.HomeFolderUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean named licenseManager that implements both ILicenseManager and ILicenseHolder, yet
 * reads the current license through the separate licenseHolder field rather than storing it
 * itself.
 */
@Log4j2
@Component("licenseManager")
public class LicenseManagerImpl implements ILicenseManager, ILicenseHolder {
    private static final long serialVersionUID = -253453218713728487L;
    /**
     * Collaborators are transient, so Java serialization of this bean keeps only the counters,
     * status, trial time and disclaimer language; after deserialization these references are null
     * until the setters run again.
     */
    private transient IUserRepository userRepository;
    private transient ISecurityManager securityManager;
    private transient IUserManager userManager;
    private transient IConfigManager configManager;
    /**
     * Every getLicense call, and through it checkExpired, hasModuleEnabled, isLicenseTemporary and
     * the trial methods, reads from this holder; setLicenseHolder swaps the source.
     */
    private transient ILicenseHolder licenseHolder = new StaticLicenseHolder();
    private transient IFTAPINotificationProvider dravanixNotificationProvider;
    private transient ISecuFormRepository secuFormRepository;
    private transient ISecuFormManager secuFormManager;
    private transient NotifyAboutTrialPeriodStartedService notifyAboutTrialPeriodStartedService;

    /**
     * Epoch millis at which the trial started, mirrored from config key
     * dravanix.trial.activationtime; null means not loaded or unset, and the getter turns null
     * into 0, which every trial method treats as "no trial running".
     */
    private Long trialPeriodActivationTime;
    @Getter(AccessLevel.PROTECTED)
    private long availableLicensedUsers;
    @Getter
    private Integer numberOfLicensedSecuForms;
    @Getter
    private Long numberOfLicensedDatarooms;
    /**
     * Resolved lazily by getLicenseFile to DRAVANIX.LICENSE in the home folder unless set
     * explicitly.
     */
    private transient Path licenseFile; // we don't persist this
    @Getter
    private String licenseStatus = "LICENSE_MISSING";
    @Value("${dravanix.disclaimer.default.language}")
    private String defaultDisclaimerLanguage;

    @Transactional
    @Override
    public void acceptDisclaimer(String disclaimerHash, IUser user, int disclaimerType, String language, String remoteAddress) {
        String licenseHash;
        try {
            // Reads the field directly instead of calling getLicenseFile, so it relies on the path
            // having been resolved earlier, as init does through loadLicenseFromFile.
            licenseHash = HashUtil.createMD5(licenseFile);
        } catch (IOException e) {
            throw new CryptoRuntimeException("Could not calculate MD5 for current license file.", e);
        }
        // A null language falls back to the configured default; an empty string is kept as given.
        String disclaimerLanguage = Objects.toString(language, defaultDisclaimerLanguage);
        user.acceptDisclaimer(new DisclaimerAcceptedDescriptor(disclaimerHash, licenseHash, disclaimerType, disclaimerLanguage, remoteAddress));
        // The repository saves the concrete User type, so an IUser of any other class fails here
        // with ClassCastException.
        userRepository.save((User) user);
        log.info("User '{}' accepted disclaimer [{}]", user.getEmail(), disclaimerHash);
    }

    protected void setAvailableLicensedUsers(long availableLicensedUsers) {
        this.availableLicensedUsers = availableLicensedUsers;
    }

    @Autowired
    public void setConfigManager(IConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setDefaultDisclaimerLanguage(String defaultDisclaimerLanguage) {
        this.defaultDisclaimerLanguage = defaultDisclaimerLanguage;
    }

    @Autowired
    public void setDravanixNotificationProvider(IFTAPINotificationProvider dravanixNotificationProvider) {
        this.dravanixNotificationProvider = dravanixNotificationProvider;
    }

    /**
     * Overrides the home-folder path that getLicenseFile would otherwise compute and cache.
     */
    protected void setLicenseFile(Path licenseFile) {
        this.licenseFile = licenseFile;
    }

    public void setLicenseHolder(ILicenseHolder licenseHolder) {
        this.licenseHolder = licenseHolder;
    }

    public void setLicenseStatus(String licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    @Autowired
    public void setNotifyAboutTrialPeriodStartedService(NotifyAboutTrialPeriodStartedService notifyAboutTrialPeriodStartedService) {
        this.notifyAboutTrialPeriodStartedService = notifyAboutTrialPeriodStartedService;
    }

    public void setNumberOfLicensedDatarooms(Long numberOfLicensedDatarooms) {
        this.numberOfLicensedDatarooms = numberOfLicensedDatarooms;
    }

    public void setNumberOfLicensedSecuForms(Integer numberOfLicensedSecuForms) {
        this.numberOfLicensedSecuForms = numberOfLicensedSecuForms;
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecuFormRepository(ISecuFormRepository secuFormRepository) {
        this.secuFormRepository = secuFormRepository;
    }

    @Autowired
    public void setSecurityManager(ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    public void setTrialPeriodActivationTime(Long trialPeriodActivationTime) {
        this.trialPeriodActivationTime = trialPeriodActivationTime;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Captures the license returned by getLicense before activating; if activation throws, that
     * earlier license is activated again with the same flag and the original exception is
     * rethrown. With no earlier license nothing is rolled back. If the rollback activation itself
     * throws, that exception replaces the original. Only unchecked exceptions can reach the catch,
     * because activateLicense declares none.
     */
    private void tryActivateLicenseAndRollbackIfError(License license, boolean onlyLogErrorWhenUsersExceededLicense) {
        License previousLicense = getLicense();
        try {
            activateLicense(license, onlyLogErrorWhenUsersExceededLicense);
        } catch (Exception e) {
            log.error("Error activating license {}, rolling back to previous license {}: {}", license, previousLicense, e.getMessage());
            if (previousLicense != null) { // Only roll back if a previous license existed
                activateLicense(previousLicense, onlyLogErrorWhenUsersExceededLicense);
            }
            throw e;
        }
    }

    /**
     * Publishes the license, copies its secuform and dataroom limits, then either takes the short
     * path, when the uuid equals the last activated one, or runs the full user pass and appends
     * the uuid. Example: the stored list "a,b" with uuid b takes the short path. With uuid a it
     * runs the full pass, keeps notification and trial state because a was seen before, and stores
     * "a,b,a".
     */
    protected void activateLicense(License license, boolean onlyLogErrorWhenUsersExceededLicense) {
        License previousLicense = getLicense();
        LicenseUtil.setLicense(license);
        LicenseUtil.correctNumberOfDataroomsForOldLicenses(license);
        numberOfLicensedSecuForms = license.getNumberOfSecuForms();
        numberOfLicensedDatarooms = license.getMaxDatarooms();
        log.debug("#{} secuforms and #{} are licensed.", numberOfLicensedSecuForms, numberOfLicensedDatarooms);
        // Written before the short-path return, so both paths reset this flag on every activation.
        configManager.saveValue("config.group.datarooms.enabled", false); // Reset on every activation
        String activatedUuids = configManager.findValueString("dravanix.license.uuids.activated");
        List<String> activatedUuidList = new ArrayList<>();
        // Stays true when the uuid property has never been written, so the very first activation
        // of an installation counts as the first license.
        boolean firstLicense = true;
        if (activatedUuids != null) {
            log.info("Found already activated license uuids '{}' from property {}", activatedUuids, "dravanix.license.uuids.activated");
            // Counts as the first license when switching away from the temporary license
            firstLicense = isFirstLicense(previousLicense);
            // An empty property leaves the list empty, so the full pass runs and the uuid counts
            // as new.
            if (StringUtils.isNotEmpty(activatedUuids)) {
                String[] uuids = StringUtils.split(activatedUuids, ",");
                activatedUuidList = new ArrayList<>(Arrays.asList(uuids));
                String lastActivationUuid = findLastActivationUuid(activatedUuidList);
                // Only the most recent uuid is compared; a license activated earlier but not last
                // goes through the full reassignment again.
                if (lastActivationUuid.equals(license.getUuid())) {
                    log.info("{} License '{}' was already activated for a maximum of #{} licensed accounts. Skipping update of all users.", license.getEdition(), license.getUuid(), license.getMaxAccounts());
                    // The short path still recounts seats, refreshes module roles and reloads the
                    // trial time, so those values are current even without the user pass.
                    initNumberOfAvailableAccounts(license, onlyLogErrorWhenUsersExceededLicense);
                    updateAndRegisterModuleRoles(firstLicense);
                    initTrialPeriodActivationTime();
                    return;
                }
            }
        }
        StopWatch watch = StopWatch.createStarted();
        log.info("Activating {} License '{}' for a maximum of #{} licensed accounts", license.getEdition(), license.getUuid(), license.getMaxAccounts());
        // Must come before initNumberOfAvailableAccounts: the pass consumes seats from maxAccounts
        // while choosing types and saves the changed users, and the recount then derives the final
        // counter from the saved type-2 users.
        assignLicenseToUsers(license);
        initNumberOfAvailableAccounts(license, onlyLogErrorWhenUsersExceededLicense);
        // A uuid never activated before clears the expiration-notification flag and the reminder
        // count and may reset the trial start; a uuid seen before keeps all three.
        if (!activatedUuidList.contains(license.getUuid())) {
            configManager.saveValue("dravanix.expiration.notification.sent", false);
            configManager.saveValue("dravanix.trial.period.notification.reminder.sent.count", 0);
            resetTrialPeriod();
        }
        updateAndRegisterModuleRoles(firstLicense);
        // Appended even when already present, so the list can hold repeats; the last entry is
        // always the current license, which findLastActivationUuid relies on.
        activatedUuidList.add(license.getUuid());
        String updatedUuids = StringUtil.concat(activatedUuidList, ",");
        configManager.saveValue("dravanix.license.uuids.activated", updatedUuids);
        log.debug("Activated uuid list was stored to property {} [{}]", "dravanix.license.uuids.activated", updatedUuids);
        // Reloaded after resetTrialPeriod, which may just have stored 0 as the activation time.
        initTrialPeriodActivationTime();
        watch.stop();
        log.info("License activation finished in {} ms", watch.getTime());
    }

    /**
     * True only when a previous license exists and its edition is the temporary-license marker; a
     * null previous license gives false.
     */
    private boolean isFirstLicense(License previousLicense) {
        return previousLicense != null && previousLicense.getEdition().equals("Temporarily License");
    }

    /**
     * Returns the last element by skipping all but one and reducing to the final value, for
     * example ["a","b","c"] skips 2 and yields "c"; a null or empty list throws
     * NoSuchElementException.
     */
    protected String findLastActivationUuid(List<String> activatedUuidList) {
        if (activatedUuidList == null || activatedUuidList.isEmpty()) {
            throw new NoSuchElementException("No activated uuid present");
        }
        return activatedUuidList.stream()
                .skip(activatedUuidList.size() - 1L)
                .reduce((previous, current) -> current)
                .orElseThrow();
    }

    @Override
    public int findLicenseType(IUser user) {
        if (!SecurityUtil.isLicenseRequired(user)) {
            return 0;
        }
        int licenseType = 2;
        if (isTrialLicense(user)) {
            licenseType = 1;
        }
        if (availableLicensedUsers > 0L) {
            availableLicensedUsers--;
        }
        log.debug("Allocated license for user {}", user.getAddress());
        return licenseType;
    }

    /**
     * Always consumes a seat through findLicenseType, even when the type is unchanged, but reports
     * true only for a change; the pass therefore counts seats for every user while saving only
     * changed ones.
     */
    protected boolean assignLicenseToUser(User user) {
        int licenseType = findLicenseType(user);
        if (licenseType == user.getAssignedLicenseType()) {
            return false;
        }
        user.setAssignedLicenseType(licenseType);
        return true;
    }

    /**
     * The filter runs assignLicenseToUser on a sequential stream, so seats are consumed in list
     * order; changed users are then saved in batches of 10. Example: 23 changed users are saved as
     * 0–10, 10–20 and 20–23, logging 10/23, 20/23 and 23/23. An empty list skips the loop.
     */
    protected void assignLicense(List<User> users) {
        if (users == null) {
            log.debug("Can not assign license to users, because none are defined.");
            return;
        }
        StopWatch watch = StopWatch.createStarted();
        final List<User> changedUsers = users.stream().filter(this::assignLicenseToUser).toList();
        int size = changedUsers.size();
        int batchSize = 10;
        for (int offset = 0; offset < size; offset += batchSize) {
            List<User> batch = changedUsers.subList(offset, Math.min(offset + batchSize, size));
            userManager.saveUsers(batch);
            log.info("License Change: Updated {}/{} Users", Math.min(offset + batchSize, size), size);
        }
        watch.stop();
        log.info("License was updated for #{} users in {} ms", size, watch.getTime());
    }

    private void assignLicenseToUsers(License license) {
        availableLicensedUsers = license.getMaxAccounts();
        // Sorting by createdDate ascending gives seats to the oldest accounts first. Example: with
        // 3 seats and 5 users, the 3 oldest get type 2 and the 2 newest get type 1.
        final List<User> nonFreeUsers = userRepository.findAllNonFreeLicensedAndSort(Sort.by(Sort.Direction.ASC, "createdDate"));
        if (log.isInfoEnabled()) {
            log.info("Assigning license to users. Found #{} non free users. There is a maximum of #{} available licenses", CollectionUtils.size(nonFreeUsers), availableLicensedUsers);
        }
        assignLicense(nonFreeUsers);
    }

    /**
     * Renames an incompatible license file with a .BACKUP suffix; a rename failure is only logged,
     * so switching to the temporary license still proceeds.
     */
    private void backupIncompatibleLicenseFile() {
        Path licenseFile = getLicenseFile();
        log.info("Backing up old and incompatible license file '{}'", licenseFile);
        if (licenseFile.toFile().exists()) {
            try {
                FileUtil.renameFile(licenseFile.toFile(), licenseFile.toFile().getName() + ".BACKUP", true);
            } catch (IOException e) {
                log.error("Error while creating backup of incompatible license file", e);
            }
        }
    }

    /**
     * Only licenses with an evaluation end date can expire here; past that instant, measured in
     * milliseconds, it throws with status LICENSE_EXPIRED, which switchLicense copies into
     * licenseStatus.
     */
    private void checkExpired(License license) throws LicenseException {
        log.info("Checking license [{}] for expiration.", license.getUuid());
        if (license.getEvaluationEndDate() != null) {
            // Evaluation license
            log.warn("DRAVANIX evaluation license found. Expires: [{}]", license.getEvaluationEndDate());
            Date evaluationEndDate = license.getEvaluationEndDate();
            if (System.currentTimeMillis() > evaluationEndDate.getTime()) {
                throw new LicenseException("Your DRAVANIX evaluation license has expired on " + evaluationEndDate + ". Please contact DRAVANIX sales for renewal", "LICENSE_EXPIRED");
            }
        }
    }

    @Override
    public void checkExpired() throws LicenseException {
        checkExpired(getLicense());
    }

    /**
     * Skips the check when the license carries no installation id or carries the temporary marker;
     * otherwise the id must equal the configured one exactly. The configured id is the one init
     * stores before loading a license.
     */
    private void checkInstallationId(License license) throws LicenseException {
        String installationIdConfigured = configManager.findValueString("dravanix.installation.id");
        String installationId = license.getInstallationId();
        log.info("Found installation id '{}' in given license", installationIdConfigured);
        if (StringUtils.isNotEmpty(installationId)) {
            if (!"Temporarily License".equals(installationId)) {
                if (!installationIdConfigured.equals(installationId)) {
                    throw new LicenseException("Your DRAVANIX license is associated with another installation of this product. Please contact our sales team in order to obtain a new license.", "LICENSE_INVALID");
                }
            }
        }
    }

    /**
     * The temporary license expires 24 hours after creation, and its edition holds the marker that
     * isLicenseTemporary and isFirstLicense compare against.
     */
    private License createTmpLicense() {
        // 24 * 60 * 60 * 1000 = 86,400,000, computed in int, which fits, and then added to the
        // long millis.
        long expirationMillis = System.currentTimeMillis() + 24 * 60 * 60 * 1000;// one day
        Date date = new Date(expirationMillis);
        Set<Module> tmpLicenseEnabledModules = getTmpLicenseEnabledModules();
        License license = new License("Temporarily License", date, "Temporarily License", "Temporarily License", "Temporarily License", "Temporarily License", "Temporarily License", 1, 0L, 5, 10, 0, 1, 1, tmpLicenseEnabledModules);
        log.info("Created temporary license '{}'", license);
        return license;
    }

    /**
     * Fixed module set for the temporary license; Set.of returns an immutable set.
     */
    private Set<Module> getTmpLicenseEnabledModules() {
        return Set.of(new Module("config.group.ldap"),
                new Module("config.group.remoting"),
                new Module("config.group.secupass"),
                new Module("config.group.datarooms"),
                new Module("config.group.reporting"),
                new Module("config.group.secuforms"));
    }

    @Override
    public List<IUser> findAllTrialUsers() {
        // Type 1 is the trial type that findLicenseType hands out when no seats remain.
        return userRepository.findAllByAssignedLicenseType(1);
    }

    /**
     * Overridable clock, used only by startTrialPeriod; the other time checks call
     * System.currentTimeMillis directly.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public long getDateOfTrialPeriodExpiration() {
        long trialPeriod = getLicense().getTrialPeriod();
        Long trialPeriodActivationTime = getTrialPeriodActivationTime();
        long expirationTime = trialPeriodActivationTime + trialPeriod;
        if (trialPeriodActivationTime <= 0L) {
            log.debug("Activation time is {}. Setting date of trial period expiration to 0", trialPeriodActivationTime);
            expirationTime = 0L;
        }
        return expirationTime;
    }

    @Override
    public License getLicense() {
        return licenseHolder.getLicense();
    }

    /**
     * Resolves the path once and caches it in the field.
     */
    protected Path getLicenseFile() {
        if (licenseFile != null) {
            return licenseFile;
        }
        Path homeFolder = HomeFolderUtil.getInstance().getHomeFolder();
        return licenseFile = homeFolder.resolve("DRAVANIX.LICENSE");
    }

    /**
     * Overridable source of the public key that verifies license bytes.
     */
    protected PublicKey getPublicKeyFromLicenseUtil() throws LicenseException {
        return LicenseUtil.getLicensePublicKey();
    }

    @Override
    public Long getRemainingTrialPeriod() {
        long currentTimeMillis = System.currentTimeMillis();
        long remainingTrialPeriod = getDateOfTrialPeriodExpiration() - currentTimeMillis;
        if (getTrialPeriodActivationTime() <= 0L || remainingTrialPeriod < 0L) {
            remainingTrialPeriod = 0L;
        }
        return remainingTrialPeriod;
    }

    @Override
    public long getTotalAvailableLicenses() {
        return availableLicensedUsers;
    }

    @Override
    public Long getTrialPeriodActivationTime() {
        return (Long) ObjectUtils.defaultIfNull(trialPeriodActivationTime, 0L);
    }

    @Override
    public boolean hasModuleEnabled(String moduleName) {
        if (getLicense() == null) {
            throw new IllegalStateException("License not yet initialized");
        }
        return getLicense().hasModuleEnabled(moduleName);
    }

    @Override
    public void init() {
        String installationId = configManager.findValueString("dravanix.installation.id");
        log.info("Initializing license for installation id '{}'", installationId);
        if (StringUtils.isEmpty(installationId)) {
            installationId = UUID.randomUUID().toString();
            configManager.saveValue("dravanix.installation.id", installationId);
            log.info("Created a new unique installation id {}", installationId);
        }
        try {
            switchLicense(loadLicenseFromFile(), false, true);
        } catch (LicenseException e) {
            log.error("Could not init license for installation id '{}'. License state is '{}'", installationId, e.getLicenseStatus(), e);
        }

    }

    /**
     * Counts type-2 users and sets free seats to maxAccounts minus that count. Example: 10 allowed
     * and 7 assigned give 3. When the count exceeds the limit, the counter is left unchanged and
     * the method either logs or throws IllegalStateException, which makes
     * tryActivateLicenseAndRollbackIfError restore the previous license.
     */
    protected void initNumberOfAvailableAccounts(License license, boolean onlyLogErrorWhenUsersExceededLicense) {
        int countUsersByLicenseType = userManager.countUsersByLicenseType(2);
        int maxAccounts = license.getMaxAccounts();
        if (countUsersByLicenseType > maxAccounts) {
            if (onlyLogErrorWhenUsersExceededLicense) {
                log.error("There are more licensed users ({}) in database than current license allows ({}). Was there a manipulation in the database or the wrong license file loaded?", countUsersByLicenseType, maxAccounts);
            } else {
                throw new IllegalStateException("There are more licensed users (#" + countUsersByLicenseType + ") in database than current license allows (#" + maxAccounts + ").Was there a manipulation in the database or the wrong license file loaded?");
            }
            return;
        }
        availableLicensedUsers = license.getMaxAccounts() - countUsersByLicenseType;
        log.info("Available licensed user amount is set to #{}", availableLicensedUsers);
    }

    /**
     * A missing config value sets the field to null, which the getter reports as 0, that is, no
     * trial.
     */
    protected void initTrialPeriodActivationTime() {
        Serializable trialPeriodActivationTimeInMs = configManager.findValue("dravanix.trial.activationtime");
        if (trialPeriodActivationTimeInMs != null) {
            trialPeriodActivationTime = (Long) trialPeriodActivationTimeInMs;
            log.info("Trial period activation time is set to '{}'", trialPeriodActivationTime);
        } else {
            trialPeriodActivationTime = null;
        }
    }

    @Override
    public boolean isLicenseTemporary() {
        return "Temporarily License".equals(getLicense().getEdition());
    }

    @Override
    public boolean isModuleEnabledInLicense(String moduleName) {
        return getLicense().hasModuleEnabled(moduleName);
    }

    /**
     * Trial applies only when the free-seat counter is exactly 0 and the user needs a license.
     */
    private boolean isTrialLicense(IUser user) {
        return availableLicensedUsers == 0 && SecurityUtil.isLicenseRequired(user);
    }

    @Override
    public boolean isTrialPeriodHasBeenExpired() {
        long activationTime = getTrialPeriodActivationTime();
        if (activationTime > 0L && getLicense().getTrialPeriod() != -1L) {
            return System.currentTimeMillis() - activationTime > getLicense().getTrialPeriod();
        } else {
            return false;
        }
    }

    /**
     * Any failure while reading or verifying, including a bad signature or malformed bytes, is
     * wrapped as a LicenseException with status LICENSE_INVALID.
     */
    protected License loadLicenseFromArray(byte[] encryptedByteArray) throws LicenseException {
        try (ByteArrayInputStream stream = new ByteArrayInputStream(encryptedByteArray);) {
            RSALicenseReader reader = new RSALicenseReader();
            return reader.readLicense(stream, getPublicKeyFromLicenseUtil());
        } catch (Exception e) {
            throw new LicenseException("Could not read license bytes!", "LICENSE_INVALID", e);
        }
    }

    /**
     * Returns null for a missing file, which callers treat as "no license"; a directory or an IO
     * error throws with the current licenseStatus.
     */
    private byte[] loadLicenseFromFile() throws LicenseException {
        Path licenseFile = getLicenseFile();
        if (Files.notExists(licenseFile)) {
            log.warn("License file '{}' does not exist and can not be imported", licenseFile);
            return null;
        }
        log.info("Loading license from local license file at '{}'", licenseFile);
        if (Files.isDirectory(licenseFile)) {
            throw new LicenseException("License can not be read from file " + licenseFile + " since it is a directory", licenseStatus);
        } else {
            try {
                return Files.readAllBytes(licenseFile);
            } catch (IOException e) {
                throw new LicenseException("License can not be read from file " + licenseFile + " through an IO error", licenseStatus, e);
            }
        }
    }

    @Override
    public void releaseLicense(IUser user) {
        if (user.getAssignedLicenseType() == 2) {
            availableLicensedUsers += 1L;
            log.debug("Released license for user '{}'", user.getUsername());
        }
    }

    /**
     * Sets the activation time to 0 only when no enabled trial user exists; otherwise the existing
     * start time is kept and only logged.
     */
    private void resetTrialPeriod() {
        long countByEnabledAndTrial = userRepository.countByEnabledAndTrial();
        if (countByEnabledAndTrial == 0L) {
            configManager.saveValue("dravanix.trial.activationtime", 0L); // No user with trial value is active
        } else {
            log.info("Resetting trial period of #{} users", countByEnabledAndTrial);
        }
    }

    @Override
    @Transactional
    public void startTrialPeriod() {
        long currentTimeMillis = getCurrentTimeMillis();
        configManager.saveValue("dravanix.trial.activationtime", currentTimeMillis);
        trialPeriodActivationTime = currentTimeMillis;
        // Notify USERS that trial period has been started!
        int trialPeriodDaysRemaining = DateTimeUtil.millisToDays(getRemainingTrialPeriod());
        int trialPeriodDays = DateTimeUtil.millisToDays(getLicense().getTrialPeriod());
        notifyAboutTrialPeriodStartedService.notifyAboutTrialPeriodStarted(trialPeriodDaysRemaining, trialPeriodDays);
    }

    @Override
    public String getLicenseInformationBody() {
        License license = getLicense();
        long totalAvailableLicenses = getTotalAvailableLicenses();
        int size = findAllTrialUsers().size();
        Long remainingTrialPeriod = getRemainingTrialPeriod();
        return dravanixNotificationProvider.getLicenseInformation(license, totalAvailableLicenses, size, getTrialPeriodActivationTime(), remainingTrialPeriod);
    }

    /**
     * Writes the license bytes to the license file, backing up an existing file that differs.
     *
     * @param encryptedLicenseBytes the license bytes to store
     * @throws LicenseException if something fails
     */
    private void storeLicense(byte[] encryptedLicenseBytes) throws LicenseException {
        // Null bytes, as used for the temporary license, write nothing; identical bytes skip the
        // write; a differing existing file is renamed with a millisecond timestamp suffix, and a
        // failed rename aborts before the file is overwritten.
        if (encryptedLicenseBytes == null) {
            return;
        }
        StopWatch watch = StopWatch.createStarted();
        byte[] existingLicenseBytes;
        try {
            existingLicenseBytes = loadLicenseFromFile();
        } catch (LicenseException e) {
            log.info("Error when loading license from file", e);
            throw e;
        }
        if (existingLicenseBytes != null) {
            if (Arrays.equals(encryptedLicenseBytes, existingLicenseBytes)) {
                log.debug("Store license not required, since they are identical");
                return;
            }
        }
        Path licenseFile = getLicenseFile();
        if (licenseFile.toFile().exists()) {
            try {
                FileUtil.renameFile(licenseFile.toFile(), licenseFile.toFile().getName() + "." + System.currentTimeMillis());
            } catch (IOException e) {
                log.error("Can not backup old license file", e);
                throw new LicenseException("Can not backup old license file", "LICENSE_ERROR");
            }
        }
        // Files.newOutputStream without options creates the file or truncates an existing one.
        try (ByteArrayInputStream stream = new ByteArrayInputStream(encryptedLicenseBytes); OutputStream fileStream = Files.newOutputStream(licenseFile)) {
            IOUtils.copy(stream, fileStream);
            watch.stop();
            log.info("License file was written to '{}' in {} ms", licenseFile, watch.getTime());
        } catch (IOException e) {
            throw new LicenseException("Could not write license to '" + licenseFile + "'!", "LICENSE_ERROR", e);
        }
    }

    @Override
    @MaxLicensedSecuRoomsUsersRelevant
    public License switchLicense(byte[] licenseBytes, boolean store, boolean onlyLogErrorWhenUsersExceededLicense) throws LicenseException {
        License license;
        try {
            if (licenseBytes == null) {
                license = createTmpLicense();
            } else {
                StopWatch watch = StopWatch.createStarted();
                license = createLicense(licenseBytes);
                watch.stop();
                log.info("Loaded license bytes in {} ms", watch.getTime());
            }
            int activeSecuFormCount = secuFormRepository.countByIsSubmitBoxTemplateFalseAndIsActiveTrue();
            int numberOfSecuForms = license.getNumberOfSecuForms();
            if (numberOfSecuForms < activeSecuFormCount) { // Secuforms are only touched if more are active than the new license allows
                secuFormManager.deactivateAllSecuforms(activeSecuFormCount, numberOfSecuForms);
            }
            validateLicense(license);
            tryActivateLicenseAndRollbackIfError(license, onlyLogErrorWhenUsersExceededLicense);
            if (store) {
                storeLicense(licenseBytes);
            }
        } catch (LicenseException e) {
            this.licenseStatus = e.getLicenseStatus();
            throw e;
        }
        this.licenseStatus = "LICENSE_OK";
        log.info("Setting license status to '{}'", licenseStatus);
        return license;
    }

    /**
     * Probes hasModuleEnabled; a NullPointerException marks a license in the older format without
     * modules. The file is then backed up, config dravanix.license.compatible is set to false, and
     * a temporary license replaces it.
     */
    private License createLicense(byte[] licenseBytes) throws LicenseException {
        License license = loadLicenseFromArray(licenseBytes);
        try {
            license.hasModuleEnabled("compatibilityTest");
        } catch (NullPointerException npe) {
            log.warn("old license found, creating new temporary one. Ensure getting a new valid license.", npe);
            backupIncompatibleLicenseFile();
            configManager.saveValue("dravanix.license.compatible", false);
            license = createTmpLicense();
        }
        return license;
    }

    /**
     * Gets or creates, updates and registers a role for each module name, then lets the security
     * manager update module roles with the first-license flag.
     */
    protected void updateAndRegisterModuleRoles(boolean firstLicense) {
        Module.ALL_MODULE_NAMES.forEach(this::updateAndRegisterModuleRole);
        securityManager.updateModuleRoles(firstLicense);
    }

    private void updateAndRegisterModuleRole(String moduleName) {
        Role orCreateRole = securityManager.getOrCreateRole(moduleName);
        orCreateRole = RoleUtil.updateRole(orCreateRole);
        securityManager.registerRole(orCreateRole);
    }

    /**
     * Expiry is checked before the installation id, so an expired license reports LICENSE_EXPIRED
     * even when it belongs to another installation.
     */
    private void validateLicense(License license) throws LicenseException {
        checkExpired(license);
        checkInstallationId(license);
    }
}
