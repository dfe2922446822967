/*
 * Grants access when the argument is a recipient string that the session's permitted secure form
 * accepts. The steps run in order: the form UUID from the session, the form entity from the
 * repository, then the recipient from the argument. An empty result at any step denies.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsValidRecipientForSecuFormFromSubmittingSessionPermissionChecker
    extends BaseSecuFormSubmittingSessionPermissionChecker {

  private ISecuFormRepository secuFormRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    Optional<String> secuFormUuidOptional = retrievePermittedSecuFormUuidFromSession();
    if (secuFormUuidOptional.isEmpty()) {
      return false;
    }
    String secuFormUuid = secuFormUuidOptional.get();

    // The form is loaded before the argument is read, so an unknown form denies access even for a
    // well-formed recipient string.
    Optional<ISecuForm> secuFormOptional =
        Optional.ofNullable(secuFormRepository.findByUuid(secuFormUuid));
    if (secuFormOptional.isEmpty()) {
      return false;
    }
    ISecuForm form = secuFormOptional.get();

    Optional<String> recipientOptional = retrieveMeaningfulString(argument);
    if (recipientOptional.isEmpty()) {
      return false;
    }

    // Acceptance is left entirely to the form's own isValidRecipient rule.
    return form.isValidRecipient(recipientOptional.get());
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return null;
  }

  @Autowired
  public void setSecuFormRepository(ISecuFormRepository secuFormRepository) {
    this.secuFormRepository = secuFormRepository;
  }

}
