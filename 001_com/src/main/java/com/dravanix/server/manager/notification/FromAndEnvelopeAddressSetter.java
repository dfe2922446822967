/*
 * Decides the visible sender and the envelope (bounce) address of outgoing email notifications.
 * There are three identities: system defaults, the mailer daemon, and the real user as sender.
 * Using the user depends on the whitelist flag and on up to five configured
 * domain-to-envelope-address pairs. With the whitelist on, the sender's domain is taken from the
 * address, lowercased and looked up in a map rebuilt from those pairs on each call; a miss falls
 * back to the system defaults.
 */
package com.dravanix.server.manager.notification;

import com.dravanix.server.model.User;
import com.dravanix.server.notification.EmailNotification;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Setter
@Component
public class FromAndEnvelopeAddressSetter {

  @Value("${dravanix.email.from.name}")
  protected String systemFromName;

  @Value("${dravanix.email.from.address}")
  protected String systemFromAddress;

  @Value("${dravanix.email.envelope.from.address}")
  protected String systemEnvelopeFromAddress;

  @Value("${dravanix.email.delivery.failure.notification.from.address}")
  private String mailerDaemonAddress;

  @Value("${dravanix.email.delivery.failure.notification.from.name}")
  private String mailerDaemonName;

  /**
   * When false, any user may appear as sender and the domain pairs below are not consulted.
   */
  @Value("${dravanix.email.new.delivery.sender.whitelist.enabled}")
  private boolean newDeliverySenderWhitelistEnabled;

  /**
   * Each domainN pairs with envelope.from.addressN; a pair counts only when both values are
   * non-blank.
   */
  @Value("${dravanix.email.new.delivery.sender.whitelist.domain1}")
  private String newDeliverySenderWhitelistDomainOne;

  @Value("${dravanix.email.new.delivery.sender.whitelist.envelope.from.address1}")
  private String newDeliverySenderWhitelistEnvelopeFromAddressOne;

  @Value("${dravanix.email.new.delivery.sender.whitelist.domain2}")
  private String newDeliverySenderWhitelistDomainTwo;

  @Value("${dravanix.email.new.delivery.sender.whitelist.envelope.from.address2}")
  private String newDeliverySenderWhitelistEnvelopeFromAddressTwo;

  @Value("${dravanix.email.new.delivery.sender.whitelist.domain3}")
  private String newDeliverySenderWhitelistDomainThree;

  @Value("${dravanix.email.new.delivery.sender.whitelist.envelope.from.address3}")
  private String newDeliverySenderWhitelistEnvelopeFromAddressThree;

  @Value("${dravanix.email.new.delivery.sender.whitelist.domain4}")
  private String newDeliverySenderWhitelistDomainFour;

  @Value("${dravanix.email.new.delivery.sender.whitelist.envelope.from.address4}")
  private String newDeliverySenderWhitelistEnvelopeFromAddressFour;

  @Value("${dravanix.email.new.delivery.sender.whitelist.domain5}")
  private String newDeliverySenderWhitelistDomainFive;

  @Value("${dravanix.email.new.delivery.sender.whitelist.envelope.from.address5}")
  private String newDeliverySenderWhitelistEnvelopeFromAddressFive;

  private static final Pattern EMAIL_DOMAIN_PATTERN = Pattern.compile("(?<=@)(?<emailDomain>.*)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  public void setSystemFromAddressAndEnvelopeAddress(final EmailNotification notification) {
    setSystemDefaults(notification);
  }

  /**
   * Only the visible sender becomes the mailer daemon; the envelope address stays the system one.
   */
  public void setMailDaemonFromAddressAndEnvelopeAddress(final EmailNotification notification) {
    notification.setFrom(this.mailerDaemonName, this.mailerDaemonAddress);
    notification.setEnvelopeAddress(this.systemEnvelopeFromAddress);
  }

  /**
   * Uses the sender as from address if the whitelist is disabled or the sender's domain is
   * whitelisted, otherwise falls back to the system defaults. Returns whether the sender was used.
   */
  public boolean setFromAddressAndEnvelopeAddress(final EmailNotification notification, final User sender) {
    if (!this.newDeliverySenderWhitelistEnabled) {
      // No whitelist to check
      notification.setFrom(sender.getFirstAndLastName(), sender.getEmail());
      // A user sender still gets the system envelope address on this path, so bounces go to the
      // system address rather than to the user.
      notification.setEnvelopeAddress(this.systemEnvelopeFromAddress);
      return true;
    }

    // Check if domain is on white list
    final Optional<String> businessEnvelopeAddress = getEnvelopeAddressIfWhitelisted(
        extractDomainFromEmail(sender.getEmail()));

    if (businessEnvelopeAddress.isPresent()) {
      // Set user data and the whitelisted envelope bounce address, which receives the bounces.
      notification.setFrom(sender.getFirstAndLastName(), sender.getEmail());
      notification.setEnvelopeAddress(businessEnvelopeAddress.get());
      return true;
    }

    // Fall back to the system sender
    setSystemDefaults(notification);
    return false;
  }

  /**
   * Shared by the system-default path and the whitelist miss.
   */
  private void setSystemDefaults(final EmailNotification notification) {
    notification.setFrom(this.systemFromName, this.systemFromAddress);
    notification.setEnvelopeAddress(this.systemEnvelopeFromAddress);
  }

  private String extractDomainFromEmail(final String emailAddress) {
    final Matcher domainMatcher = EMAIL_DOMAIN_PATTERN.matcher(emailAddress);
    // An address ending in '@', such as x@, still matches with an empty group and lands in the
    // blank-domain branch; one with no '@', such as nobody, falls through to the final throw.
    if (domainMatcher.find()) {
      final String domain = domainMatcher.group("emailDomain");
      if (!StringUtils.isBlank(domain)) {
        return domain;
      } else {
        throw new IllegalArgumentException("Found blank domain part in email '%s'!".formatted(emailAddress));
      }
    }
    throw new IllegalArgumentException("Could not find domain part in email '%s'!".formatted(emailAddress));
  }

  /**
   * Locale.ROOT keeps the lowercasing independent of the default locale; a domain with no entry
   * yields an empty Optional.
   */
  private Optional<String> getEnvelopeAddressIfWhitelisted(final String emailDomain) {
    // Whitelist keys are stored in lower case
    return Optional.ofNullable(assembleWhitelist().get(emailDomain.toLowerCase(Locale.ROOT)));
  }

  /**
   * Rebuilt on every lookup, so it reflects the current field values, including any set through
   * the Lombok setters. If two pairs name the same domain, the later pair's address wins because
   * put overwrites. The returned copy is unmodifiable.
   */
  private Map<String, String> assembleWhitelist() {
    final Map<String, String> whitelistDomainToEnvelopeBounceAddress = new HashMap<>();
    addWhitelistEntryIfExisting(whitelistDomainToEnvelopeBounceAddress, this.newDeliverySenderWhitelistDomainOne, this.newDeliverySenderWhitelistEnvelopeFromAddressOne);
    addWhitelistEntryIfExisting(whitelistDomainToEnvelopeBounceAddress, this.newDeliverySenderWhitelistDomainTwo, this.newDeliverySenderWhitelistEnvelopeFromAddressTwo);
    addWhitelistEntryIfExisting(whitelistDomainToEnvelopeBounceAddress, this.newDeliverySenderWhitelistDomainThree, this.newDeliverySenderWhitelistEnvelopeFromAddressThree);
    addWhitelistEntryIfExisting(whitelistDomainToEnvelopeBounceAddress, this.newDeliverySenderWhitelistDomainFour, this.newDeliverySenderWhitelistEnvelopeFromAddressFour);
    addWhitelistEntryIfExisting(whitelistDomainToEnvelopeBounceAddress, this.newDeliverySenderWhitelistDomainFive, this.newDeliverySenderWhitelistEnvelopeFromAddressFive);
    return Map.copyOf(whitelistDomainToEnvelopeBounceAddress);
  }

  private void addWhitelistEntryIfExisting(final Map<String, String> whitelistDomainToEnvelopeBounceAddress, final String domain, final String envelopeFromAddress) {
    if (StringUtils.isNoneBlank(domain, envelopeFromAddress)) {
      whitelistDomainToEnvelopeBounceAddress.put(domain.toLowerCase(Locale.ROOT), envelopeFromAddress.toLowerCase(Locale.ROOT));
    }
  }
}
