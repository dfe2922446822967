package com.dravanix.model;

import java.time.Instant;
import java.util.Set;

/**
 * A SecuForm: a web form through which anybody can send a mail and files to its recipients.
 */
public interface ISecuForm extends ICreationAware, INameAware {

    void setName(String name);

    int getSecurityLevel();

    void setSecurityLevel(int securityLevel);

    boolean isActive();

    void setLastActivationDate(Instant lastActivationDate);

    boolean isSubmitBoxTemplate();

    boolean isOnlyAuthenticatedSender();

    boolean isShowEmail();

    boolean isShowFullUsername();

    IUser getSender();

    void setSender(IUser sender);

    Set<ISecuFormRecipient> getSecuFormRecipients();

    Set<ISecuFormProcessPage> getProcessPages();

    Set<ISecuFormTranslation> getTranslations();

    Set<ISecuFormCustomField> getCustomFields();

    /**
     * True if the address belongs to a recipient of the form or to one of its selectable recipients.
     */
    boolean isValidRecipient(String emailAddress);

    boolean isValidSubject(String subject);
}
