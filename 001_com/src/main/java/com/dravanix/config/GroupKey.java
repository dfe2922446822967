/*
 * Defines the string keys that name configuration groups, each an implicitly public static final
 * constant, so that callers share a single spelling of each key. All 67 values are distinct and
 * start with "config.group.", followed by a dotted suffix. Some suffixes are lower case, some are
 * camel case and some are dotted. Since Java string equality is case-sensitive, a key only matches
 * when written exactly as declared here.
 */
package com.dravanix.config;

/**
 * Interface with all configuration group keys.
 */
public interface GroupKey {

	/**
	 * Each value is a compile-time constant, so Java copies it into the classes that use it; after
	 * changing a value, recompile every class that reads it or it will keep the old text.
	 */
	String CONFIG_GROUP_SYSTEM                             = "config.group.system";
	String CONFIG_GROUP_BASESETTINGS                       = "config.group.baseSettings";
	String CONFIG_GROUP_API                                = "config.group.api";
	/**
	 * The two blacklist keys and the whitelist key share the word "blacklist" or "recipient" but
	 * are separate keys; for example "config.group.recipient.blacklist" and
	 * "config.group.recipient.whitelist" differ only in their last segment.
	 */
	String CONFIG_GROUP_WILDCARD_BLACKLIST                 = "config.group.wildcard.blacklist";
	String CONFIG_GROUP_RECIPIENT_BLACKLIST                = "config.group.recipient.blacklist";
	String CONFIG_GROUP_RECIPIENT_WHITELIST                = "config.group.recipient.whitelist";
	String CONFIG_GROUP_ALLOW_ACCESS                       = "config.group.allow.access";
	String CONFIG_GROUP_WEB_UPLOAD_MAX                     = "config.group.web.upload.max";
	/**
	 * This suffix mixes a camel-case segment ("segmentSize") with lower-case dotted ones, so it
	 * has to be copied exactly rather than rebuilt by a naming rule.
	 */
	String CONFIG_GROUP_UPLOAD_SEGMENTSIZE_MAX             = "config.group.upload.segmentSize.max";
	String CONFIG_GROUP_POLICY                             = "config.group.policy";
	/**
	 * The value "config.group.av" is a dotted prefix of "config.group.av.premium" on the next
	 * line, so any matching by prefix rather than by equality would treat both groups together.
	 */
	String CONFIG_GROUP_AV                                 = "config.group.av";
	String CONFIG_GROUP_AV_PREMIUM                         = "config.group.av.premium";
	String CONFIG_GROUP_ENTERPRISE_UI                      = "config.group.enterprise.ui";
	String CONFIG_GROUP_CUSTOM_DOMAIN                      = "config.group.custom.domain";
	/**
	 * "signUp" is camel case while most neighbouring keys are lower case, so a lower-cased lookup
	 * would not find this group.
	 */
	String CONFIG_GROUP_SIGNUP                             = "config.group.signUp";
	String CONFIG_GROUP_DISCLAIMER                         = "config.group.disclaimer";
	String CONFIG_GROUP_SECUMAILS                          = "config.group.secumails";
	String CONFIG_GROUP_SUBMITBOX                          = "config.group.submitbox";
	/**
	 * The three obligation keys share the prefix "config.group.obligation.tfa." and are distinct
	 * from CONFIG_GROUP_TFA further down, whose value is only "config.group.tfa".
	 */
	String CONFIG_GROUP_OBLIGATION_TFA_SMS                 = "config.group.obligation.tfa.sms";
	String CONFIG_GROUP_OBLIGATION_TFA_APP                 = "config.group.obligation.tfa.app";
	String CONFIG_GROUP_OBLIGATION_TFA_REGISTRATION        = "config.group.obligation.tfa.registration";
	/**
	 * These two keys share the prefix "config.group.account.verification." and differ only in
	 * their last segments.
	 */
	String CONFIG_GROUP_ACCOUNT_VERIFICATION_EMAIL_ON_LOGIN = "config.group.account.verification.email.on.login";
	String CONFIG_GROUP_ACCOUNT_VERIFICATION_INITIAL_PASSWORD = "config.group.account.verification.initial.password";
	String CONFIG_GROUP_NOTIFICATIONS                      = "config.group.notifications";
	String CONFIG_GROUP_SSO                                = "config.group.sso";
	String CONFIG_GROUP_SAML                               = "config.group.saml";
	String CONFIG_GROUP_LDAP                               = "config.group.ldap";
	/**
	 * "config.group.storage" is a dotted prefix of "config.group.storage.quota", so the two must
	 * be compared by equality to be kept apart.
	 */
	String CONFIG_GROUP_STORAGE                            = "config.group.storage";
	String CONFIG_GROUP_STORAGE_QUOTA                      = "config.group.storage.quota";
	String CONFIG_GROUP_ACCOUNT_CLEANUP                    = "config.group.account.cleanup";
	String CONFIG_GROUP_DELIVERY_CLEANUP                   = "config.group.delivery.cleanup";
	String CONFIG_GROUP_AUTOCOMPLETE                       = "config.group.autocomplete";
	String CONFIG_GROUP_ASSIGNMENT                         = "config.group.assignment";
	/**
	 * "config.group.submitbox.allowchange" extends CONFIG_GROUP_SUBMITBOX's value by one segment,
	 * and its last segment is all lower case.
	 */
	String CONFIG_GROUP_SUBMITBOX_ALLOWCHANGE              = "config.group.submitbox.allowchange";
	String CONFIG_GROUP_USERADMIN                          = "config.group.userAdmin";
	String CONFIG_GROUP_EMAIL_MODIFIABLE                   = "config.group.email.modifiable";
	String CONFIG_GROUP_DELIVERY_SHARE_DELETABLE           = "config.group.delivery.share.deletable";
	/**
	 * "webUI" and "userAdmin" above use camel case, whereas the layout keys below are plain dotted
	 * lower case.
	 */
	String CONFIG_GROUP_WEBUI                              = "config.group.webUI";
	String CONFIG_GROUP_LAYOUT                             = "config.group.layout";
	String CONFIG_GROUP_EMAIL_LAYOUT                       = "config.group.email.layout";
	/**
	 * "config.group.scripting" is a dotted prefix of CONFIG_GROUP_SCRIPTING_SERVER's value,
	 * "config.group.scripting.server".
	 */
	String CONFIG_GROUP_SCRIPTING                          = "config.group.scripting";
	String CONFIG_GROUP_FOOTER                             = "config.group.footer";
	String CONFIG_GROUP_DEBUG                              = "config.group.debug";
	String CONFIG_GROUP_DATAROOMS                          = "config.group.datarooms";
	String CONFIG_GROUP_MAINTENANCE                        = "config.group.maintenance";
	String CONFIG_GROUP_SECUFORMS                          = "config.group.secuforms";
	String CONFIG_GROUP_SECUROOMS                          = "config.group.securooms";
	String CONFIG_GROUP_SERVEREVENTLOG                     = "config.group.servereventlog";
	/**
	 * This is one of the longest camel-case segments here, and it has to match character for
	 * character wherever the group is looked up.
	 */
	String CONFIG_GROUP_PRODUCTIMPROVEMENTPROGRAM          = "config.group.productImprovementProgram";
	String CONFIG_GROUP_LOG                                = "config.group.log";
	String CONFIG_GROUP_DATABASE                           = "config.group.database";
	String CONFIG_GROUP_TFA                                = "config.group.tfa";
	String CONFIG_GROUP_DAR                                = "config.group.dar";
	String CONFIG_GROUP_TEMPLATING                         = "config.group.templating";
	String CONFIG_GROUP_SCRIPTING_SERVER                   = "config.group.scripting.server";
	/**
	 * Unlike "config.group.log" above, this key has two dotted segments after the prefix, so the
	 * two logging-related groups are separate keys.
	 */
	String CONFIG_GROUP_AUDIT_LOGGING                      = "config.group.audit.logging";
	String CONFIG_GROUP_REMOTING                           = "config.group.remoting";
	String CONFIG_GROUP_REPORTING                          = "config.group.reporting";
	String CONFIG_GROUP_SECUPASS                           = "config.group.secupass";
	String CONFIG_GROUP_SECURE_MAIL                        = "config.group.secure.mail";
	String CONFIG_GROUP_FREETRIAL                          = "config.group.freetrial";
	String CONFIG_GROUP_AWS                                = "config.group.aws";
	String CONFIG_GROUP_MULTIPART_UPLOAD                   = "config.group.multipart.upload";
	String CONFIG_GROUP_FEATURETOGGLE                      = "config.group.featureToggle";
	String CONFIG_GROUP_ASYNC_REQUESTS                     = "config.group.async.requests";
	String CONFIG_GROUP_FILE_UPLOAD                        = "config.group.file.upload";
	/**
	 * This is the last key; a new group key should keep the "config.group." prefix and a value not
	 * used by any other constant here.
	 */
	String CONFIG_GROUP_RATELIMIT_API                      = "config.group.ratelimit.api";

}
