package com.dravanix.server.model.process;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUser;
import com.dravanix.server.model.BaseEntity;

import jakarta.persistence.Entity;
import jakarta.servlet.http.HttpSession;

import java.util.Objects;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Ticket entity to allow access to a public {@link ISecuForm}.
 * <p>
 * The ticket's {@link #authenticationKey} identifies the
 * {@link #permittedSecuFormUuid} the ticket grants access to.
 */
@Entity
@AllArgsConstructor(access = AccessLevel.PRIVATE) // used by factory
@NoArgsConstructor(access = AccessLevel.PACKAGE) // hibernate constructor
@Getter
public class SecuFormSubmissionAuthTicket extends BaseEntity {

    /**
     * Session key under which providePermittedSecuFormUuidOnSession stores the permitted SecuForm
     * uuid.
     */
    public static final String PERMITTED_SECUFORM_UUID_SESSION_ATTRIBUTE = "dravanix.permitted.secuform.uuid";

    @NonNull
    String senderUuid;

    @NonNull
    String permittedSecuFormUuid;

    /**
     * A primitive long cannot be null, so this field has no null check. Its range is checked only
     * in the factories.
     */
    long expirationTimestamp;

    @NonNull
    String authenticationKey;

    /**
     * Create a {@link SecuFormSubmissionAuthTicket} for the provided
     * {@link ISecuForm}.
     * <p>
     * The creator of the ticket is identified as {@link ISecuForm#getSender()}
     * <br/>
     * The authenticationKey is created randomly and thus cannot be predicted.
     * <p>
     * the provided SecuForm has to be persistent (i.e., has to contain a UUID)
     * <p>
     * The ISecuForm needs to specify a sender that is persistent (i.e. has to have
     * an UUID)
     * 
     * @param secuForm            the {@link ISecuForm} the ticket grants access to
     * @param expirationTimestamp the time stamp when the ticket expires
     * @return a new instance of the {@link SecuFormSubmissionAuthTicket}
     */
    public static SecuFormSubmissionAuthTicket createFor(ISecuForm secuForm, long expirationTimestamp) {
        // The SecuForm is checked first so that secuForm.getSender() on the next call never runs
        // on null.
        ensurePersistedSecuForm(secuForm);

        ensurePersistedSender(secuForm.getSender());

        ensureValidExpiration(expirationTimestamp);

        // getSender() is called again here. It is known to be non-null with a uuid only because
        // the check above passed.
        return new SecuFormSubmissionAuthTicket(secuForm.getSender().getUuid(), secuForm.getUuid(), expirationTimestamp,
                UUID.randomUUID().toString());
    }

    private static void ensurePersistedSecuForm(ISecuForm secuForm) {
        // A null, empty or whitespace-only uuid counts as not persisted.
        if (Objects.isNull(secuForm) || StringUtils.isBlank(secuForm.getUuid())) {
            throw new IllegalArgumentException(
                    "Cannot create SecuForm submission auth ticket for non-persisted SecuForm!");
        }
    }

    private static void ensurePersistedSender(IUser user) {
        if (Objects.isNull(user) || StringUtils.isBlank(user.getUuid())) {
            throw new IllegalArgumentException(
                    "Cannot create SecuForm submission auth ticket for non-persisted sender!");
        }
    }

    private static void ensureValidExpiration(long expirationTimestamp) {
        // Only negative values are rejected, so 0 passes.
        if (expirationTimestamp < 0) {
            throw new IllegalArgumentException("Expiration time stamp must be a positive value!");
        }
    }

    /**
     * Create a {@link SecuFormSubmissionAuthTicket} for providing the submitting
     * access to the {@link ISecuForm}.
     * <p>
     * The creator of the ticket is identified as {@link IUser#getUuid()} provided
     * by the {@link IUser} object sender
     * <br/>
     * The authenticationKey is created randomly and thus cannot be predicted.
     * <p>
     * the provided SecuForm has to be persistent (i.e., has to contain a UUID)
     * <p>
     * The sender needs to be persistent (i.e. has to have an UUID)
     * 
     * @param sender              the {@link IUser} sender of the ticket
     * @param secuForm            the {@link ISecuForm} the ticket grants access to
     * @param expirationTimestamp the time stamp when the ticket expires
     * @return a new instance of the {@link SecuFormSubmissionAuthTicket}
     */
    public static SecuFormSubmissionAuthTicket createForSubmitBox(IUser sender, ISecuForm secuForm,
            long expirationTimestamp) {
        // The explicit sender is checked on its own and is not compared with secuForm.getSender().
        ensurePersistedSecuForm(secuForm);

        ensurePersistedSender(sender);

        ensureValidExpiration(expirationTimestamp);

        return new SecuFormSubmissionAuthTicket(sender.getUuid(), secuForm.getUuid(), expirationTimestamp,
                UUID.randomUUID().toString());
    }

    @Override
    public Class<? extends IEntity> getType() {
        return SecuFormSubmissionAuthTicket.class;
    }

    /**
     * Provide this ticket's permitted SecuForm on the provided {@link HttpSession}
     * 
     * @param session on which the {@link #permittedSecuFormUuid} attribute
     *                {@link #PERMITTED_SECUFORM_UUID_SESSION_ATTRIBUTE} needs to be
     *                set
     */
    public void providePermittedSecuFormUuidOnSession(HttpSession session) {
        // This overwrites any earlier value under the same key, so a session holds the SecuForm
        // uuid of the last ticket provided only.
        session.setAttribute(PERMITTED_SECUFORM_UUID_SESSION_ATTRIBUTE, permittedSecuFormUuid);

    }

}
