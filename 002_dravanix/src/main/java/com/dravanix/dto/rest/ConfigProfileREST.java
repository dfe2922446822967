package com.dravanix.dto.rest;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The configuration a client needs before and after login: policies, layout, links, the allowed
 * security levels, submit box and maintenance settings and the texts (disclaimers and hints) per
 * language code. Values taken from unset configuration stay null.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ConfigProfileREST {

	/**
	 * Regular expression a password must match.
	 */
	private String passwordPolicy;

	/**
	 * Regular expression a SecuPass must match.
	 */
	private String secupassPolicy;

	private String cssColorTheme;

	private String cssColorThemeHover;

	private String cssColorTableRow;

	private String cssColorTableRowHover;

	private String supportUrl;

	private String privacyUrl;

	private String sitenoticeUrl;

	private Boolean allowSecurityLevel1;

	private Boolean allowSecurityLevel2;

	private Boolean allowSecurityLevel3;

	private Boolean allowSecurityLevel4;

	private Long deliveryCleanupExpirationMin;

	private Long deliveryCleanupExpirationMax;

	private boolean cleanUpEnabled;

	private boolean cleanUpCustomEnabled;

	private boolean secuPassCreationAllowed;

	private Boolean loginDisclaimerAcceptanceRequired;

	private Boolean submitboxGlobalDisabled;

	private Boolean submitboxRandomizeUrls;

	private Boolean submitBoxTicketCaptchaEnabled;

	private String submitboxBackgroundName;

	private String submitboxPrimaryColor;

	private String submitboxTextColor;

	private boolean showCompanyLogo;

	private boolean enterpriseUIEnabled;

	private Boolean maintenanceInfoActivated;

	private String maintenanceInfoBackgroundColor;

	private String maintenanceInfoButtonColor;

	private String maintenanceInfoTextColor;

	private Long maintenanceInfoStartDate;

	private Long maintenanceInfoExpirationDate;

	private Map<String, String> maintenanceInfoTitle;

	private Map<String, String> maintenanceInfoContent;

	private Map<String, String> passwordPolicyHint;

	private Map<String, String> secupassPolicyHint;

	private Map<String, String> downloadDisclaimerTemplates;

	private Map<String, String> loginDisclaimerTemplates;

	private Integer tfaCodeGenerationCount;

	private Boolean allowNoFiles;

	private Integer deliveryMaxBodySize;

	private String[] allowedMimeTypes;

	private String layoutWebuiTitle;

	private Boolean wizardFinished;

	private String samlLoginUrl;

	private Boolean productHelpGlobalEnabled;

	private String productHelpEndpoint;

	private String productHelpWorkspaceCode;

}
