package com.dravanix.security.config;

import com.dravanix.security.config.expression.AuthorizationExpressionBuilder;
import com.netflix.graphql.dgs.webmvc.autoconfigure.DgsWebMvcConfigurationProperties;

import graphql.kickstart.autoconfigure.editor.altair.AltairProperties;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EndpointAuthorizationConfiguration {

	/**
	 * Supplies the GraphQL endpoint path and the schema JSON path used in the table. It is null
	 * until setGraphQlConfigProps runs, so building the table earlier would throw
	 * NullPointerException.
	 */
	private DgsWebMvcConfigurationProperties graphQlConfigProps;
	/**
	 * Supplies the Altair mapping and base path used for two wildcarded entries. It is null until
	 * setAltairConfigProps runs.
	 */
	private AltairProperties altairConfigProps;

	@Bean("endpointAuthorizationEntries")
	public Map<String, String> endpointAuthorizationEntries() {
		// The literal table is built first in a map with no defined iteration order. Sorting
		// happens only in the copy made below.
		Map<String, String> unordered = unorderedEndpointAuthorizationEntries();
		// The TreeMap decides key equality from the comparator, not from equals. Two patterns of
		// the same length that differ only in letter case would therefore share one entry.
		Map<String, String> ordered = new TreeMap<>(keyLengthComparator());
		// When putAll meets two keys that the comparator treats as equal, the value that comes
		// later replaces the earlier one while the first key's spelling stays. Which one comes
		// later depends on the unordered map's iteration.
		ordered.putAll(unordered);
		// With Spring's default singleton scope, every injection point that asks for this bean
		// receives this same TreeMap instance, and TreeMap is mutable.
		return ordered;
	}

	/**
	 * Produces the path-to-expression table with its values already converted to strings. Each
	 * value is the toString of a builder chain, so a chained entry such as
	 * hasRoles(...).and().hasAnyRole(...) becomes a single string. Collectors.toMap guarantees no
	 * ordering.
	 */
	private Map<String, String> unorderedEndpointAuthorizationEntries() {
		// Map.ofEntries throws IllegalArgumentException if two keys are equal, for instance if a
		// wildcarded property path matches a literal pattern. It throws NullPointerException for a
		// null key or value, so a missing schema JSON path would stop the bean from being created.
		return Map.ofEntries(
			Map.entry("/spring-authenticate", AuthorizationExpressionBuilder.builder().permitAll()),
			Map.entry("/multipartupload/**", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_SENDER", "ROLE_SUBMITTER", "config.group.datarooms")),
			Map.entry("/multipartdownload/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/api/1/user/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),
			Map.entry("/api/1/**", AuthorizationExpressionBuilder.builder().hasRole("NOBODY")),
			Map.entry("/api/2/freetrial", AuthorizationExpressionBuilder.builder().permitAll()),
			Map.entry("/api/2/**", AuthorizationExpressionBuilder.builder().permitAll()),

			Map.entry("/monitoring", AuthorizationExpressionBuilder.builder().hasRoles("config.group.reporting", "ROLE_ROOT")),

			Map.entry("/", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),
			Map.entry("/index.jsp", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/webui/registerE2EAccount.html*", AuthorizationExpressionBuilder.builder().hasRoles("config.group.secupass", "ROLE_ANONYMOUS")),
			Map.entry("/webui/disclaimerAccept.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/tfaLogin.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/message.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/401.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/hideNotificationBar.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/mySettings.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/webui/maintenanceInfo.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/admin/maintenanceInfo.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/reports/maintenanceInfo.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/webui/sendPendingE2EDeliveries.html", AuthorizationExpressionBuilder.builder().hasRoles("config.group.secupass", "ROLE_UI_USER")),
			Map.entry("/webui/changePassword.html", AuthorizationExpressionBuilder.builder().hasRoles("config.group.secupass", "ROLE_UI_USER")),
			Map.entry("/webui/accessDenied.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/login.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/signUp.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/activateUser.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/reSendDelivery.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_SENDER")),
			Map.entry("/webui/templatesInfo.html", AuthorizationExpressionBuilder.builder().hasRoles("config.group.templating", "ROLE_ADMIN")),
			Map.entry("/webui/confirmNewEmail.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/setSecuPass.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/webui/startProcess.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/authenticate.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/finishProcess.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/webui/admin/listUsers.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_USER_ADMIN")),
			Map.entry("/webui/admin/listCertificates.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_USER_ADMIN")),
			Map.entry("/webui/admin/certificateInfo.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT")),
			Map.entry("/webui/admin/listSecuRooms.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_ROOT")),
			Map.entry("/webui/admin/editDataroom.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_ROOT")),
			Map.entry("/webui/admin/createOrEditUser.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_USER_ADMIN")),
			Map.entry("/webui/admin/editUserGroup.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_USER_ADMIN")),
			Map.entry("/webui/admin/listUserGroups.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_USER_ADMIN")),
			Map.entry("/webui/licenseInfo.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ADMIN")),
			Map.entry("/webui/licenseKey.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT")),
			Map.entry("/webui/admin/listConfig.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_ROOT", "ROLE_USER_ADMIN")),
			Map.entry("/webui/admin/dataroomCleanup.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_ROOT")),
			Map.entry("/webui/admin/configForm.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ADMIN", "ROLE_ROOT", "ROLE_USER_ADMIN")),
			Map.entry("/webui/admin/systemLogView.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT")),
			Map.entry("/webui/admin/storageLogView.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT")),

			Map.entry("/webui/admin/resetSecupassKey.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ROOT", "ROLE_USER_ADMIN", "ROLE_ADMIN")),
			Map.entry("/webui/admin/downgradeSecupassKey.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ROOT", "ROLE_USER_ADMIN", "ROLE_ADMIN")),
			Map.entry("/webui/admin/resetTfaAuthApp.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ROOT", "ROLE_USER_ADMIN", "ROLE_ADMIN")),

			Map.entry("/webui/templatesDisclaimer.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ADMIN")),
			Map.entry("/webui/templatesHint.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ADMIN")),

			Map.entry("/webui/releasePending.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/webui/sendPasswordChangePrompt.html", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_ROOT", "ROLE_ADMIN", "ROLE_USER_ADMIN")),

			Map.entry("/webui/admin/samlSelfService/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT")),

			Map.entry("/webui/templates/main.jsp", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/admin/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT")),
			Map.entry("/webui/reports/usageReport.html", AuthorizationExpressionBuilder.builder().hasRole("config.group.reporting")),
			Map.entry("/webui/reports/fileActivityReport.html", AuthorizationExpressionBuilder.builder().hasRoles("config.group.reporting").and().hasAnyRole("ROLE_USER_ADMIN", "ROLE_ADMIN")),
			Map.entry("/webui/reports/securoomsReport.html", AuthorizationExpressionBuilder.builder().hasRoles("config.group.reporting").and().hasAnyRole("ROLE_USER_ADMIN", "ROLE_ADMIN")),
			Map.entry("/webui/reports/deliveryDownloadProtocolReport.html", AuthorizationExpressionBuilder.builder().hasRoles("config.group.reporting").and().hasAnyRole("ROLE_USER_ADMIN", "ROLE_ADMIN")),
			Map.entry("/webui/reports/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_USER_ADMIN")),
			Map.entry("/webui/process/download/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/process/dataroom/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/process/share/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/process/submit/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/webui/shareMembershipActivation.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webui/upload/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),
			Map.entry("/webui/popup/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/webui/popupMessage.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/webui/keepAlive.html", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/wizard/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/submit/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/share/**", AuthorizationExpressionBuilder.builder().hasRoles("config.group.datarooms", "ROLE_ANONYMOUS")),

			Map.entry("/deliveryshare/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/trust-networks/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ADMIN")),
			Map.entry("/trash-bin/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ADMIN")),
			Map.entry("/secumails/send-delivery*", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),
			Map.entry("/secumails/inbox*", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/secuform/login", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUFORMS","ROLE_ADMIN")),
			Map.entry("/secuform/templates", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_UI_USER")),
			Map.entry("/secuform/configuration", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUFORMS","ROLE_ADMIN")),
			Map.entry("/secuform/admin/**", AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUFORMS","ROLE_ADMIN")),

			Map.entry("/securooms", AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),
			Map.entry("/securooms/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),
			Map.entry(wildcarded("/datarooms/upload/file"), AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),
			Map.entry(wildcarded("/datarooms/upload/fileinchunks"), AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),
			Map.entry(wildcarded("/datarooms/downloadfile"), AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),
			Map.entry(wildcarded("/datarooms/downloadfileinchunks"), AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),
			Map.entry(wildcarded("/datarooms/downloadfiles"), AuthorizationExpressionBuilder.builder().hasRole("ROLE_SECUROOMS_USER")),

			Map.entry("/upload/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_UI_USER")),

			Map.entry("/download/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/authorized-download/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_RECEIVER")),
			Map.entry("/webui/download/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/webdownload", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),
			Map.entry("/clientdownload", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ANONYMOUS")),

			Map.entry("/webjars/**", AuthorizationExpressionBuilder.builder().permitAll()),

			Map.entry(wildcarded(graphQlConfigProps.getPath()), AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUROOMS_USER", "ROLE_SECUFORMS", "ROLE_UI_USER")),
			Map.entry(graphQlConfigProps.getSchemaJson().getPath(), AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUROOMS_USER", "ROLE_SECUFORMS")),
			Map.entry(wildcarded(altairConfigProps.getMapping()), AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUROOMS_USER", "ROLE_SECUFORMS")),
			Map.entry(wildcarded(altairConfigProps.getBasePath() + "/vendor/altair"), AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUROOMS_USER", "ROLE_SECUFORMS")),
			Map.entry(wildcarded("/subscriptions"), AuthorizationExpressionBuilder.builder().hasAnyRole("ROLE_SECUROOMS_USER", "ROLE_SECUFORMS")),


			// Fallback for all other paths
			Map.entry("/**", AuthorizationExpressionBuilder.builder().hasRole("ROLE_ROOT"))
		)
		.entrySet()
		.stream()
		.map(entry -> Map.entry(entry.getKey(), entry.getValue().toString()))
		.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	// Longer paths first; equal lengths ordered case-insensitively
	private Comparator<String> keyLengthComparator() {
		return (s, s1) -> {
			int length = s.length();
			int length1 = s1.length();
			if (length > length1) {
				// A longer s gets a negative result and is placed first, which makes the ordering
				// descending by length.
				return -1;
			} else if (length < length1) {
				return 1;
			} else {
				return String.CASE_INSENSITIVE_ORDER.compare(s, s1);
			}
		};
	}

	@Autowired
	public void setAltairConfigProps(AltairProperties altairConfigProps) {
		this.altairConfigProps = altairConfigProps;
	}

	/**
	 * Injected the same way as the Altair properties. The table calls getPath and
	 * getSchemaJson().getPath() on this object, so it must be set before
	 * endpointAuthorizationEntries runs.
	 */
	@Autowired
	public void setGraphQlConfigProps(DgsWebMvcConfigurationProperties graphQlConfigProps) {
		this.graphQlConfigProps = graphQlConfigProps;
	}

	String wildcarded(String val) {
		return String.format("%s/**", val);
	}

}
