/*
 * Sends an email through Apache Commons Email, with one SMTP delivery per recipient. sendEmail
 * walks the message's not-yet-sent addresses and calls doSendEmail for each. doSendEmail picks the
 * SMTP settings, and doSendEmailInternal builds an HtmlEmail with HTML and plain-text parts and
 * passes it to doSendCommonsEmail to send. The bean also acts as ISmtpSettings, so its injected
 * properties serve as the fallback relay. Each success is reported back to the message, and the
 * failures are collected into one exception after every address has been tried.
 */
package com.dravanix.server.notification;

import com.dravanix.notification.EmailException;
import com.dravanix.notification.IEmail;
import com.dravanix.notification.IEmailSender;
import com.dravanix.notification.ISmtpSettings;
import com.dravanix.server.util.HtmlManipulator;
import com.dravanix.util.ExceptionUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail2.jakarta.Email;
import org.apache.commons.mail2.jakarta.HtmlEmail;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link IEmailSender} implementations based on the library
 * http://commons.apache.org/proper/commons-email/
 */
@Log4j2
@Component
public class CommonsEmailSender implements IEmailSender, ISmtpSettings {

   private static final long serialVersionUID = -4893479504123791818L;

   /**
    * This is the JavaMail system property for the default MIME charset of the whole JVM.
    * settingCharsetOfMail writes it at most once.
    */
   private static final String PROPERTY_MAIL_MIME_CHARSET = "mail.mime.charset";

   private static final int DEFAULT_SMTP_PORT = 25;

   private transient HtmlManipulator htmlManipulator;

   @Value("${dravanix.notification.sender.email.enabled}")
   @Getter
   private boolean enabled;

   @Value("${dravanix.email.envelope.from.address}")
   private String envelopeFrom;

   /**
    * Spring replaces this initializer, and the one on smtpPort, with the resolved property values;
    * the initializers only matter for instances created without injection.
    */
   @Value("${dravanix.email.charset}")
   @Getter
   private String charset = StandardCharsets.UTF_8.name();

   @Value("${dravanix.email.smtp.host}")
   @Getter
   private String hostName;

   @Value("${dravanix.email.smtp.port}")
   @Getter
   private int smtpPort = DEFAULT_SMTP_PORT;

   @Value("${dravanix.email.smtp.username}")
   @Getter
   private String smtpUsername;

   @Value("${dravanix.email.smtp.password}")
   @Getter
   private String smtpPassword;

   @Value("${dravanix.email.smtp.useSSL}")
   @Getter
   private boolean useSSL;

   @Value("${dravanix.email.smtp.useTLS}")
   @Getter
   private boolean useTLS;

   protected void doSendCommonsEmail(Email email) throws org.apache.commons.mail2.core.EmailException {

      log.debug("Sending email from '{}' to '{}'", email.getFromAddress(), email.getToAddresses());
      email.send();
   }

   /**
    * Settings carried by the message take precedence; otherwise the relay from
    * getRelayingSmtpSettings is used. With neither, an EmailException is thrown before any
    * connection is made. Library exceptions are rewrapped with the recipient and the host.
    */
   protected void doSendEmail(IEmail email, String toAddress) throws EmailException {

      ISmtpSettings smtpSettings = email.getSmtpSettings();
      if (smtpSettings == null) {
         smtpSettings = getRelayingSmtpSettings();
      }
      if (smtpSettings == null) {
         throw new EmailException(
               "Could not send email to [" + toAddress + "]: Neither a relaying SMTP server is configured nor the MX lookup did return a valid host!");
      }
      try {
         // A false result is only logged, and no exception follows, so sendEmail still marks the
         // address as sent.
         if (!doSendEmailInternal(email, smtpSettings, toAddress)) {
            log.error("Delivery to [{}] has not finished successfully", toAddress);
         }
      } catch (org.apache.commons.mail2.core.EmailException e) {
         throw new EmailException("Could not send email [to: " + toAddress + ", host: " + smtpSettings.getHostName() + "]!", e);
      }
   }

   protected boolean doSendEmailInternal(IEmail email, ISmtpSettings smtpSettings, String emailAddress) throws org.apache.commons.mail2.core.EmailException {

      HtmlEmail emailIntern = new HtmlEmail();
      final String emailBody = email.getBody();
      // This bean's charset is applied first; settingCharsetOfMail below replaces it when the
      // chosen settings carry a non-empty charset.
      emailIntern.setCharset(StringUtils.trim(charset));
      emailIntern.setHtmlMsg(emailBody);
      emailIntern.setTextMsg(htmlManipulator.stripHTMLfromString(emailBody));
      emailIntern.setHostName(StringUtils.trim(smtpSettings.getHostName()));
      // With SSL the port goes as a string through the SSL-specific setter; otherwise the plain
      // SMTP port is set.
      if (smtpSettings.isUseSSL()) {
         emailIntern.setSslSmtpPort("" + smtpSettings.getSmtpPort());
      } else {
         emailIntern.setSmtpPort(smtpSettings.getSmtpPort());
      }

      settingCharsetOfMail(smtpSettings, emailIntern);

      if (email.getSubject() != null) {
         emailIntern.setSubject(email.getSubject());
      }

      emailIntern.addTo(emailAddress);

      setReplyAndFromOfMail(email, smtpSettings, emailIntern);

      // Authentication is configured only when a username is present, and the password is passed
      // as it is.
      if (StringUtils.isNotEmpty(smtpSettings.getSmtpUsername())) {
         emailIntern.setAuthentication(smtpSettings.getSmtpUsername(), smtpSettings.getSmtpPassword());
      }

      setMailHeadersOfMail(email, emailIntern);

      emailIntern.setSSLOnConnect(smtpSettings.isUseSSL());

      emailIntern.setStartTLSEnabled(smtpSettings.isUseTLS());

      // A null or blank envelope address on the message falls back to the configured envelopeFrom;
      // for example, " " becomes envelopeFrom.
      emailIntern.setBounceAddress(Optional.ofNullable(email.getEnvelopeAddress()).filter(StringUtils::isNotBlank).orElse(envelopeFrom));

      doSendCommonsEmail(emailIntern);
      return true;
   }

   public void setCharset(String charset) {

      this.charset = charset;
   }

   public void setEnabled(boolean enabled) {

      this.enabled = enabled;
   }

   public void setEnvelopeFrom(String envelopeFrom) {

      this.envelopeFrom = envelopeFrom;
   }

   public void setHostName(String hostName) {

      this.hostName = hostName;
   }

   @Autowired
   public void setHtmlManipulator(HtmlManipulator htmlManipulator) {

      this.htmlManipulator = htmlManipulator;
   }

   private void setMailHeadersOfMail(IEmail email, HtmlEmail emailIntern) {

      if (MapUtils.isNotEmpty(email.getHeader())) {
         emailIntern.setHeaders(email.getHeader());
      }
   }

   /**
    * If the settings carry a non-empty charset, the display name is optional and the sender is
    * also added as reply-to. A reply-to failure is only logged, so the mail still goes out. If
    * there is no charset, address and name are passed together and no reply-to is set.
    */
   private void setReplyAndFromOfMail(IEmail email, ISmtpSettings smtpSettings, HtmlEmail emailIntern) throws org.apache.commons.mail2.core.EmailException {

      if (StringUtils.isNotEmpty(smtpSettings.getCharset())) {
         if (email.getFromName() != null) {
            emailIntern.setFrom(email.getFromAddress(), email.getFromName());
         } else {
            emailIntern.setFrom(email.getFromAddress());
         }
         try {
            emailIntern.addReplyTo(email.getFromAddress());
         } catch (org.apache.commons.mail2.core.EmailException e) {
            log.warn("Could not set replyTo address [{}]", email.getFromAddress(), e);
         }
      } else {
         emailIntern.setFrom(email.getFromAddress(), email.getFromName());
      }
   }

   public void setSmtpPassword(String smtpPassword) {

      this.smtpPassword = smtpPassword;
   }

   public void setSmtpPort(int smtpPort) {

      this.smtpPort = smtpPort;
   }

   public void setSmtpUsername(String smtpUsername) {

      this.smtpUsername = smtpUsername;
   }

   public void setUseSSL(boolean useSSL) {

      this.useSSL = useSSL;
   }

   public void setUseTLS(boolean useTLS) {

      this.useTLS = useTLS;
   }

   /**
    * The system property is written only while it is absent, so the first non-empty charset seen
    * fixes it for the JVM. For example, after "UTF-8" sets it, a later "ISO-8859-1" leaves it
    * unchanged but is still applied to that message.
    */
   private void settingCharsetOfMail(ISmtpSettings smtpSettings, HtmlEmail emailIntern) {

      if (StringUtils.isNotEmpty(smtpSettings.getCharset())) {
         if (System.getProperty(PROPERTY_MAIL_MIME_CHARSET) == null) {
            System.setProperty(PROPERTY_MAIL_MIME_CHARSET, smtpSettings.getCharset());
         }
         emailIntern.setCharset(smtpSettings.getCharset());
      }
   }

   /**
    * Returns null when no host is configured, which makes doSendEmail throw for any message that
    * has no settings of its own.
    */
   protected ISmtpSettings getRelayingSmtpSettings() {

      if (StringUtils.isEmpty(hostName)) {
         return null;
      }
      return this;
   }

   @Transactional
   @Override
   public void sendEmail(IEmail email) throws EmailException {

      // When sending is disabled, no address is removed from the not-yet-sent set.
      if (!isEnabled()) {
         log.debug("email sender is not enabled.");
         return;
      }
      // The loop iterates over a copy because addSentSuccessAddress removes addresses during the
      // loop. EmailNotification returns its live set, so iterating that set directly would hit a
      // ConcurrentModificationException.
      final Set<String> notSentAddresses = new HashSet<>(email.getNotYetSentAddresses());
      // Linked sets keep failures in encounter order and drop duplicate root-cause texts, so two
      // addresses failing for the same cause list it once.
      final Set<String> errorMessages = new LinkedHashSet<>();
      final Set<String> rootCauses = new LinkedHashSet<>();
      notSentAddresses.forEach(toAddress -> {
         try {
            doSendEmail(email, toAddress);
            email.addSentSuccessAddress(toAddress);
         } catch (EmailException e) {
            errorMessages.add("Could not send to [" + toAddress + "]: " + ExceptionUtil.stackTraceToString(e));
            rootCauses.add(e.getRootCause().toString());
         }
      });

      // One exception carries every failure, one line each, with the distinct root causes wrapped
      // as a plain Throwable cause. Addresses that succeeded were already marked before this
      // throw.
      if (!errorMessages.isEmpty()) {
         final StringBuilder builder = new StringBuilder();
         final StringBuilder rootCauseBuilder = new StringBuilder();
         String lineSeparator = System.lineSeparator();
         for (final String string : errorMessages) {
            builder.append(string);
            builder.append(lineSeparator);
         }
         for (final String string : rootCauses) {
            rootCauseBuilder.append(string);
            rootCauseBuilder.append(lineSeparator);
         }
         throw new EmailException(builder.toString(), new Throwable(rootCauseBuilder.toString()));
      }
   }
}
