/*
 * Grants access when the session's permitted secure form is a submit-box template and the argument
 * names an existing submit share. The form UUID comes from the base class's session lookup and the
 * share UUID from the argument; an empty value for either denies at once. The share is looked up
 * by its own UUID alone, in the submit share repository.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.ISubmitShareRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsShareForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker
    extends BaseSecuFormSubmittingSessionPermissionChecker {

  private ISecuFormRepository secuFormRepository;

  private ISubmitShareRepository submitShareRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    Optional<String> secuFormUuidOptional = retrievePermittedSecuFormUuidFromSession();
    if (secuFormUuidOptional.isEmpty()) {
      return false;
    }
    String secuFormUuid = secuFormUuidOptional.get();

    Optional<String> shareUuidOptional = retrieveMeaningfulString(argument);
    if (shareUuidOptional.isEmpty()) {
      return false;
    }
    String shareUuid = shareUuidOptional.get();

    // A missing form maps to false through orElse. The && short-circuits, so the share lookup runs
    // only for submit-box template forms.
    return Optional.ofNullable(secuFormRepository.findByUuid(secuFormUuid))
        .map(ISecuForm::isSubmitBoxTemplate).orElse(false)
        && Optional.ofNullable(submitShareRepository.findByUuid(shareUuid)).isPresent();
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
  public void setSubmitShareRepository(ISubmitShareRepository submitShareRepository) {
    this.submitShareRepository = submitShareRepository;
  }

}
