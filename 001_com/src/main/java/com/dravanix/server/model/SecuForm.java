/*
 * Stores a secure form's definition as an audited JPA entity held in the second-level cache. It
 * holds display settings, disclaimer and footer content, and the recipient, page, translation,
 * custom field, owner and share associations. Lombok generates the accessors, equality and both
 * bulk constructors, while the two-argument constructor also derives the URL path segment from the
 * name. Deliveries are checked through isValidRecipient, which searches direct recipients and then
 * recipients reached through custom field select values, and through isValidSubject, which accepts
 * only a fixed set of subject lines.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.model.ISecuFormProcessPage;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.ISecuFormSelectValue;
import com.dravanix.model.ISecuFormShare;
import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.model.IUser;
import com.dravanix.server.model.customfield.CustomFieldRecipients;
import com.dravanix.server.model.customfield.CustomFieldSelection;
import com.dravanix.server.model.customfield.SecuFormCustomField;
import com.dravanix.server.rest.UrlUtil;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Nationalized;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * Lombok equality leaves out BaseEntity fields and secuFormShares but includes the eager
 * collections, so changing a collection changes the hash code of a form already placed in a hash
 * set.
 */
@Entity
@Audited
@Cacheable
@Cache(usage= CacheConcurrencyStrategy.READ_WRITE)
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class SecuForm extends BaseEntity implements Serializable, ISecuForm {

	public static final String SIMPLE_CLASS_NAME = "SecuForm";
	/**
	 * isValidSubject compares against these exactly, with case. A null subject matches none
	 * because Set.of holds no nulls.
	 */
	private static final Set<String> VALID_SUBJECTS = Set.of("SecuForm Zustellung", "SecuForm Delivery", "Livraison SecuForm");


	 private String name;

	 private String createdBy;

	 private Long createdDate;

	 private Instant lastActivationDate;

	 private int securityLevel = 0;

	 private String defaultLanguage = "de";

	 private String trailingPath;

	/**
	 * Because of orphanRemoval, replacing or clearing the background file deletes the old
	 * StaticFile row.
	 */
	@NotAudited
	@OneToOne(targetEntity = StaticFile.class,
			fetch = FetchType.EAGER, orphanRemoval = true)
	private StaticFile backgroundFile;

	 private boolean useDarkTheme = false;
	 
	 private boolean hasCaptcha = false;

	 private boolean showFullUsername = false;

	 private boolean showEmail = true;

	 private boolean isActive = false;

	 private boolean deliveryProcessed = false;

	 private boolean isSubmitBoxTemplate = false;

	 private boolean onlyAuthenticatedSender = false;

	 private boolean showCompanyLogo = false;

	 private String textColor;

	 private String buttonColor;

	 private String buttonDisplay;

	 private int transparency;

	 private boolean hasDisclaimer = false;

	@Column(length=16777215)
	 private String disclaimerHtml;

	@Column(length=16777215)
	 private String disclaimerMarkdown;

	/**
	 * These images are loaded only on access and are not audited. Saves and deletes of the form
	 * cascade to them.
	 */
	@NotAudited
	@OneToMany(targetEntity = StaticFile.class, fetch = FetchType.LAZY, orphanRemoval = true)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE})
	private Set<StaticFile> disclaimerImages = new HashSet<>();

	@Column(length=16777215)
	 private String submitterNotificationMessage;

	@Column(length=16777215)
	 private String description;

	@Column(length=16777215)
	 private String secuFormDeliveredTitle;

	@Nationalized
	@Column(length=16777215)
	 private String secuFormDeliveredMessage;

	 private String secuFormDeliveredRedirectionUrl;

	 private boolean processUse = false;

	 private boolean hasFooter = false;

	 private boolean hasSupportFooter = false;

	 private String supportFooterLink;

	 private boolean hasImpressumFooter = false;

	 private String impressumFooterLink;

	 private boolean hasPrivacyFooter = false;

	 private String privacyFooterLink;

	/**
	 * Eager loading means the recipient set is filled when the form loads, and isValidRecipient
	 * streams it first.
	 */
	@OneToMany(targetEntity = SecuFormRecipient.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cascade(CascadeType.SAVE_UPDATE)
	 private Set<ISecuFormRecipient> secuFormRecipients = new HashSet<>();

	@OneToMany(targetEntity = SecuFormProcessPage.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cascade(CascadeType.SAVE_UPDATE)
	 private Set<ISecuFormProcessPage> processPages = new HashSet<>();

	@OneToMany(targetEntity = SecuFormTranslation.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cascade(CascadeType.SAVE_UPDATE)
	 private Set<ISecuFormTranslation> translations = new HashSet<>();

	/**
	 * Cascade ALL ties each custom field's lifecycle to this form. Recipient-type fields here also
	 * supply the optional recipients.
	 */
	@OneToMany(targetEntity = SecuFormCustomField.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cascade(org.hibernate.annotations.CascadeType.ALL)
	 private Set<ISecuFormCustomField> customFields = new HashSet<>();

	/**
	 * Unlike the other collections this starts as null, so code using owners on a new form must
	 * handle null.
	 */
	@OneToMany(targetEntity = User.class, fetch = FetchType.EAGER)
	 private Set<IUser> owners = null;

	@OneToOne(targetEntity = User.class, fetch = FetchType.EAGER)
	private IUser sender = null;

	/**
	 * The share side owns this relation through its secuForm field, so adding to this set alone
	 * does not set that link.
	 */
	@OneToMany(targetEntity = SecuFormShare.class, mappedBy = "secuForm", fetch = FetchType.LAZY)
	@Cascade(CascadeType.SAVE_UPDATE)
	@NotAudited
	@EqualsAndHashCode.Exclude
	 private Set<ISecuFormShare> secuFormShares = new HashSet<>();

	/**
	 * trailingPath is derived only here, so a later setName leaves the old path in place.
	 */
	public SecuForm(String secuFormName, IUser sender) {
		this.name = secuFormName;
		this.trailingPath = UrlUtil.convertToValidURLPart(secuFormName);
		this.sender = sender;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return SecuForm.class;
	}

	@Override
	public boolean isValidRecipient(final String emailAddress) {
		// The second search runs only when no direct recipient matches. For example, an address
		// held only by a recipient under a select value of a recipient custom field fails the
		// first check and passes the second.
		return anyRecipientMatchesEmailAddress(this.secuFormRecipients.stream(), emailAddress)
				|| anyOptionalRecipientMatchesEmailAddress(emailAddress);
	}

	/**
	 * Addresses are compared ignoring case. A null emailAddress matches nothing. Group recipients have no
	 * user of their own and match nothing here.
	 */
	private boolean anyRecipientMatchesEmailAddress(final Stream<ISecuFormRecipient> secuFormRecipientStream, final String emailAddress) {
		return secuFormRecipientStream
				.map(ISecuFormRecipient::getUser)
				.filter(user -> user != null)
				.map(IUser::getEmail)
				.anyMatch(email -> email.equalsIgnoreCase(emailAddress));
	}

	private boolean anyOptionalRecipientMatchesEmailAddress(final String emailAddress) {
		// Only fields whose getType() returns exactly CustomFieldRecipients.class are cast. Their
		// select values are flattened into one stream of recipients, which then goes through the
		// same case-insensitive email match as direct recipients.
		return anyRecipientMatchesEmailAddress(
				this.customFields.stream()
						.filter(field -> field.getType().equals(CustomFieldRecipients.class))
						.map(CustomFieldRecipients.class::cast)
						.map(CustomFieldSelection::getSelectValues)
						.flatMap(Collection::stream)
						.map(ISecuFormSelectValue::getSecuFormRecipients)
						.flatMap(Collection::stream),
				emailAddress
		);
	}

	@Override
	public boolean isValidSubject(final String subject) {
		// Each of the three fixed subjects is tested with equals against the given text. "secuform
		// delivery" fails because case must match.
		return VALID_SUBJECTS.stream().anyMatch(Predicate.isEqual(subject));
	}
}
