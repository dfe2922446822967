/*
 * Grants access when the session's permitted secure form is a submit-box template and the
 * recipient string from the argument owns an active submit box. The form UUID comes from the
 * session through the base class, the form from the secure form repository, and the recipient from
 * the argument; each missing piece denies. Ownership is checked in the submit box repository by
 * recipient alone, whichever form is in the session.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;
import com.dravanix.server.persistence.submit.ISubmitBoxRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsValidRecipientForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker
    extends BaseSecuFormSubmittingSessionPermissionChecker {

  private ISecuFormRepository secuFormRepository;

  private ISubmitBoxRepository submitBoxRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    Optional<String> secuFormUuidOptional = retrievePermittedSecuFormUuidFromSession();
    if (secuFormUuidOptional.isEmpty()) {
      return false;
    }
    String secuFormUuid = secuFormUuidOptional.get();

    Optional<ISecuForm> secuFormOptional =
        Optional.ofNullable(secuFormRepository.findByUuid(secuFormUuid));
    if (secuFormOptional.isEmpty()) {
      return false;
    }

    Optional<String> recipientOptional = retrieveMeaningfulString(argument);
    if (recipientOptional.isEmpty()) {
      return false;
    }
    String recipient = recipientOptional.get();

    // The template test runs first and short-circuits, so the submit box repository is queried
    // only when the form is a submit-box template.
    return secuFormOptional.map(ISecuForm::isSubmitBoxTemplate).orElse(false)
        && submitBoxRepository.isOwnerOfAnActiveSubmitBox(recipient);
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return null;
  }

  @Autowired
  public void setSecuFormRepository(ISecuFormRepository secuFormRepository) {
    this.secuFormRepository = secuFormRepository;
  }

  @Autowired
  public void setSubmitBoxRepository(ISubmitBoxRepository submitBoxRepository) {
    this.submitBoxRepository = submitBoxRepository;
  }

}
