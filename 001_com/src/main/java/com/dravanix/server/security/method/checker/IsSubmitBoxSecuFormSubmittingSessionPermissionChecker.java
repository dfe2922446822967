/*
 * Grants access when the session's permitted secure form is a submit-box template and the mail
 * passed as the argument has type SUBMITBOX. The mail is obtained through the base class's
 * retrieveDravanixMail. An empty session form or an empty mail denies access before the form is
 * fetched. The repository is set through the Lombok constructor generated for the final field.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class IsSubmitBoxSecuFormSubmittingSessionPermissionChecker
    extends BaseSecuFormSubmittingSessionPermissionChecker {

  private final ISecuFormRepository secuFormRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    Optional<String> secuFormUuidOptional = retrievePermittedSecuFormUuidFromSession();
    if (secuFormUuidOptional.isEmpty()) {
      return false;
    }
    String secuFormUuid = secuFormUuidOptional.get();

    Optional<DRAVANIXMail> mailOptional = retrieveDravanixMail(argument);
    if (mailOptional.isEmpty()) {
      return false;
    }
    DRAVANIXMail mail = mailOptional.get();

    // An unknown form UUID yields null, which ofNullable and orElse turn into false, so the mail
    // type is then never checked.
    return Optional.ofNullable(secuFormRepository.findByUuid(secuFormUuid))
        .map(ISecuForm::isSubmitBoxTemplate).orElse(false)
        && DRAVANIXMail.MailType.SUBMITBOX.equals(mail.getType());
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return null;
  }

}
