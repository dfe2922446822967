package com.dravanix.server.model;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IEntity;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;

/**
 * This class is an implementation of the interface IDelivery.
 * 
 */
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
@Entity
@NoArgsConstructor
public class Delivery extends BaseEntity implements IDelivery, Serializable {

    private static final long serialVersionUID = 4925111886548106417L;

    /**
     * Saving or updating a delivery also saves or updates its message. The message is loaded
     * lazily.
     */
    @Cascade(value = { org.hibernate.annotations.CascadeType.SAVE_UPDATE })
    @OneToOne(targetEntity = Message.class, fetch = FetchType.LAZY)
    @Getter
    private IMessage message;

    /**
     * Recipient and sender both map to the User entity.
     */
    @ManyToOne(targetEntity = User.class, fetch = FetchType.LAZY)
    @Getter
    @Setter
    private IRecipient recipient;

    @ManyToOne(targetEntity = User.class, fetch = FetchType.LAZY)
    @Getter
    @Setter
    private ISender sender;

    @Getter
    @Column(length = 36)
    private String createdBy;

    /**
     * Set at construction. Unlike in AccessDescriptor it is not final.
     */
    @Getter
    private Long createdDate = System.currentTimeMillis();

    /**
     * Starts at 0. getAllStates lists the accepted values.
     */
    @Getter
    @Setter
    private int state = 0;

    /**
     * Transient, so it is never stored and reverts to -1 after loading.
     */
    @Getter
    @Setter
    @Transient
    private int oldState = -1;

    /**
     * Has no setter, so it is fixed by the constructor or by loading.
     */
    @Getter
    private int securityLevel = 0;

    @Getter
    @Setter
    private boolean suppressNotification = false;

    @Getter
    private String disclaimerInformation;

    @Getter
    @Column(length = 2)
    private String language;

    /**
     * Creates a delivery of a message from a sender to a recipient.
     * 
     * @param message the message.
     * @param recipient the recipient.
     * @param sender the sender.
     * @param language the language.
     * @param securityLevel the security level.
     */
    public Delivery(IMessage message, IRecipient recipient, ISender sender, String language, int securityLevel) {
        this.message = message;
        this.recipient = recipient;
        this.sender = sender;
        this.securityLevel = securityLevel;
        // Goes through setLanguage so the value is cut to fit the two-character column.
        setLanguage(language);
    }

    /**
     * Creates a delivery of a message from a sender to a recipient.
     * 
     * @param message the message.
     * @param recipient the recipient.
     * @param sender the sender.
     * @param language the language.
     * @param securityLevel the security level.
     * @param suppressNotification the suppress notification.
     */
    public Delivery(IMessage message, IRecipient recipient, ISender sender, String language, int securityLevel, boolean suppressNotification) {
        this.message = message;
        this.recipient = recipient;
        this.sender = sender;
        this.securityLevel = securityLevel;
        this.suppressNotification = suppressNotification;
        setLanguage(language);
    }

    /**
     * Sets the language, cut to its first two characters.
     * 
     * @param language the language.
     */
    public void setLanguage(String language) {
        // For example, "de-DE" becomes "de". Null stays null, and shorter values are kept as they
        // are.
        this.language = StringUtils.left(language, 2);
    }

    /**
     * Returns the entity type.
     */
    @Override
    public Class<? extends IEntity> getType() {
        return Delivery.class;
    }

    /**
     * Stores the date, the ip address and the disclaimer hash as one text.
     * 
     * @param currentDate the current date.
     * @param ipAddress the ip address.
     * @param disclaimerHash the disclaimer hash.
     */
    public void setDisclaimerInformation(Date currentDate, String ipAddress, String disclaimerHash) {
        // Uses Date.toString, so the text depends on the default time zone. Null arguments appear
        // as "null".
        disclaimerInformation = currentDate + " - " + ipAddress + " - " + disclaimerHash;
    }

    @Override
    public List<Integer> getAllStates() {
        // Returns a new fixed-size list on each call, so adding to it throws an exception.
        return Arrays.asList(0, 10, 15, 20, 50, 60);
    }
}
