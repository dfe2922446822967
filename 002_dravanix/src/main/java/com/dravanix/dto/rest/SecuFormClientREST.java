package com.dravanix.dto.rest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A SecuForm as the submitter fills it out. Instead of users and groups it names the sender by
 * address and the recipients by display name and addresses; the mandatory recipients always
 * receive the submission, the optional ones only when chosen in a recipients field.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SecuFormClientREST extends ObjectREST {

	private static final long serialVersionUID = -3098524587104437762L;

	private String name;

	/**
	 * The sender's address.
	 */
	private String sender;

	private int securityLevel;

	private String defaultLanguage;

	private String trailingPath;

	private boolean useDarkTheme;

	private boolean hasCaptcha;

	private boolean submitBoxTemplate;

	private boolean onlyAuthenticatedSender;

	private boolean showCompanyLogo;

	private String textColor;

	private String buttonColor;

	private String buttonDisplay;

	private int transparency;

	private boolean hasDisclaimer;

	private String disclaimerHtml;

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

	private Set<SecuFormCustomFieldREST> customFields = new HashSet<>();

	private Set<SecuFormProcessPageREST> processPages = new HashSet<>();

	private List<SecuFormClientRecipientREST> mandatoryRecipients = new ArrayList<>();

	private List<SecuFormClientRecipientREST> optionalRecipients = new ArrayList<>();

}
