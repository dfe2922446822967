/*
 * Contract for managing forms and their child elements: custom fields, recipients, process pages,
 * translations and disclaimer images. Children are created, updated and listed through the owning
 * form's UUID, while single children are fetched or deleted by their own identifier string. It
 * also builds client-side REST DTOs for recipients and ticket data, and it offers bulk operations
 * over all forms.
 */
package com.dravanix.server.manager.secuform;

import com.dravanix.dto.rest.SecuFormClientREST;
import com.dravanix.dto.rest.SecuFormClientRecipientREST;
import com.dravanix.exception.SubmitBoxNotActivatedException;
import com.dravanix.exception.SubmitTicketAlreadyUsedException;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.model.ISecuFormProcessPage;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.model.IStaticFile;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface ISecuFormManager {

	/**
	 * Create and update share one method for each child type, and the second argument names the
	 * owning form by UUID.
	 */
	ISecuFormCustomField createOrUpdateCustomfield(ISecuFormCustomField customField, String secuFormUuid);

	ISecuForm createSecuForm(String name, IUser user);

	ISecuForm createSecuForm(String name, boolean waitingDisclaimerApproval, IUser user);

	ISecuForm updateSecuForm(ISecuForm form);

	ISecuForm updateSecuForm(ISecuForm secuForm, boolean replace);

	ISecuForm copySecuForm(ISecuForm copySecuForm);

	ISecuFormRecipient createOrUpdateSecuFormRecipient(ISecuFormRecipient secuFormRecipient, String secuFormUuid);

	ISecuFormProcessPage createOrUpdateSecuFormProcessPage(ISecuFormProcessPage processPage, String secuFormUuid);

	ISecuFormTranslation createOrUpdateSecuFormTranslation(ISecuFormTranslation translation, String secuFormUuid);

	void setSecuFormSender(String secuFormUuid, String senderUsername);

	IStaticFile addDisclaimerImageToSecuForm(String secuFormUuid, IStaticFile image);

	/**
	 * Returns a String, unlike addDisclaimerImageToSecuForm, which returns the IStaticFile.
	 */
	String deleteDisclaimerImageFromSecuForm(String secuFormUuid, String imageIdentifier);

	void deleteRecipient(String recipientIdentifier);

	/**
	 * Removes recipients by username, unlike deleteRecipient, which takes a recipient identifier.
	 */
	void deleteSecuFormRecipientByUsername(final String username);

	void changeSecuFormSenderToLoggedUser(String secuFormUuid);

	void deleteCustomfield(String customfieldIdentifier);

	void deleteSecuFormByUuid(String uuid);

	void deleteTranslation(String translationIdentifier);

	void deleteProcessPage(String processpageIdentifier);

	void deleteAllSecuForms();

	void deactivateAllSecuforms(int batchSize, int cutoffDays);

	List<ISecuForm> getAllSecuForms();

	ISecuForm getSubmitBoxSecuForm();

	/**
	 * Both checked exceptions must be caught or rethrown by every caller. The method takes a DTO
	 * and returns a SecuFormClientREST.
	 */
	SecuFormClientREST setTicketInfosToSecuForm(SecuFormClientREST dto, String ticketUuid, ISubmitTicket submitTicket, int ticketRelativeNumber)
			throws SubmitTicketAlreadyUsedException, SubmitBoxNotActivatedException;

	/**
	 * The mandatory and optional variants return client DTO lists, while getOptionalRecipients
	 * returns model objects in a Set.
	 */
	List<SecuFormClientRecipientREST> getMandatoryRecipientsForSecuFormClient(ISecuForm form);

	List<SecuFormClientRecipientREST> getOptionalRecipientsForSecuFormClient(ISecuForm form);

	Set<ISecuFormRecipient> getOptionalRecipients(ISecuForm form);

	ISecuFormCustomField getCustomfieldByIdentifier(String customFieldIdentifier);

	ISecuForm getSecuFormByUuid(String uuid);

	ISecuForm getSecuFormByTrailingPath(String trailingPath);

	ISecuFormRecipient getSecuFormRecipientByIdentifier(String secuFormRecipientIdentifier);

	ISecuFormProcessPage getSecuFormProcessPageByIdentifier(String secuFormProcessPageIdentifier);

	ISecuFormTranslation getSecuFormTranslationByIdentifier(String secuFormTranslationIdentifier);

	/**
	 * The only lookup here that returns Optional, so a missing translation shows up in the type
	 * rather than in the value.
	 */
	Optional<ISecuFormTranslation> getTranslationBySecuFormAndLanguage(String secuFormUuid, String language);

	/**
	 * Child lookups by form UUID return Sets, so this contract promises no order among children.
	 */
	Set<ISecuFormCustomField> getCustomfieldsBySecuForm(String secuFormUuid);

	Set<ISecuFormRecipient> getRecipientsBySecuForm(String secuFormUuid);

	Set<ISecuFormProcessPage> getProcessPagesBySecuForm(String secuFormUuid);

	Set<ISecuFormTranslation> getTranslationsBySecuForm(String secuFormUuid);

	boolean isRecipientE2eEnabled(ISecuFormRecipient recipient);
}
