/*
 * Holds the string names of configuration keys as constants, so lookups share one spelling instead
 * of repeating literals. The values are key names only and carry no defaults; as interface fields
 * they are implicitly public, static and final. Most keys use the dravanix. prefix, and the rest
 * use config.group.
 */
package com.dravanix.config;

public interface StaticConfigKey {

  String DRAVANIX_VERSION = "dravanix.version";
  
  String DRAVANIX_CLIENT_ID = "dravanix.client.id";

  String DRAVANIX_CLIENT_USER_AGENT = "dravanix.client.user.agent";

  String DRAVANIX_CLIENT_SEND_BUFFER_SIZE_TWEAK = "dravanix.client.send.buffer.size.tweak";

  String DRAVANIX_CLIENT_RECEIVE_BUFFER_SIZE_TWEAK = "dravanix.client.receive.buffer.size.tweak";

  /**
   * The four security level keys differ only in their trailing number; the two submitbox keys
   * below exist only for levels 2 and 4.
   */
  String DRAVANIX_ALLOW_SECURITY_LEVEL_1 = "dravanix.allow.security.level.1";

  String DRAVANIX_ALLOW_SECURITY_LEVEL_2 = "dravanix.allow.security.level.2";

  String DRAVANIX_ALLOW_SECURITY_LEVEL_3 = "dravanix.allow.security.level.3";

  String DRAVANIX_ALLOW_SECURITY_LEVEL_4 = "dravanix.allow.security.level.4";

  String DRAVANIX_SUBMITBOX_ALLOW_SECURITY_LEVEL_2 = "dravanix.submitbox.allow.security.level.2";

  String DRAVANIX_SUBMITBOX_ALLOW_SECURITY_LEVEL_4 = "dravanix.submitbox.allow.security.level.4";

  /**
   * Uses the config.group prefix rather than dravanix., so it cannot be aligned with the others
   * without changing the key read.
   */
  String CONFIG_GROUP_DATAROOMS_ENABLED = "config.group.datarooms.enabled";

  /**
   * The custom flag, maximum and minimum keys share the delivery cleanup expiration prefix, so
   * code reading a bound can find its partner by name.
   */
  String DRAVANIX_DELIVERY_CLEANUP_EXPIRATION_CUSTOM_ENABLED = "dravanix.delivery.cleanup.expiration.custom.enabled";

  String DRAVANIX_DELIVERY_CLEANUP_EXPIRATION_MAX = "dravanix.delivery.cleanup.expiration.max";

  String DRAVANIX_DELIVERY_CLEANUP_EXPIRATION_MIN = "dravanix.delivery.cleanup.expiration.min";

  /**
   * The three sync keys share the shares ignore prefix and end in on.sync, one each for dotfiles,
   * mactmpfiles and hiddenfiles.
   */
  String DRAVANIX_SHARES_IGNORE_DOTFILES_ON_SYNC = "dravanix.shares.ignore.dotfiles.on.sync";

  String DRAVANIX_SHARES_IGNORE_MACTMPFILES_ON_SYNC = "dravanix.shares.ignore.mactmpfiles.on.sync";

  String DRAVANIX_SHARES_IGNORE_HIDDENFILES_ON_SYNC = "dravanix.shares.ignore.hiddenfiles.on.sync";

  String DRAVANIX_SHARES_LOAD_FOLDER_METDADATA = "dravanix.shares.load.folder.metadata";

  String DRAVANIX_RECIPIENT_AUTOCOMPLETION_ENABLED = "dravanix.recipient.autocompletion.enabled";

  String DRAVANIX_DELIVERY_ALLOW_NO_FILES = "dravanix.delivery.allow.no.files";

  String DRAVANIX_DELIVERY_CLEANUP_GLOBAL_ENABLED = "dravanix.delivery.cleanup.global.enabled";

  String DRAVANIX_DELIVERY_CLEANUP_ENABLED = "dravanix.delivery.cleanup.enabled";

  String DRAVANIX_SHARES_MAXIMUM_SIZE_DATAROOM = "dravanix.shares.maximum.size.dataroom";

  /**
   * Like the dataroom flag above, this key sits under config.group rather than dravanix., so it
   * must be read with exactly that string.
   */
  String CONFIG_GROUP_SECUPASS_ENABLED = "config.group.secupass.enabled";

  /**
   * Client installer, log and sync keys share the dravanix.client. prefix with the identity and
   * buffer keys near the top.
   */
  String DRAVANIX_CLIENT_INSTALLER_PROPERTIES_HASH = "dravanix.client.installer.properties.hash";

  String DRAVANIX_CLIENT_LOG_SETTINGS = "dravanix.client.log.settings";

  String DRAVANIX_CLIENT_SYNC_SETTINGS = "dravanix.client.sync.settings";

  String DRAVANIX_DELIVERY_BODY_MAXSIZE = "dravanix.delivery.body.maxsize";

}
