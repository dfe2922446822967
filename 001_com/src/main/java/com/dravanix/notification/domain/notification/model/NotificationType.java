/*
 * Enumerates the notification kinds, each constant carrying a fixed string in its type field that
 * getType returns. The string is set separately from the constant name, so renaming a constant
 * leaves the string unchanged, and several strings differ from their constant names.
 */
package com.dravanix.notification.domain.notification.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates the constructor that takes the type string; like any enum constructor it is
 * private, so only the constants below supply values.
 */
@RequiredArgsConstructor
public enum NotificationType {
    NOTIFY_ACCOUNT_CLEANUP("AccountCleanup"),
    NOTIFY_ACCOUNT_CLEANUP_REMINDER("AccountCleanupReminder"),
    NOTIFY_ACCOUNT_CREATED("AccountCreated"),
    NOTIFY_ACTIVATION_LINK("ActivationLink"),
    /**
     * The string here is "TrialPeriodExpired" and is not derived from the constant name, so code
     * comparing strings must use this value.
     */
    NOTIFY_ADMIN_ABOUT_TRIAL_ACCOUNT_DEACTIVATION("TrialPeriodExpired"),
    NOTIFY_ADMIN_BRUTE_FORCE_ATTACK("BruteForceAttackAdmin"),
    NOTIFY_DATAROOM_ACCESS_RECEIVED("DataroomAccessReceived"),
    NOTIFY_DATAROOM_ONBOARDING("DataroomOnboarding"),
    NOTIFY_DELIVERY_FAILURE("DeliveryFailure"),
    NOTIFY_DOWNLOAD_COMMITTED("DownloadCommitted"),
    /**
     * The E2EE strings start with a lowercase letter, unlike every non-E2EE constant, so a
     * case-sensitive comparison must keep this exact spelling.
     */
    NOTIFY_E2EE_DATAROOM_ACCESS_RECEIVED_FOR_USER_WITHOUT_SECUPASS(
            "e2eeDataroomAccessReceivedForUserWithoutSecupass"),
    NOTIFY_E2EE_DATAROOM_ACCESS_RECEIVED_FOR_USER_WITH_SECUPASS("e2eeDataroomAccessReceivedForUserWithSecupass"),
    NOTIFY_E2EE_DATAROOM_FILE_ACCESS_APPROVAL_FOR_INVITER("e2eeDataroomFileAccessApprovalForInviter"),
    NOTIFY_E2EE_DATAROOM_FILE_ACCESS_GRANTED("e2eeDataroomFileAccessGranted"),
    NOTIFY_E2EE_DATAROOM_ONBOARDING("e2eeDataroomOnboarding"),
    NOTIFY_EMAIL_UPDATE("EmailUpdate"),
    NOTIFY_FOLDER_ACCESS_RECEIVED("FolderAccessReceived"),
    NOTIFY_FOLDER_ONBOARDING("FolderOnboarding"),
    NOTIFY_LOGIN_ACCOUNT_VERIFICATION_EMAIL("LoginAccountVerificationEmail"),
    NOTIFY_LOGIN_ACCOUNT_VERIFICATION_EMAIL_USER_DISABLED("LoginAccountVerificationEmailUserDisabled"),
    NOTIFY_LOGIN_ACCOUNT_VERIFICATION_EMAIL_USER_DISABLED_ADMIN(
            "LoginAccountVerificationEmailUserDisabledAdmin"),
    NOTIFY_NEW_DELIVERY("NewDelivery"),
    NOTIFY_NEW_DELIVERY_LEVEL3_WITHOUT_SECUPASS("NewDeliveryLevel3WithoutSecupass"),
    NOTIFY_NEW_DELIVERY_LEVEL3_WITHOUT_USER("NewDeliveryLevel3WithoutUser"),
    NOTIFY_NEW_DELIVERY_LEVEL4_WITHOUT_SECUPASS("NewDeliveryLevel4WithoutSecupass"),
    NOTIFY_NEW_DELIVERY_LEVEL4_WITHOUT_USER("NewDeliveryLevel4WithoutUser"),
    NOTIFY_NOW_ACCESSIBLE_DELIVERY("NowAccessibleDelivery"),
    /**
     * The string shares no wording with the constant name, so searching for one will not find the
     * other.
     */
    NOTIFY_OTL_UPDATE("OutlookPluginUpdateNeeded"),
    NOTIFY_PASSWORD_RESET("PasswordReset"),
    NOTIFY_PASSWORD_RESET_SUCCESSFUL("PasswordResetSuccessful"),
    NOTIFY_PROMPT_CHANGE_PASSWORD("PromptChangePassword"),
    NOTIFY_REDISTRIBUTABLE_E2E_DELIVERY("RedistributableE2E"),
    NOTIFY_SECUFORM_SUBMITTER("SecuFormSubmitterConfirmation"),
    NOTIFY_SECUPASS_ACTIVATED("SecuPassActivated"),
    NOTIFY_SUBMIT_CONFIRMATION("SubmitConfirmation"),
    NOTIFY_SUBMIT_TICKET_CREATED("SubmitTicketCreated"),
    NOTIFY_TFA("TFA"),
    NOTIFY_TFAVAA("TFAVAA"),
    NOTIFY_TRIAL_PERIOD_REMINDER("TrialPeriodReminder"),
    NOTIFY_TRIAL_PERIOD_STARTED("TrialPeriodStarted"),
    NOTIFY_USER_BRUTE_FORCE_ATTACK("BruteForceAttackUser"),
    NOTIFY_USER_DATA("UserData"),
    NOTIFY_SERVER_SETUP_SUCCESS("ServerSetupSuccess"),
    NOTIFY_FREE_TRIAL_WELCOME("FreeTrialWelcome"),
    NOTIFY_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED("MaxLicensedSecuRoomsUsersExceeded"),
    NOTIFY_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED_BESTANDSKUNDEN(
            "MaxLicensedSecuRoomsUsersExceededBestandskunden"),
    NOTIFY_REVIEW_FAILED("ReviewFailed"),
    NOTIFY_FILE_REVIEW_FAILED("FileReviewFailed"),
    NOTIFY_DATAROOM_ACTIVITY("DataroomActivity"),
    NOTIFY_SHARE_MEMBERSHIP_ACTIVATION("ShareMembershipActivation"),
    NOTIFY_SHARE_MEMBERSHIP_DELETED("ShareMembershipDeleted"),
    NOTIFY_SHARE_WELCOME("ShareWelcome"),
    NOTIFY_NO_PASSWORD_RESET_POSSIBLE_FOR_SSO("NoPasswordResetPossibleForSSO");

    /**
     * Lombok's getter exposes this as getType(); the value is fixed per constant.
     */
    @Getter
    private final String type;
}
