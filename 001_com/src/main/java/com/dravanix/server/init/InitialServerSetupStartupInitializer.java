package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.GeneratePassword;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.manager.wizard.IWizardManager;
import com.dravanix.server.model.User;
import com.dravanix.util.SerializeUtil;
import com.dravanix.util.Stages;
import com.dravanix.util.ValidationUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Performs the initial DRAVANIX server setup programmatically (as opposed to the
 * "manual" initial server setup done via the server in conjunction with the
 * UI client).
 *
 * The following parameters are mandatory, each given either as VM option or
 * as application property:
 *
 * - DRAVANIX root admin email (dravanix.initial.server.setup.root.admin.email)
 * - DRAVANIX customer admin email (dravanix.initial.server.setup.customer.admin.email)
 * - DRAVANIX base url (dravanix.initial.server.setup.baseUrl)
 * - DRAVANIX license (dravanix.initial.server.setup.license)
 * - SMTP host (dravanix.initial.server.setup.smtp.host)
 * - SMTP port (dravanix.initial.server.setup.smtp.port)
 * - SMTP useSSL (dravanix.initial.server.setup.smtp.useSSL)
 * - SMTP useTLS (dravanix.initial.server.setup.smtp.useTLS)
 *
 * Set one or both of the following parameters additionally to set the password
 * of the respective admin user; otherwise a generated password is used:
 *
 * - DRAVANIX root admin password (dravanix.initial.server.setup.root.admin.password) - only setting a password for the root admin user
 * - DRAVANIX customer admin password (dravanix.initial.server.setup.customer.admin.password) - only setting a password for the customer admin user
 *
 * And finally, you can configure the SMTP username and password via the
 * following parameters (configurable as optional VM parameters /
 * property-like parameters):
 *
 * - SMTP username (dravanix.initial.server.setup.smtp.username)
 * - SMTP password (dravanix.initial.server.setup.smtp.password)
 *
 * Note: this initializer is NOT run if the wizard has already been finished.
 *
 * Note: if none of the mandatory parameters is passed, neither as VM option nor as property, the initial server setup is skipped.
 *
 * Note: if only some of the mandatory parameters are passed, IllegalArgumentException is thrown
 *
 * Note: when passing root and/or customer admin password as parameter, be aware that the given passwords must fulfill
 * the regular password policy (this is not checked here)
 *
 * Note: passwords are not written to the DRAVANIX server log, but are visible in the startup command
 *
 * Note: when the DRAVANIX server runs in production stage, it's not possible to configure the root / customer
 * admin passwords using this initializer
 *
 */
@Log4j2
@Order(9)
@Component
public class InitialServerSetupStartupInitializer extends BaseOneTimeStartupInitializer {

    /**
     * Mandatory parameters: all eight must be given, or none. A partial set aborts startup with
     * IllegalArgumentException.
     */
    static final String VM_OPTION_BASEURL = "dravanix.initial.server.setup.baseUrl";
    static final String VM_OPTION_ROOT_ADMIN_EMAIL = "dravanix.initial.server.setup.root.admin.email";
    static final String VM_OPTION_CUSTOMER_ADMIN_EMAIL = "dravanix.initial.server.setup.customer.admin.email";
    static final String VM_OPTION_LICENSE = "dravanix.initial.server.setup.license";
    static final String VM_OPTION_SMTP_HOST = "dravanix.initial.server.setup.smtp.host";
    static final String VM_OPTION_SMTP_PORT = "dravanix.initial.server.setup.smtp.port";
    static final String VM_OPTION_SMTP_USESSL = "dravanix.initial.server.setup.smtp.useSSL";
    static final String VM_OPTION_SMTP_USETLS = "dravanix.initial.server.setup.smtp.useTLS";

    /**
     * Optional parameters: absent names are left out of the parameter map, so later lookups for
     * them return null.
     */
    static final String OPTIONAL_VM_OPTION_SMTP_USERNAME = "dravanix.initial.server.setup.smtp.username";
    static final String OPTIONAL_VM_OPTION_SMTP_PASSWORD = "dravanix.initial.server.setup.smtp.password";
    static final String OPTIONAL_VM_OPTION_ROOT_ADMIN_PASSWORD = "dravanix.initial.server.setup.root.admin.password";
    static final String OPTIONAL_VM_OPTION_CUSTOMER_ADMIN_PASSWORD = "dravanix.initial.server.setup.customer.admin.password";

    /**
     * doInit compares this set's size with the number of missing names to detect "nothing given".
     * Adding a name here requires a value for it in every configured setup.
     */
    static final Set<String> SERVER_SETUP_PARAMETER_NAMES = Stream.of(
            VM_OPTION_BASEURL,
            VM_OPTION_ROOT_ADMIN_EMAIL,
            VM_OPTION_CUSTOMER_ADMIN_EMAIL,
            VM_OPTION_LICENSE,
            VM_OPTION_SMTP_HOST,
            VM_OPTION_SMTP_PORT,
            VM_OPTION_SMTP_USESSL,
            VM_OPTION_SMTP_USETLS
    ).collect(Collectors.toSet());

    static final Set<String> OPTIONAL_SERVER_SETUP_PARAMETER_NAMES = Stream.of(
            OPTIONAL_VM_OPTION_SMTP_USERNAME,
            OPTIONAL_VM_OPTION_SMTP_PASSWORD,
            OPTIONAL_VM_OPTION_ROOT_ADMIN_PASSWORD,
            OPTIONAL_VM_OPTION_CUSTOMER_ADMIN_PASSWORD
    ).collect(Collectors.toSet());

    /**
     * Rejected in production, which also makes generatePassword ignore supplied admin passwords
     * there.
     */
    static final Set<String> PRODUCTION_SERVER_SETUP_PARAMETERS_BLACKLIST = Stream.of(
            OPTIONAL_VM_OPTION_ROOT_ADMIN_PASSWORD,
            OPTIONAL_VM_OPTION_CUSTOMER_ADMIN_PASSWORD
    ).collect(Collectors.toSet());

    static final int GENERATED_PASSWORD_LENGTH = 32;

    /**
     * Parameters without an entry here, such as the SMTP username and password, are accepted
     * unchecked. useSSL and useTLS are only checked for non-blank; any value other than "true"
     * (case-insensitive) later parses to false.
     */
    private static final Map<String, Predicate<String>> SERVER_SETUP_PARAMETER_VALIDATORS = new HashMap<>();

    static {
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_BASEURL, ValidationUtil::isUrlValid);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_ROOT_ADMIN_EMAIL, ValidationUtil::isEmailValid);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_CUSTOMER_ADMIN_EMAIL, ValidationUtil::isEmailValid);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_LICENSE, StringUtils::isNotBlank);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_SMTP_HOST, StringUtils::isNotBlank);
        // Must parse as an int, because setupServer calls Integer.parseInt on this value without
        // further handling.
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_SMTP_PORT, ValidationUtil::isParsableToInt);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_SMTP_USESSL, StringUtils::isNotBlank);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(VM_OPTION_SMTP_USETLS, StringUtils::isNotBlank);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(OPTIONAL_VM_OPTION_ROOT_ADMIN_PASSWORD, StringUtils::isNotBlank);
        SERVER_SETUP_PARAMETER_VALIDATORS.put(OPTIONAL_VM_OPTION_CUSTOMER_ADMIN_PASSWORD, StringUtils::isNotBlank);
    }

    private Environment environment;
    private IWizardManager wizardManager;
    private ISecurityManager securityManager;
    private IUserGroupManager userGroupManager;
    private IUserManager userManager;
    private GeneratePassword generatePassword;

    public InitialServerSetupStartupInitializer(IConfigManager configManager) {
        super(configManager, "dravanix.init.initial.server.setup");
    }

    @Override
    public boolean enabled() {
        // finalizeWizard runs last in setupServer, so after a successful setup this returns false
        // on every later startup. A setup that fails earlier leaves the wizard unfinished, and the
        // initializer is enabled again next time.
        return !wizardManager.isWizardFinished();
    }

    @Override
    protected void doInit() throws IOException {
        // if none of the mandatory parameters is given, skip the initial server setup using this initializer and
        // retry on the next startup
        Set<String> missingParameters = getMissingParameters();
        // Equal sizes mean every mandatory name is missing. Setup is then skipped without error,
        // and the retry flag keeps it eligible on later startups.
        if (SERVER_SETUP_PARAMETER_NAMES.size() == missingParameters.size()) {
            log.info("No server setup parameters given, skipping server setup using startup initializer.");
            this.setShouldRetryOnNextStartup(true);
            return;
        }

        // if one or many of the mandatory parameters are given and others are missing, throw an exception instead
        if (!missingParameters.isEmpty()) {
            log.error("Aborting server setup with startup initializer: server setup parameters missing.");
            // The set is non-empty here, so reduce always yields a value and get() does not throw.
            // Example: {a, b} gives "a, b".
            throw new IllegalArgumentException("The following server setup parameters are missing: "
                    + missingParameters.stream().reduce((s1, s2) -> s1.concat(", ").concat(s2)).get());
        }

        // if all mandatory parameters are given, fetch values for the mandatory parameters...
        Map<String, String> serverSetupParameters = getParameters(SERVER_SETUP_PARAMETER_NAMES, false);

        // ...and values for the overall optional parameters
        serverSetupParameters.putAll(getParameters(OPTIONAL_SERVER_SETUP_PARAMETER_NAMES, true));

        // based on the given excluded parameters and the stage, ensure the given parameters are fine and valid,
        // throw an exception if not
        final Set<String> blacklist = isProductionStage() ? PRODUCTION_SERVER_SETUP_PARAMETERS_BLACKLIST : new HashSet<>();
        // Blacklisted names are reported before invalid values. Any failure throws before
        // setupServer changes anything.
        ensureValidParameters(serverSetupParameters, blacklist);

        setupServer(serverSetupParameters);
    }

    /**
     * @return a map of properties, mapping each given parameter name to the parameter value.
     * If both VM parameters and properties are given, the VM parameters have precedence.
     */
    private Map<String, String> getParameters(Set<String> parameterNames, boolean ignoreOptionalParametersNotGiven) {
        final HashMap<String, String> serverSetupParameters = new HashMap<>();
        parameterNames
                .stream()
                // if property specifies optional parameters and they haven't been given, omit them
                .filter(s -> !ignoreOptionalParametersNotGiven || this.getSystemProperty(s) != null || this.getApplicationProperty(s) != null)
                // otherwise fetch the parameters from VM or application properties
                .forEach(key -> serverSetupParameters.put(key, StringUtils.isEmpty(this.getSystemProperty(key)) && this.getApplicationProperty(key) != null
                        ? this.getApplicationProperty(key)
                        : getSystemProperty(key)));
        return serverSetupParameters;
    }

    /**
     * @return a set of parameter names that are mandatory for the server setup but whose
     * value could be fetched neither from the system properties, i.e. VM options, nor from the application properties
     */
    private Set<String> getMissingParameters() {
        // if property value isn't given as VM option or a property in the properties file, list the value as missing
        return SERVER_SETUP_PARAMETER_NAMES
                .stream()
                .filter(s -> {
                    String propertyValue = this.getSystemProperty(s);
                    // An empty VM option falls back to the application property. A value empty in
                    // both sources counts as missing.
                    if (propertyValue == null || propertyValue.isEmpty()) {
                        propertyValue = this.getApplicationProperty(s);
                    }
                    return propertyValue == null || propertyValue.isEmpty();
                })
                .collect(Collectors.toSet());
    }

    /**
     * Package-private and non-final, so code in this package can replace the lookup.
     */
    String getSystemProperty(String propertyName) {
        return System.getProperty(propertyName);
    }

    String getApplicationProperty(String propertyName) {
        return this.environment.getProperty(propertyName);
    }

    boolean isProductionStage() {
        return Stages.isStage("production");
    }

    private void ensureValidParameters(Map<String, String> parameters, Set<String> parametersBlacklist) {
        // ensure no parameter is blacklisted
        Set<String> blacklistedParameters = getBlacklistedParameters(parameters, parametersBlacklist);
        if (!blacklistedParameters.isEmpty()) {
            log.error("Aborting server setup with startup initializer: blacklisted server setup parameters found.");
            throw new IllegalArgumentException("The following given server setup parameters are blacklisted: "
                    + blacklistedParameters.stream().reduce((s1, s2) -> s1.concat(", ").concat(s2)).get());
        }

        // ensure all given parameters are valid
        Set<String> invalidParameters = getInvalidParameters(parameters);
        if (!invalidParameters.isEmpty()) {
            log.error("Aborting server setup with startup initializer: invalid server setup parameters.");
            throw new IllegalArgumentException("The following given server setup parameters are invalid: "
                    + invalidParameters.stream().reduce((s1, s2) -> s1.concat(", ").concat(s2)).get());
        }
    }

    private Set<String> getBlacklistedParameters(Map<String, String> parameters, Set<String> parametersBlacklist) {
        return parameters
                .keySet()
                .stream()
                .filter(parametersBlacklist::contains)
                .collect(Collectors.toSet());
    }

    private Set<String> getInvalidParameters(Map<String, String> parameters) {
        return parameters
                .entrySet()
                .stream()
                // if validator for parameter is defined and the parameter value is invalid, map to key
                .filter(parameter -> {
                    // No validator for a name means its value is accepted.
                    final Predicate<String> validator = SERVER_SETUP_PARAMETER_VALIDATORS.get(parameter.getKey());
                    return (validator != null && !validator.test(parameter.getValue()));
                })
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    @Autowired
    public void setEnvironment(Environment env) {
        this.environment = env;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager sm) {
        this.securityManager = sm;
    }

    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager ugm) {
        this.userGroupManager = ugm;
    }

    @Autowired
    public void setGeneratePassword(GeneratePassword generatePassword) {
        this.generatePassword = generatePassword;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    @Autowired
    public void setWizardManager(@Qualifier("wizardManager") IWizardManager wizardManager) {
        this.wizardManager = wizardManager;
    }

    protected void setupServer(Map<String, String> parameters) {
        // Order matters. The admins, SMTP and license are configured before notifications are
        // sent, and finalizeWizard runs last. If the license step throws, the customer admin is
        // not created and the wizard stays unfinished.
        this.setupRootAdmin(parameters.get(VM_OPTION_ROOT_ADMIN_EMAIL), this.generatePassword(parameters.get(OPTIONAL_VM_OPTION_ROOT_ADMIN_PASSWORD)));
        this.setupBaseUrl(parameters.get(VM_OPTION_BASEURL));
        this.setupSmtp(
                parameters.get(VM_OPTION_SMTP_HOST),
                Integer.parseInt(parameters.get(VM_OPTION_SMTP_PORT)),
                parameters.get(OPTIONAL_VM_OPTION_SMTP_USERNAME),
                parameters.get(OPTIONAL_VM_OPTION_SMTP_PASSWORD),
                Boolean.parseBoolean(parameters.get(VM_OPTION_SMTP_USESSL)),
                Boolean.parseBoolean(parameters.get(VM_OPTION_SMTP_USETLS)));
        this.setupLicense(parameters.get(VM_OPTION_LICENSE));
        this.setupCustomerAdmin(parameters.get(VM_OPTION_CUSTOMER_ADMIN_EMAIL), this.generatePassword(parameters.get(OPTIONAL_VM_OPTION_CUSTOMER_ADMIN_PASSWORD)));
        this.triggerResetPasswordAndServerSetupSuccessfulNotifications(parameters.get(VM_OPTION_ROOT_ADMIN_EMAIL), parameters.get(VM_OPTION_CUSTOMER_ADMIN_EMAIL));
        this.finalizeWizard();
        log.info("Successfully finished server setup!");
    }

    /**
     * In production any supplied password is ignored. A password is generated on every call, even
     * when the supplied one is used.
     */
    private String generatePassword(String passwordParameter) {
        // in production stage, always use a password generated according to the default password policy...
        final String defaultPassword = this.generatePassword.generatePasswordAccordingToDefaultPasswordPolicy(GENERATED_PASSWORD_LENGTH);

        if (this.isProductionStage()) {
            return defaultPassword;
        }

        // ...otherwise, use the given password if present, else the generated one
        return passwordParameter != null ? passwordParameter : defaultPassword;
    }

    private void setupRootAdmin(String adminEmail, String password) {
        this.wizardManager.updateSuperUser(adminEmail, password);
        log.info("Root admin email address set to '{}'.", adminEmail);
    }

    private void setupBaseUrl(String baseUrl) {
        this.wizardManager.changeBaseUrl(baseUrl);
        log.info("Base url set to '{}'.", baseUrl);
    }

    private void setupSmtp(String smtpHost, int smtpPort, String username, String password, boolean useSsl, boolean useTls) {
        this.wizardManager.saveConfigValue("dravanix.email.smtp.host", smtpHost);
        this.wizardManager.saveConfigValue("dravanix.email.smtp.port", smtpPort);
        this.wizardManager.saveConfigValue("dravanix.email.smtp.username", username);
        this.wizardManager.saveConfigValue("dravanix.email.smtp.password", password);
        this.wizardManager.saveConfigValue("dravanix.email.smtp.useSSL", useSsl);
        this.wizardManager.saveConfigValue("dravanix.email.smtp.useTLS", useTls);
        log.info("SMTP configured, using host '{}' on port '{}'.", smtpHost, smtpPort);
    }

    private void setupLicense(String serializedLicenseBinaryData) {
        try {
            // The license parameter holds a serialized byte array. Any failure while reading or
            // switching it aborts setup as IllegalArgumentException with the cause attached.
            byte[] licenseBinaryData = (byte[]) SerializeUtil.readObject(serializedLicenseBinaryData);
            this.wizardManager.switchLicense(licenseBinaryData, true, true);
            log.info("Successfully imported DRAVANIX license.");
        } catch (Exception e) {
            log.error("Aborting server setup with startup initializer, reason: setting the license failed.");
            throw new IllegalArgumentException(e);
        }
        // An incompatible license does not abort setup; it is only logged as a warning.
        if (!this.wizardManager.isLicenseCompatible()) {
            log.warn("Imported license is not fully compatible to the current DRAVANIX server version! Please update if possible.");
            this.wizardManager.saveConfigValue("dravanix.license.compatible", true);
        }
    }

    /**
     * Creates a customer admin with the given email and password if not yet existing.
     */
    private void setupCustomerAdmin(String customerAdminEmail, String password) {
        // An existing user with this email is left untouched, including group, state and password,
        // and still receives the notification below.
        if (this.userManager.findUserByEmail(customerAdminEmail) != null) {
            return;
        }
        final IUserGroup customerAdminUserGroup = this.userGroupManager.findUserGroupByName("GROUP_ADMIN");
        final IUser customerAdmin = new User(customerAdminEmail, customerAdminEmail, false);
        customerAdmin.addGroup(customerAdminUserGroup);
        customerAdmin.setState(40);
        this.securityManager.saveUserWithNewPassword(customerAdmin, password);
        log.info("Created customer admin using email address '{}'.", customerAdminEmail);
    }

    private void triggerResetPasswordAndServerSetupSuccessfulNotifications(String rootAdminEmail, String customerAdminEmail) {
        // Each admin receives a password reset ticket. Generated passwords are never logged or
        // returned here.
        this.securityManager.createPasswordResetTicketAndSendServerSuccessfulNotification(rootAdminEmail);
        log.info("Sent server successful notification for root admin using email address '{}'", rootAdminEmail);
        this.securityManager.createPasswordResetTicketAndSendServerSuccessfulNotification(customerAdminEmail);
        log.info("Sent server successful notification for customer admin using email address '{}'", customerAdminEmail);
    }

    private void finalizeWizard() {
        this.wizardManager.finalizeWizard();
    }
}
