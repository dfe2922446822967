/*
 * Holds the editable settings of one SecuForm as a Lombok bean, with a no-arg constructor and a
 * getter and setter per field. Equality, hash code and string form cover these fields and those of
 * ObjectREST. The sender and the recipient set link it to UserREST and SecuFormRecipientREST.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSecuForm;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A SecuForm as the form designer edits it. Custom fields, process pages and translations have
 * their own endpoints and are not part of it.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SecuFormREST extends ObjectREST implements DRAVANIXSecuForm {

	private static final long serialVersionUID = 1927366460391935720L;

	private String name;

	private String createdBy;

	/**
	 * Boxed, so it can be null. The primitive int and boolean fields read 0 and false on a fresh
	 * instance.
	 */
	private Long createdDate;

	private int securityLevel;

	private String defaultLanguage;

	private String trailingPath;

	private boolean useDarkTheme;

	private boolean hasCaptcha;

	private boolean showFullUsername;

	private boolean showEmail;

	private boolean active;

	private boolean deliveryProcessed;

	private boolean submitBoxTemplate;

	private boolean onlyAuthenticatedSender;

	private boolean showCompanyLogo;

	private String textColor;

	private String buttonColor;

	private String buttonDisplay;

	private int transparency;

	private boolean hasDisclaimer;

	private String disclaimerHtml;

	private String disclaimerMarkdown;

	private String submitterNotificationMessage;

	private String description;

	private String secuFormDeliveredTitle;

	private String secuFormDeliveredMessage;

	private String secuFormDeliveredRedirectionUrl;

	private boolean processUse;

	private boolean hasFooter;

	private boolean hasSupportFooter;

	private String supportFooterLink;

	private boolean hasImpressumFooter;

	private String impressumFooterLink;

	private boolean hasPrivacyFooter;

	private String privacyFooterLink;

	/**
	 * The user the form's deliveries are sent from.
	 */
	private UserREST sender;

	/**
	 * Starts as an empty set, so a fresh form reports no recipients instead of null. Recipients
	 * compare by value, inherited fields included, so two recipients equal in every field are kept
	 * once.
	 */
	private Set<SecuFormRecipientREST> secuFormRecipients = new HashSet<>();

}
