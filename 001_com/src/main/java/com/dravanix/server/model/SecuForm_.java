/*
 * Static JPA metamodel for the SecuForm entity, on top of what it inherits from BaseEntity_. Each
 * attribute listed appears twice: once as a string constant for queries built from names, and once
 * as a volatile typed handle that the JPA provider fills when the persistence unit starts.
 * Collections are SetAttribute handles and all the others are SingularAttribute handles. Criteria
 * queries reach owners, recipients, shares, translations, process pages, custom fields and
 * disclaimer images through set joins, and the rest through plain paths.
 */
package com.dravanix.server.model;

import com.dravanix.server.model.customfield.SecuFormCustomField;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;

@SuppressWarnings("ALL")
@StaticMetamodel(SecuForm.class)
public abstract class SecuForm_ extends BaseEntity_ {

	/**
	 * The constants follow no particular order. Each must equal the matching field name in
	 * SecuForm, and a wrong value shows up only when a query that uses it runs.
	 */
	public static final String SHOW_EMAIL = "showEmail";
	public static final String BACKGROUND_FILE = "backgroundFile";
	public static final String BUTTON_COLOR = "buttonColor";
	public static final String CUSTOM_FIELDS = "customFields";
	public static final String HAS_DISCLAIMER = "hasDisclaimer";
	public static final String DESCRIPTION = "description";
	public static final String ONLY_AUTHENTICATED_SENDER = "onlyAuthenticatedSender";
	public static final String OWNERS = "owners";
	public static final String DISCLAIMER_HTML = "disclaimerHtml";
	public static final String IS_ACTIVE = "isActive";
	public static final String DISCLAIMER_IMAGES = "disclaimerImages";
	public static final String TRAILING_PATH = "trailingPath";
	public static final String SECU_FORM_RECIPIENTS = "secuFormRecipients";
	public static final String SECURITY_LEVEL = "securityLevel";
	public static final String DELIVERY_PROCESSED = "deliveryProcessed";
	public static final String SHOW_FULL_USERNAME = "showFullUsername";
	public static final String IMPRESSUM_FOOTER_LINK = "impressumFooterLink";
	public static final String DEFAULT_LANGUAGE = "defaultLanguage";
	public static final String HAS_CAPTCHA = "hasCaptcha";
	public static final String TRANSLATIONS = "translations";
	public static final String HAS_FOOTER = "hasFooter";
	public static final String HAS_PRIVACY_FOOTER = "hasPrivacyFooter";
	public static final String SECU_FORM_SHARES = "secuFormShares";
	public static final String LAST_ACTIVATION_DATE = "lastActivationDate";
	public static final String PROCESS_PAGES = "processPages";
	public static final String SUPPORT_FOOTER_LINK = "supportFooterLink";
	public static final String DISCLAIMER_MARKDOWN = "disclaimerMarkdown";
	public static final String IS_SUBMIT_BOX_TEMPLATE = "isSubmitBoxTemplate";
	public static final String SHOW_COMPANY_LOGO = "showCompanyLogo";
	public static final String TEXT_COLOR = "textColor";
	public static final String SECU_FORM_DELIVERED_TITLE = "secuFormDeliveredTitle";
	public static final String SUBMITTER_NOTIFICATION_MESSAGE = "submitterNotificationMessage";
	public static final String PROCESS_USE = "processUse";
	public static final String CREATED_DATE = "createdDate";
	public static final String SECU_FORM_DELIVERED_REDIRECTION_URL = "secuFormDeliveredRedirectionUrl";
	public static final String CREATED_BY = "createdBy";
	public static final String SENDER = "sender";
	public static final String TRANSPARENCY = "transparency";
	public static final String PRIVACY_FOOTER_LINK = "privacyFooterLink";
	public static final String NAME = "name";
	public static final String HAS_IMPRESSUM_FOOTER = "hasImpressumFooter";
	public static final String HAS_SUPPORT_FOOTER = "hasSupportFooter";
	public static final String BUTTON_DISPLAY = "buttonDisplay";
	public static final String SECU_FORM_DELIVERED_MESSAGE = "secuFormDeliveredMessage";
	public static final String USE_DARK_THEME = "useDarkTheme";
	/**
	 * These handles stay null until the provider has initialised the persistence unit. Code that
	 * reads them earlier, for example in a static initialiser, gets null.
	 */
	public static volatile SingularAttribute<SecuForm, Boolean> showEmail;
	public static volatile SingularAttribute<SecuForm, StaticFile> backgroundFile;
	public static volatile SingularAttribute<SecuForm, String> buttonColor;
	/**
	 * Custom fields come from the customfield package. Because this is a SetAttribute, a Criteria
	 * query reaches the fields through a join, not a path get.
	 */
	public static volatile SetAttribute<SecuForm, SecuFormCustomField> customFields;
	public static volatile SingularAttribute<SecuForm, Boolean> hasDisclaimer;
	public static volatile SingularAttribute<SecuForm, String> description;
	public static volatile SingularAttribute<SecuForm, Boolean> onlyAuthenticatedSender;
	/**
	 * owners and sender both point to User, owners as a set and sender as a single reference, so
	 * filtering on one of them does not cover the other.
	 */
	public static volatile SetAttribute<SecuForm, User> owners;
	public static volatile SingularAttribute<SecuForm, String> disclaimerHtml;
	public static volatile SingularAttribute<SecuForm, Boolean> isActive;
	public static volatile SetAttribute<SecuForm, StaticFile> disclaimerImages;
	public static volatile SingularAttribute<SecuForm, String> trailingPath;
	/**
	 * Recipients, translations, shares and process pages are sets of entities that have their own
	 * metamodel classes. After joining one of them, use that class's handles for its attributes.
	 */
	public static volatile SetAttribute<SecuForm, SecuFormRecipient> secuFormRecipients;
	public static volatile SingularAttribute<SecuForm, Integer> securityLevel;
	public static volatile SingularAttribute<SecuForm, Boolean> deliveryProcessed;
	public static volatile SingularAttribute<SecuForm, Boolean> showFullUsername;
	public static volatile SingularAttribute<SecuForm, String> impressumFooterLink;
	public static volatile SingularAttribute<SecuForm, String> defaultLanguage;
	public static volatile SingularAttribute<SecuForm, Boolean> hasCaptcha;
	public static volatile SetAttribute<SecuForm, SecuFormTranslation> translations;
	public static volatile SingularAttribute<SecuForm, Boolean> hasFooter;
	/**
	 * class_ holds the EntityType of SecuForm, for queries that need the entity type itself rather
	 * than one of its attributes.
	 */
	public static volatile EntityType<SecuForm> class_;
	public static volatile SingularAttribute<SecuForm, Boolean> hasPrivacyFooter;
	public static volatile SetAttribute<SecuForm, SecuFormShare> secuFormShares;
	/**
	 * lastActivationDate is typed Instant while createdDate below is a Long. The two cannot be
	 * compared directly in one Criteria expression without converting one of them.
	 */
	public static volatile SingularAttribute<SecuForm, Instant> lastActivationDate;
	public static volatile SetAttribute<SecuForm, SecuFormProcessPage> processPages;
	public static volatile SingularAttribute<SecuForm, String> supportFooterLink;
	public static volatile SingularAttribute<SecuForm, String> disclaimerMarkdown;
	public static volatile SingularAttribute<SecuForm, Boolean> isSubmitBoxTemplate;
	public static volatile SingularAttribute<SecuForm, Boolean> showCompanyLogo;
	public static volatile SingularAttribute<SecuForm, String> textColor;
	public static volatile SingularAttribute<SecuForm, String> secuFormDeliveredTitle;
	public static volatile SingularAttribute<SecuForm, String> submitterNotificationMessage;
	public static volatile SingularAttribute<SecuForm, Boolean> processUse;
	public static volatile SingularAttribute<SecuForm, Long> createdDate;
	public static volatile SingularAttribute<SecuForm, String> secuFormDeliveredRedirectionUrl;
	public static volatile SingularAttribute<SecuForm, String> createdBy;
	/**
	 * sender is a single User, used with a plain path get, unlike the owners set above.
	 */
	public static volatile SingularAttribute<SecuForm, User> sender;
	public static volatile SingularAttribute<SecuForm, Integer> transparency;
	public static volatile SingularAttribute<SecuForm, String> privacyFooterLink;
	public static volatile SingularAttribute<SecuForm, String> name;
	public static volatile SingularAttribute<SecuForm, Boolean> hasImpressumFooter;
	public static volatile SingularAttribute<SecuForm, Boolean> hasSupportFooter;
	/**
	 * buttonDisplay is a String, unlike the many Boolean display switches beside it, so filtering
	 * on it needs a string value.
	 */
	public static volatile SingularAttribute<SecuForm, String> buttonDisplay;
	public static volatile SingularAttribute<SecuForm, String> secuFormDeliveredMessage;
	public static volatile SingularAttribute<SecuForm, Boolean> useDarkTheme;

}
