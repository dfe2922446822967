package com.dravanix.webui.controller.process;

import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator;
import com.dravanix.server.util.LanguageCodeExtractor;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.ITemplateService;
import com.dravanix.service.user.IUserService;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.user.domain.user.model.SignUpSource;
import com.dravanix.util.SecurityUtil;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.util.RedirectUtil;
import com.dravanix.webui.validation.signup.ProcessSignUpValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * The base process signup controller implementation which is responsible for:
 *
 * <ol>
 *     <li>initialize the form handling</li>
 *     <li>redirect to a message page for the specific signup confirmation</li>
 * </ol>
 */
@Controller
@Log4j2
@RequestMapping(value = { "webui/baseProcessSignUp.html" })
@SessionAttributes(BaseProcessSignUpController.MODEL_ATTRIBUTE_NAME)
public class BaseProcessSignUpController extends BaseProcessController {

    /**
     * The recipient uuid request parameter name.
     */
    public static final String RECIPIENT_UUID_PARAM = "recipientUuid";


    /**
     * The services name to retrieve the model on the client side.
     */
    protected static final String MODEL_ATTRIBUTE_NAME = "user";
    /**
     * The signup request parameter.<br/>
     * This is used by the validator internally.
     */
    public static final String SUBMIT_SIGNUP = "SUBMIT_SIGNUP";
    // This field and the ones below are filled by the @Autowired setters further down.
    private TwoFactorAuthenticator twoFactorAuthenticator;
    private ISecurityService securityService;
    private IUserService userService;
    /**
     * the DRAVANIX service to handle user information.
     */
    protected IAccountService accountService;

    private ProcessSignUpValidator processSignUpValidator;
    private ITemplateService templateService;
    private LanguageCodeExtractor languageCodeExtractor;

    /**
     * secutransferUsers.<br>
     * Service which sends trigger to Secutransfer when user signed up via
     * different channels
     */
    protected SecutransferUsers secutransferUsers;

    /**
     * Add the password policy hint in the preferred language as model attribute
     */
    private void addPasswordPolicyHintByPreferredLanguageToModel(ITemplateService templateService,
                                                                 HttpServletRequest request, ModelAndView modelAndView) {
        // The hint follows the request's preferred language rather than a stored user setting.
        modelAndView.addObject("passwordPolicyHint", templateService
                .findPasswordPolicyHintByIso6391LanguageCode(languageCodeExtractor.getPreferredIso6391LanguageCode(request)));
    }

    /**
     * Method used internally by Spring to create a backing object for a webflow.
     *
     * @return the model object for the webflow.
     */
    @ModelAttribute("user")
    public UserDTO formBackingObject() {
        // Because "user" is a @SessionAttributes name, Spring only calls this when the session
        // does not already hold the form object. The literal must match MODEL_ATTRIBUTE_NAME.
        return (UserDTO) userService.initializeUserObject(null, null);
    }

    /**
     * Retrieve the address from the given recipient uuid to pre-fill the address field.
     *
     * @param recipientUuid - the recipients uuid
     * @return the address from the corresponding recipient
     */
    private String getAddressFromRecipient(final String recipientUuid) {
        // An unknown uuid returns "" and logs a warning instead of failing, so the form still
        // renders with an empty field.
        final IUser recipient = userService.findUserByUuid(recipientUuid);
        String address;
        if (recipient != null) {
            address = recipient.getAddress();
            log.debug("Found address '{}' for recipient [{}]", address, recipientUuid);
        } else {
            address = "";
            log.warn("No recipient user found for given parameter [{}]'.", recipientUuid);
        }
        return address;
    }

    /**
     * Handling of the request.<br/>
     * Init the defaults for the model.
     *
     * @param request    - the {@link HttpServletRequest} to get the send parameter from
     * @param modelView - the {@link ModelAndView} to place the values for the model
     * @return the modified model
     */
    @GetMapping
    public ModelAndView handleRequest(final HttpServletRequest request,
                                      final HttpServletResponse response,
                                      final ModelAndView modelView,
                                      @RequestParam(name = RECIPIENT_UUID_PARAM, required = false) String recipientUuid) {
        // The regex and the policy hint are only display data for the form; the server-side check
        // is the validator bound in initBinder.
        modelView.addObject("passwordRegex", accountService.getPasswordRegex());
        addPasswordPolicyHintByPreferredLanguageToModel(templateService, request, modelView);

        // The address stays "" when no recipient uuid is given.
        String address = "";
        if (StringUtils.isNotEmpty(recipientUuid)) {
            address = getAddressFromRecipient(recipientUuid);
        } else {
            log.warn("Recipient uuid parameter was not set, so address will not be prefilled in {}", this.getClass().getSimpleName());
        }
        // The same address is used below to look up the user whose 2FA registration state goes
        // into the model.
        modelView.addObject("email", address);
        // Add the 2FA registration information to the model
        TfaUtil.addTfaRegistrationToModel(modelView, securityService, userService.findUserByEmail(address));
        return modelView;
    }

    /**
     * Init the binder for the validation
     *
     * @param binder - the binder to use for validation
     */
    @InitBinder(MODEL_ATTRIBUTE_NAME)
    public void initBinder(final WebDataBinder binder) {
        // Applies only to the "user" attribute, so @Validated in onSubmit runs
        // ProcessSignUpValidator.
        binder.setValidator(processSignUpValidator);
    }

    // Matched only when the SUBMIT_SIGNUP parameter is present; a request with SEND_TFACODE goes
    // to handleTfaSending instead.
    @PostMapping(params = SUBMIT_SIGNUP)
    public ModelAndView onSubmit(
            @Validated @ModelAttribute(MODEL_ATTRIBUTE_NAME) final UserDTO userDto,
            final BindingResult result,
            final HttpServletRequest request,
            final HttpServletResponse response,
            final HttpSession session,
            final SessionStatus status,
            final ModelAndView modelView
    ) {
        // Sign-up here completes an already logged-in account, so an anonymous context is sent to
        // the login message page.
        IUser loggedInUser = accountService.findLoggedInUser();
        boolean isAnonymous = SecurityUtil.isAnonymousUser(loggedInUser);
        if (null == userDto || isAnonymous) {
            RedirectUtil.redirectToMessagePage(
                    request,
                    response,
                    MessageController.Message.PROCESS_SIGNUP_NO_LOGGED_IN_USER,
                    "/login"
            );
            log.debug("No user or anonymous context found. Redirecting to login page.");
            // Null tells Spring MVC the redirect already produced the response.
            return null;
        }
        // Added before the error checks so that the validation-error and 2FA-failure paths both
        // re-render with the registration data. loadUserFromDB may return null.
        TfaUtil.addTfaRegistrationToModel(modelView, securityService, loadUserFromDB(loggedInUser.getEmail()));
        // On validation errors nothing is changed and the same form is shown again.
        if (result.hasErrors()) {
            modelView.addObject("errors", result);
            return modelView;
        }
        // Attempts are checked before the code is compared, and every mismatch is recorded via
        // updateAuthFailList.
        if(securityService.checkTfaObligationForUser(loggedInUser)) {
            twoFactorAuthenticator.checkTfaAttempts(loggedInUser);
            // Holds the hash stored by handleTfaSending under the same "tfaCode" key, or null if
            // no code was requested.
            TwoFactorAuthenticator.TfaCode hashedTfaCodeFromSession = (TwoFactorAuthenticator.TfaCode) session.getAttribute("tfaCode");
            if(!twoFactorAuthenticator.isValidSecondFactor(hashedTfaCodeFromSession, request.getParameter("tfaCodeInput"))) {
                twoFactorAuthenticator.updateAuthFailList(loggedInUser);
                modelView.addObject("tfaFailed", true);
                return modelView;
            }
            // On success the obligation is cleared and the code is removed, so one code cannot
            // complete a second submit in this session.
            securityService.setTfaObligationOnUserAndSave(loggedInUser, false);
            session.removeAttribute("tfaCode");
            session.setAttribute("sessionParamTfaLoginChecked", true);
        }
        // Set the default language of the user from the locale
        final String language = request.getLocale().getLanguage();
        // The password is taken from the submitted DTO and passed separately from the object
        // returned by setLanguageOnUser.
        final String newPassword = userDto.getNewPassword();
        // Locale.getLanguage gives the bare language code, for example "de" for a de-DE request.
        final UserDTO userWithLanguage = (UserDTO) securityService.setLanguageOnUser(userDto, language);
        // update username and password of the logged in user
        securityService.updateUsernameAndPasswordOfLoggedInUser(userWithLanguage, newPassword);
        // send the user created notification to the logged in user
        securityService.sendUserCreatedNotificationToLoggedInUser();
        // log the creation of the user
        log.info("Created user '{}' from signup process {}", userWithLanguage.getAddress(), this.getClass().getSimpleName());
        // clear the session attributes
        status.setComplete();
        // call redirect to next step properly
        return this.redirectToNextStep(request, response);
    }


    // Matched by the SEND_TFACODE parameter. Works on the logged-in user; the "user" DTO is
    // not validated.
    @PostMapping(params = "SEND_TFACODE")
    public ModelAndView handleTfaSending(@ModelAttribute(MODEL_ATTRIBUTE_NAME) final UserDTO userDto,
                                         final HttpSession session,
                                         final ModelAndView modelView) {
        // An unknown username returns the model untouched, with no code generated or stored.
        IUser loggedInUser = accountService.findLoggedInUser();
        IUser user = SecurityUtil.isAnonymousUser(loggedInUser) ? null : loadUserFromDB(loggedInUser.getUsername());
        if (user == null) {
            return modelView;
        }
        TfaUtil.addTfaRegistrationToModel(modelView, securityService, user);
        // Checked before generating, so no code is created or stored once the cap is reached.
        if(twoFactorAuthenticator.isMaxNumberOfSMSReached(user)) {
            log.error("The maximum amount of allowed sendings '{}' is already reached. No further SMS can be sent in this authentication attempt.", twoFactorAuthenticator.getMaxAllowedSendings());
            modelView.addObject("stopSMS",true);
            return modelView;
        }
        TwoFactorAuthenticator.TfaCode tfaCode = twoFactorAuthenticator.generateTfaCode();
        // The sent counter only grows when executeTfaSending reports success. The count shown is
        // keyed by username.
        if(twoFactorAuthenticator.executeTfaSending(user, tfaCode)) {
            twoFactorAuthenticator.updateSentSMSList(user);
            modelView.addObject("sentCodesCount", twoFactorAuthenticator.getSentSMSList().get(user.getUsername()));
        }
        // Only the hash is kept. A later request overwrites it, so onSubmit accepts only the most
        // recently generated code.
        session.setAttribute("tfaCode", twoFactorAuthenticator.hashTfaCode(tfaCode));
        return modelView;
    }

    // Logs but returns null; every caller has to cope with a missing user.
    private IUser loadUserFromDB(String username) {
        IUser user = userService.findUserByUsername(username);
        if (user == null) {
            log.error("Unable to load user '{}' from database", username);
        }
        return user;
    }

    //-------------------------------------------------------------------------
    // Dependency injection
    //-------------------------------------------------------------------------

    /**
     * Spring dependency injection of IAccountService.
     *
     * @param accountService - DRAVANIX service implementation
     */
    @Autowired
    public void setAccountService(@Qualifier("accountService") final IAccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * Spring dependency injection
     * @param languageCodeExtractor - LanguageCodeExtractor implementation
     */
    @Autowired
    public void setLanguageCodeExtractor(LanguageCodeExtractor languageCodeExtractor) {
        this.languageCodeExtractor = languageCodeExtractor;
    }

    /**
     * Spring dependency injection of processSignUpValidator.
     *
     * @param processSignUpValidator - the signup validator
     */
    @Autowired
    public void setProcessSignUpValidator(final ProcessSignUpValidator processSignUpValidator) {
        this.processSignUpValidator = processSignUpValidator;
    }

    /**
     * Spring dependency injection of securityService.
     *
     * @param securityService - the security service implementation
     */
    @Autowired
    public void setSecurityService(@Qualifier("securityService") final ISecurityService securityService) {
        this.securityService = securityService;
    }

    /**
     * Setter for secutransferUsers
     *
     * @param usersTriggerService - the service to trigger user events
     */
    @Autowired
    public void setSecutransferUsers(SecutransferUsers usersTriggerService) {
        this.secutransferUsers = usersTriggerService;
    }

    /**
     * Spring dependency injection of templateService.
     *
     * @param templateService -  template service implementation
     */
    @Autowired
    public void setTemplateService(@Qualifier("templateService") final ITemplateService templateService) {
        this.templateService = templateService;
    }

    /**
     * Spring dependency injection of twoFactorAuthenticator.
     *
     * @param twoFactorAuthenticator - the 2FA implementation
     */
    @Autowired
    public void setTwoFactorAuthenticator(TwoFactorAuthenticator twoFactorAuthenticator) {
        this.twoFactorAuthenticator = twoFactorAuthenticator;
    }

    /**
     * Spring dependency injection of userService.
     *
     * @param userService - the user service implementation
     */
    @Autowired
    public void setUserService(@Qualifier("userService") final IUserService userService) {
        this.userService = userService;
    }


    // The user's name is used only in the exception message; the event itself is built from
    // signingUpUser.
    protected void signalUserSignup(IUser signingUpUser, IUser user,
                                    SignUpSource signUpSource) {
        String userName = user != null ? user.getUsername() : " empty user";
        log.info("signalUserSignup() UUID: {}, SignUpSource: {}", signingUpUser.getUuid(), signUpSource);
        // UUID.fromString throws IllegalArgumentException for a malformed uuid, and an unparsable
        // email also throws. In both cases nothing is triggered.
        SecuTransferUserSignedUp userSignedUp = SecuTransferUserSignedUp.now(
                SecutransferUserId.from(UUID.fromString(signingUpUser.getUuid())),
                SecutransferUserEmail
                        .from(signingUpUser.getEmail())
                        .getOrElseThrow(() -> new IllegalArgumentException(
                                "Could not parse valid secutransfer user email from %s!".formatted(userName))),
                signUpSource
        );
        secutransferUsers.trigger(userSignedUp);
    }

}
