package com.dravanix.server.manager.process;

import com.dravanix.model.IProcessTicket;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.service.IProcessService;

import java.util.UUID;

/**
 * Manager interface for process tickets.
 */
public interface IProcessManager extends IProcessService {

    /**
     * Creates a ticket that allows a sender to submit arriving files of a {@link ISecuForm} to an SecuPassSubmitBox.
     * This process is usually triggered by the arrival of a file at the form's email address.
     * @param secuForm The secuform which configures the Submit Box.
     * @return Authentication key for the sender required for submitting files via SecuPass.
     */
    String createSecuFormSubmissionAuthenticationTicket(ISecuForm secuForm);

    /**
     * Creates a ticket that allows a sender to submit all arriving files of a {@link ISecuForm} to an SecuPassSubmitBox.
     * This process is usually triggered by the arrival of a file at the form's email address.
     * @param user User that acts as auto-generated sender.
     * @param secuForm The secuform which configures the Submit Box.
     * @return Authentication key for the sender required for submitting files via SecuPass.
     */
    String createSubmitBoxSubmissionAuthenticationTicket(IUser user, ISecuForm secuForm);

    /**
     * Creates a password reset process for a specific user.
     * @param user User to reset password for.
     * @return Newly created process ticket.
     */
    IProcessTicket createPasswordResetTicket(IUser user);

    /**
     * Tries to find a recipient of a {@link Delivery} to create {@link com.dravanix.server.model.process.ProcessTicket}s for.
     * @return Recipient user object.
     * @throws IllegalArgumentException If User not automatically generated
     */
    IUser findAutomaticallyGeneratedRecipientOfDelivery(String deliveryUuid);

    /**
     * Creates a process ticket for a user in order to confirm a new email address.
     * @param user User to confirm new email address for.
     * @param email The user's new email-address. Will be replaced only if process is completed successfully.
     * @return Newly created process ticket.
     */
    IProcessTicket createEmailUpdateTicket(IUser user, String email);

    /**
     * Create a new sign-up process ticket for a user who was invited to a dataroom
     * @param userUuid of the user the ticket will be created for.
     * @return Newly created process ticket.
     */
    String createDataroomInvitationSignUpProcessTicket(String userUuid, UUID dataroomId);

    /**
     * Creates a new process ticket for a {@link ISubmitTicket}.
     * @param submitTicket A submit ticket we want to create a process ticket for.
     * @return UUID of the process ticket.
     */
    String createSubmitBoxAuthenticationTicket(ISubmitTicket submitTicket);

    /**
     * Deletes all authentication tickets for a specific {@link IUser}.
     * @param user User to delete tickets for.
     */
    void deleteAllAuthenticationTicketsByUser(IUser user);

    /**
     * Deletes a ticket.
     * @param processTicket the ticket
     */
    void deleteProcessTicket(IProcessTicket processTicket);

    /**
     * Gets the value of a process ticket attribute by key.
     * @param processUUID The process ticket's UUID.
     * @param key The key to retrieve the value of.
     * @return The value for the key in the map.
     */
    @Override
    String getProcessAttribute(String processUUID, String key);

    /**
     * Checks if it is validation time based on the current time with milliseconds grace period in the future.
     * @param offsetInMilliseconds grace period. Can be negative or positive.
     * @param configKey Configuration key to load validity from
     * @param defaultValue Default value to assume validity is
     * @return true if the current time plus grace period is within validity time.
     */
    boolean isStillInValidity(long offsetInMilliseconds, String configKey, long defaultValue);

    /**
     * Calculates a expiration timestamp.
     * @param startTimeInMilliseconds Timestamp to add validity to (Usually current time)
     * @param configKey Configuration key to load validity from
     * @param defaultValue Default value to assume validity is
     * @return  Time where validity would expire
     */
    long calculateExpirationTimestamp(long startTimeInMilliseconds, String configKey, long defaultValue);

    /**
     * Loads a ticket by uuid and pagelist.
     * @param uuid uuid of the ticket to load
     * @return Ticket if found, else null.
     */
    IProcessTicket findProcessTicketByUuidWithPageList(String uuid);

}
