package com.dravanix.server.manager.secuform;

import com.dravanix.dto.rest.SecuFormClientREST;
import com.dravanix.dto.rest.SecuFormClientRecipientREST;
import com.dravanix.dto.rest.SecuFormCustomFieldREST;
import com.dravanix.dto.rest.SecuFormREST;
import com.dravanix.exception.SubmitBoxNotActivatedException;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.model.ISecuFormProcessPage;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.ISecuFormSelectValue;
import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.model.IStaticFile;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.server.manager.file.IStaticFileManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.BaseEntity;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormProcessPage;
import com.dravanix.server.model.SecuFormRecipient;
import com.dravanix.server.model.SecuFormShare;
import com.dravanix.server.model.SecuFormTranslation;
import com.dravanix.server.model.StaticFile;
import com.dravanix.server.model.customfield.CustomFieldRecipients;
import com.dravanix.server.model.customfield.CustomFieldSelection;
import com.dravanix.server.model.customfield.SecuFormCustomField;
import com.dravanix.server.model.customfield.SecuFormSelectValue;
import com.dravanix.server.model.helper.RestBasedEntityCopier;
import com.dravanix.server.persistence.secuform.ISecuFormCustomFieldRepository;
import com.dravanix.server.persistence.secuform.ISecuFormProcessPageRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRecipientRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;
import com.dravanix.server.persistence.secuform.ISecuFormSelectValueRepository;
import com.dravanix.server.persistence.secuform.ISecuFormTranslationRepository;
import com.dravanix.server.persistence.user.IUserGroupRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.Assert;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for secuForms and their child entities: custom fields, recipients, process pages,
 * translations and disclaimer images. Each child is saved through its own repository and then
 * attached to its form, which is looked up again by uuid.
 */
@Log4j2
@Component
public class SecuFormManager implements ISecuFormManager {

	private IUserRepository userRepository;
	private ISecuFormRepository secuFormRepository;
	private ISecuFormCustomFieldRepository secuFormCustomFieldRepository;
	private ISecuFormRecipientRepository secuFormRecipientRepository;
	private ISecuFormProcessPageRepository secuFormProcessPageRepository;
	private ISecuFormTranslationRepository secuFormTranslationRepository;
	private IUserGroupRepository userGroupRepository;
	private ISecuFormSelectValueRepository secuFormSelectValueRepository;
	private ISecurityManager securityManager;
	private IUserManager userManager;
	private IStaticFileManager staticFileManager;
	private RestBasedEntityCopier copier;

	/**
	 * Creates a new {@link ISecuFormCustomField} in the database and adds it to the {@link ISecuForm},
	 * or updates an existing one
	 * 
	 * @param customfield customfield to create or update
	 * @param secuFormId secuForm to which a new customfield should be added
	 * @return customfield
	 */
	@Override
	@Transactional
	public ISecuFormCustomField createOrUpdateCustomfield(ISecuFormCustomField customfield, String secuFormId) {
		// A null uuid marks a new field. It is saved first and then attached to the form. An
		// existing field is only saved and keeps its form link.
		if(customfield.getUuid() == null) {
			secuFormCustomFieldRepository.save((SecuFormCustomField) customfield);
			addCustomfieldToSecuForm(secuFormId, customfield);
		} else {
			if(customfield instanceof CustomFieldSelection) {
				CustomFieldSelection selectionField = (CustomFieldSelection)customfield;
				var selectValues = selectionField.getSelectValues().stream().map(SecuFormSelectValue.class::cast).collect(Collectors.toSet());
				var recipients = selectValues.stream().map(SecuFormSelectValue::getSecuFormRecipients).flatMap(Collection::stream).map(SecuFormRecipient.class::cast).collect(Collectors.toSet());
				
				// For selection fields, recipients are saved before the select values that
				// reference them, and both before the field itself.
				secuFormRecipientRepository.saveAll(recipients);
				secuFormSelectValueRepository.saveAll(selectValues);
			}
			
			secuFormCustomFieldRepository.save((SecuFormCustomField) customfield);
		}

		return customfield;
	}

	/**
	 * Adds a disclaimer image to the given SecuForm.
	 *
	 * @param disclaimerImage disclaimer image to add
	 * @param secuFormId      SecuForm to add the image to
	 * @return the given disclaimer image
	 */
	@Override
	@Transactional
	public IStaticFile addDisclaimerImageToSecuForm(String secuFormId, IStaticFile disclaimerImage) {
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormId);
		Set<StaticFile> disclaimerImages = secuForm.getDisclaimerImages();
		// The images are a set, so adding an image that is already present leaves it unchanged.
		disclaimerImages.add((StaticFile) disclaimerImage);
		secuForm.setDisclaimerImages(disclaimerImages);
		secuFormRepository.save(secuForm);
		return disclaimerImage;
	}

	/**
	 * Deletes the given disclaimer image of the given SecuForm.
	 *
	 * @param disclaimerImageName name of disclaimer image to delete.
	 * @param secuFormId          SecuForm to delete the image from
	 * @return the name of the deleted disclaimer image
	 */
	@Override
	@Transactional
	public String deleteDisclaimerImageFromSecuForm(String secuFormId, String disclaimerImageName) {
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormId);
		Set<StaticFile> disclaimerImages = secuForm.getDisclaimerImages();
		// Removes every image with that name. The name is returned even when nothing matched.
		disclaimerImages.removeIf(disImg -> disImg.getName().equals(disclaimerImageName));
		secuForm.setDisclaimerImages(disclaimerImages);
		secuFormRepository.save(secuForm);
		return disclaimerImageName;
	}

	/**
	 * Creates a new {@link ISecuForm} in the database.
	 * 
	 * @param secuFormName the name of the {@link ISecuForm}
	 * @return created {@link ISecuForm}
	 */
	@Override
	@Transactional
	public ISecuForm createSecuForm(String secuFormName, IUser sender) {
		// Forms created through this overload are active.
		return createSecuForm(secuFormName, true, sender);
	}
	
	@Override
	@Transactional
	public ISecuForm createSecuForm(String secuFormName, boolean isActive, IUser sender) {
		SecuForm secuForm = new SecuForm(secuFormName, sender);
		secuForm.setActive(isActive);
		secuFormRepository.save(secuForm);
		
		log.info("Creating secuForm with name: {}", secuFormName);
		
		return secuForm;
	}

	@Autowired
	public void setCopier(RestBasedEntityCopier copier) {
		this.copier = copier;
	}

	@Autowired
	public void setSecuFormCustomFieldRepository(ISecuFormCustomFieldRepository secuFormCustomFieldRepository) {
		this.secuFormCustomFieldRepository = secuFormCustomFieldRepository;
	}

	@Autowired
	public void setSecuFormProcessPageRepository(ISecuFormProcessPageRepository secuFormProcessPageRepository) {
		this.secuFormProcessPageRepository = secuFormProcessPageRepository;
	}

	@Autowired
	public void setSecuFormRecipientRepository(ISecuFormRecipientRepository secuFormRecipientRepository) {
		this.secuFormRecipientRepository = secuFormRecipientRepository;
	}

	@Autowired
	public void setSecuFormRepository(ISecuFormRepository secuFormRepository) {
		this.secuFormRepository = secuFormRepository;
	}

	@Autowired
	public void setSecuFormSelectValueRepository(ISecuFormSelectValueRepository secuFormSelectValueRepository) {
		this.secuFormSelectValueRepository = secuFormSelectValueRepository;
	}

	@Autowired
	public void setSecuFormTranslationRepository(ISecuFormTranslationRepository secuFormTranslationRepository) {
		this.secuFormTranslationRepository = secuFormTranslationRepository;
	}
	
	/**
	 * The qualifier selects the bean named "securityManager" among the ISecurityManager
	 * implementations.
	 */
	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setStaticFileManager(IStaticFileManager staticFileManager) {
		this.staticFileManager = staticFileManager;
	}

	@Autowired
	public void setUserGroupRepository(IUserGroupRepository userGroupRepository) {
		this.userGroupRepository = userGroupRepository;
	}

	@Autowired
	public void setUserManager(IUserManager userManager) {
		this.userManager = userManager;
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}
	
	/**
	 * Updates an existing {@link ISecuForm} in the database.
	 * 
	 * @param secuForm the new to update {@link ISecuForm}
	 * @return the updated {@link ISecuForm}
	 */
	@Override
	@Transactional
	public ISecuForm updateSecuForm(ISecuForm secuForm) {
		// The sender is replaced by the stored user with the same uuid, so the saved form refers
		// to that user.
		if(secuForm.getSender() != null) {
			secuForm.setSender(userRepository.findByUuid(secuForm.getSender().getUuid()));
		}

		// The stored state must be read before saving so the previous active flag can be compared.
		var secuFormFromDatabase = secuFormRepository.findByUuid(secuForm.getUuid());

		// The activation date is set only when a stored form moves from inactive to active. New
		// forms and forms that were already active keep their date.
		if (secuFormIsUpdatedToActive(secuFormFromDatabase, secuForm)) {
			secuForm.setLastActivationDate(Instant.now());
		}

		secuFormRepository.save((SecuForm) secuForm);
		return secuForm;
	}

	/**
	 * Updates an existing {@link ISecuForm} in the database.
	 * 
	 * @param secuForm the new to update {@link ISecuForm}
	 * @param isActive true if the {@link ISecuForm} should be active
	 * @return the updated {@link ISecuForm}
	 */
	@Override
	@Transactional
	public ISecuForm updateSecuForm(ISecuForm secuForm, boolean isActive) {
		((SecuForm) secuForm).setActive(isActive);
		// The active flag is set before delegating, so a change to active updates the activation
		// date.
		return updateSecuForm(secuForm);
	}

	/**
	 * Builds an inactive copy of a form. The form is saved before any children are added, because
	 * every child is attached by looking its form up by uuid. Translations come last because their
	 * text is rewritten with the new uuids of the copied custom fields and process pages.
	 */
	@Override
	@Transactional
	public ISecuForm copySecuForm(ISecuForm secuFormToCopy) {
		// The "temp" name and the logged-in user as sender are only a starting point. The copier
		// then fills in the fields that SecuFormREST carries, and updateCopyNames replaces the
		// name.
		var activeSecuForm = (SecuForm) createSecuForm("temp", securityManager.findLoggedInUser());
		copier.detachedCopyInto(activeSecuForm, (SecuForm) secuFormToCopy, SecuFormREST.class);

		updateCopyNames(activeSecuForm);

		secuFormRepository.save(activeSecuForm);
		var activeSecuFormUUID = activeSecuForm.getUuid();
		var secuFormToCopyUUID = secuFormToCopy.getUuid();

		copyRecipients(secuFormToCopyUUID, activeSecuFormUUID);

		var mappedUuids = new HashMap<String, String>();
		// Both maps hold source uuid to copy uuid, and they are merged into one. If a key appeared
		// in both, the process page entry would win.
		mappedUuids.putAll(copyCustomFields(secuFormToCopyUUID, activeSecuFormUUID));
		mappedUuids.putAll(copyProcessPages(secuFormToCopyUUID, activeSecuFormUUID));

		copyTranslations(secuFormToCopyUUID, activeSecuFormUUID, mappedUuids);

		var backgroundImage = ((SecuForm) secuFormToCopy).getBackgroundFile();
		if(Objects.nonNull(backgroundImage)) {
			copyBackgroundImage(backgroundImage.getName(), activeSecuForm);
		}

		// The copy always ends inactive with no activation date, whatever state the source form
		// had.
		activeSecuForm.setActive(false);
		activeSecuForm.setLastActivationDate(null);
		

		return activeSecuForm;
	}

	/**
	 * Makes the name and trailing path unique, both checked without regard to case. For a form
	 * "Offer" with path "offer", the result is "Offer Copy" and "offer_copy". If those are taken,
	 * a suffix is added again ("Offer Copy Copy", "offer_copy_copy") until no match is found.
	 */
	protected void updateCopyNames(SecuForm activeSecuForm) {
		// We eventually have to take care of the entities name and trailingPath, as they have to be unique.
		var firstNameSuffix = " Copy";
		var newName = new StringBuilder(activeSecuForm.getName() + firstNameSuffix);
		activeSecuForm.setName("tmp"); // temporary set the name to something unique, to avoid finding this instance 

		while(secuFormRepository.findByNameIgnoreCase(newName.toString()) != null) {
			newName.append(firstNameSuffix);
		}
		activeSecuForm.setName(newName.toString());

		var firstPathSuffix = "_copy";
		// The path loop does not rename the entity first. The copy still has the source path,
		// which cannot match a path ending in "_copy".
		var newPath = new StringBuilder(activeSecuForm.getTrailingPath() + firstPathSuffix);

		while(secuFormRepository.findByTrailingPathIgnoreCase(newPath.toString()) != null) {
			newPath.append(firstPathSuffix);
		}
		activeSecuForm.setTrailingPath(newPath.toString());
	}

	protected void copyBackgroundImage(String backgroundImageName, SecuForm activeSecuForm) {
		if(backgroundImageName != null) {
			activeSecuForm.setBackgroundFile((StaticFile) staticFileManager.copyFile(backgroundImageName));
		}
	}

	/**
	 * A null recipient set stops the copy. Each copied recipient goes through
	 * createOrUpdateSecuFormRecipient, which looks up its user or group again by name.
	 */
	protected void copyRecipients(String srcSecuForm, String destinationSecuForm) {
		var secuFormToCopyRecipients = getRecipientsBySecuForm(srcSecuForm);
		if (secuFormToCopyRecipients == null)
			return;
		secuFormToCopyRecipients.stream().map(SecuFormRecipient.class::cast).map(this.copier::detachedCopy).forEach(recipient -> createOrUpdateSecuFormRecipient((ISecuFormRecipient) recipient, destinationSecuForm));
	}

	/**
	 * Copies all custom fields from secuFormToCopy into the destination secuForm.
	 * @param secuFormIDToCopy uuid of the secuForm to copy from
	 * @param destination uuid of the secuForm to copy into
	 * @return A HashMap with oldKey, newKey entries for custom field UUIDs
	 */
	protected HashMap<String, String> copyCustomFields(String secuFormIDToCopy, String destination) {
		HashMap<String, String> map = new HashMap<String, String>();
		var customFieldsToCopy = getCustomfieldsBySecuForm(secuFormIDToCopy);
		customFieldsToCopy.stream()
			.map(SecuFormCustomField.class::cast)
			.forEach(
				field -> {
					// Copies the field detached from its source. Select values are copied
					// separately below, so the copy does not share value or recipient rows with
					// the source form.
					var copiedField = copier.detachedCopy((SecuFormCustomField)field, SecuFormCustomFieldREST.class);
					
					if(field instanceof CustomFieldSelection) {
						var selectValues = copyCustomFieldSelectValues((CustomFieldSelection)field);
						((CustomFieldSelection)copiedField).setSelectValues(selectValues);
					}
					
					createOrUpdateCustomfield((ISecuFormCustomField) copiedField,destination);
					// The copy's uuid is read only after createOrUpdateCustomfield. That way the
					// map holds the uuid the copy has after saving.
					map.put(field.getUuid(), copiedField.getUuid());
				}
			);
			return map;
	}
	
	/**
	 * Each select value gets its own copies of its recipients.
	 */
	private Set<ISecuFormSelectValue> copyCustomFieldSelectValues(CustomFieldSelection field) {
		return field.getSelectValues().stream().map(SecuFormSelectValue.class::cast)
		.map(value -> {
			var copiedValue = copier.detachedCopy(value);
			copiedValue.setSecuFormRecipients(copySelectValueRecipients(value));
			return copiedValue;
		})
		.map(ISecuFormSelectValue.class::cast)
		.collect(Collectors.toSet());
	}

	private Set<ISecuFormRecipient> copySelectValueRecipients(SecuFormSelectValue field) {
		return field.getSecuFormRecipients().stream().map(SecuFormRecipient.class::cast).map(copier::detachedCopy)
				.map(ISecuFormRecipient.class::cast).collect(Collectors.toSet());
	}
	
	/**
	 * Copies the process pages of secuFormIDToCopy into the destination SecuForm.
	 * @param secuFormIDToCopy uuid of the secuForm to copy from
	 * @param destination uuid of the secuForm to copy into
	 * @return map with entries for oldUUID, newUUID 
	 */
	protected HashMap<String, String> copyProcessPages(String secuFormIDToCopy, String destination){
		HashMap<String, String> map = new HashMap<String, String>();
		
		var customProcessPages = getProcessPagesBySecuForm(secuFormIDToCopy);
		customProcessPages.stream().map(SecuFormProcessPage.class::cast)
			.forEach(
				processPage -> {
					var copy = copier.detachedCopy(processPage);
					createOrUpdateSecuFormProcessPage((ISecuFormProcessPage) copy, destination);
					map.put(processPage.getUuid(), copy.getUuid());
				}
			);
		return map;
	}
	
	/**
	 * Copies translations from secuFormToCopyID to destination. 
	 * @param secuFormToCopyID uuid of the secuForm to copy from
	 * @param destination uuid of the secuForm to copy into
	 * @param mappedUuids Map with entries key = oldUUID, value = newUUID
	 */
	protected void copyTranslations(String secuFormToCopyID, String destination, HashMap<String, String> mappedUuids) {
		var translations = getTranslationsBySecuForm(secuFormToCopyID);
		translations.stream().map(SecuFormTranslation.class::cast).map(copier::detachedCopy).forEach(
			translation -> {
				var messages = translation.getMessages();
				
				for(var keyValueEntry : mappedUuids.entrySet()) {
					messages = messages.replace(keyValueEntry.getKey(), keyValueEntry.getValue());
				}
				
				translation.setMessages(messages);
				createOrUpdateSecuFormTranslation(translation, destination);
			}
		);
	}

	/**
	 * Creates a new {@link ISecuFormRecipient} in the database
	 * 
	 * @param recipient the {@link ISecuFormRecipient}
	 * @param secuFormId the {@link ISecuForm}
	 * @return created {@link ISecuFormRecipient}
	 */
	@Override
	@Transactional
	public ISecuFormRecipient createOrUpdateSecuFormRecipient(ISecuFormRecipient recipient, String secuFormId) {
		// A recipient pointing to a user is re-resolved by username. Otherwise a group is
		// re-resolved by name. When a user is set, the group reference is left as given.
		Assert.notNull(recipient, "recipient must be defined");
		if (recipient.getUser() != null) {
			recipient.setUser(userRepository.findByUsername(recipient.getUser().getUsername()));
		} else if (recipient.getGroup() != null) {
			recipient.setGroup(userGroupRepository.findByName(recipient.getGroup().getName()));
		}
		// A null uuid means the recipient is new: it is saved and added to the form's recipient
		// set. With a uuid it is only saved.
		if(recipient.getUuid() == null) {
			secuFormRecipientRepository.save((SecuFormRecipient) recipient);
			addRecipientToSecuform(secuFormId, recipient);
		} else {
			secuFormRecipientRepository.save((SecuFormRecipient) recipient);
		}

		return recipient;
	}

	/**
	 * Shapes a client form for a submit ticket. The name comes from the submit box, the sender
	 * from the ticket, and the security level from maxSensibilityLvl. The only recipient is the
	 * submit box's recipient user, and it is mandatory. The optional recipients list is always
	 * empty.
	 */
	@Override
	public SecuFormClientREST setTicketInfosToSecuForm(SecuFormClientREST restSecuForm, String submitTicketUuid,
			ISubmitTicket submitTicket, int maxSensibilityLvl) throws SubmitBoxNotActivatedException {
		Assert.notNullOrEmpty(submitTicketUuid, "A submitTicketUuid must be defined");

		Assert.notNull(submitTicket, "Can't find a SubmitTicket for the given uuid");
		ISubmitBox submitBox = submitTicket.getSubmitBox();
		restSecuForm.setName(submitBox.getName());
		restSecuForm.setSender(submitTicket.getSender().getAddress());
		restSecuForm.setSecurityLevel(maxSensibilityLvl);

		// Inject default recipient
		var submitBoxRecipientUuid = submitTicket.getSubmitBox().getRecipientUuid();
		var recipient = userRepository.findByUuid(submitBoxRecipientUuid);

		// The check is made on the default submit box of the recipient user. If that box is
		// disabled, the exception carries the uuid of the ticket's submit box.
		if (!recipient.getDefaultSubmitBox().isEnabled()) {
			throw new SubmitBoxNotActivatedException("The SubmitBox [" + submitBox.getUuid() + "] is disabled. No further usage possible.", submitBox.getUuid());
		}

		var recipientRest = new SecuFormClientRecipientREST();
		recipientRest.setDisplayName(recipient.getDisplayLabel());
		recipientRest.setEMails(List.of(recipient.getEmail()));
		restSecuForm.setMandatoryRecipients(List.of(recipientRest));
		restSecuForm.setOptionalRecipients(List.of());

		return restSecuForm;
	}

	@Override
	public List<SecuFormClientRecipientREST> getMandatoryRecipientsForSecuFormClient(ISecuForm secuForm) {
		return prepareRecipientsListForClient(secuForm.getSecuFormRecipients(), secuForm);
	}

	@Override
	public List<SecuFormClientRecipientREST> getOptionalRecipientsForSecuFormClient(ISecuForm secuForm) {
		return prepareRecipientsListForClient(getOptionalRecipients(secuForm), secuForm);
	}
	
	/**
	 * Collects the recipients of every select value of every recipient-type custom field into one
	 * set. A recipient reachable through several values appears once.
	 */
	@Override
	public Set<ISecuFormRecipient> getOptionalRecipients(ISecuForm secuForm) {
		return secuForm.getCustomFields().stream()
				.filter(CustomFieldRecipients.class::isInstance)
				.map(CustomFieldRecipients.class::cast)
				.map(CustomFieldSelection::getSelectValues)
				.flatMap(Collection::stream).map(ISecuFormSelectValue::getSecuFormRecipients)
				.flatMap(Collection::stream)
				.collect(Collectors.toSet());
	}
	

	/**
	 * Recipients with a user get one address. A recipient without a user is treated as a group
	 * recipient. It shows the group name and the addresses of all users found in that group by
	 * name.
	 */
	private List<SecuFormClientRecipientREST> prepareRecipientsListForClient(Set<ISecuFormRecipient> secuFormRecipients,
			ISecuForm secuForm) {
		return secuFormRecipients.stream().map(secuFormRecipient -> {
			SecuFormClientRecipientREST secuFormClientRecipientREST = new SecuFormClientRecipientREST();

			if (secuFormRecipient.getUser() != null) {
				IUser user = secuFormRecipient.getUser();

				// showFullUsername off shows the email only. On, it shows the display label. With
				// showEmail also on, it shows "label | email". showEmail alone has no effect.
				String displayName = (secuForm.isShowFullUsername()) ? user.getDisplayLabel() : user.getEmail();
				displayName = (secuForm.isShowFullUsername() && secuForm.isShowEmail()) ? displayName + " | " + user.getEmail() : displayName;
				secuFormClientRecipientREST.setDisplayName(displayName);

				var arrayList = new ArrayList<String>(1);
				arrayList.add(user.getEmail());
				secuFormClientRecipientREST.setEMails(arrayList);
			} else {
				secuFormClientRecipientREST.setDisplayName(secuFormRecipient.getGroup().getName());

				var eMails = userRepository.findAllByGroupsNameEquals(secuFormRecipient.getGroup().getName()).stream()
						.map(IUser::getEmail).toList();
				secuFormClientRecipientREST.setEMails(eMails);
			}
			return secuFormClientRecipientREST;
		}).toList();
	}

	/**
	 * Creates a new {@link ISecuFormProcessPage} in the database
	 * 
	 * @param processPage the {@link ISecuFormProcessPage}
	 * @param secuFormId  the {@link ISecuForm}
	 * @return created {@link ISecuFormProcessPage}
	 */
	@Override
	@Transactional
	public ISecuFormProcessPage createOrUpdateSecuFormProcessPage(ISecuFormProcessPage processPage, String secuFormId) {
		if (processPage.getUuid() == null) {
			secuFormProcessPageRepository.save((SecuFormProcessPage) processPage);
			addProcessPageToSecuForm(secuFormId, processPage);
		} else {
			secuFormProcessPageRepository.save((SecuFormProcessPage) processPage);
		}

		return processPage;
	}

	/**
	 * Creates a {@link ISecuFormTranslation} in the database
	 * 
	 * @param translation {@link ISecuFormTranslation}
	 */
	@Override
	@Transactional
	public ISecuFormTranslation createOrUpdateSecuFormTranslation(ISecuFormTranslation translation, String secuFormId) {
		if (translation.getUuid() == null) {
			secuFormTranslationRepository.save((SecuFormTranslation) translation);
			addTranslationToSecuForm(secuFormId, translation);
		} else {
			secuFormTranslationRepository.save((SecuFormTranslation) translation);
		}
		
		return translation;
	}

	/**
	 * Sets the sender {@link IUser} to the {@link ISecuForm}
	 * 
	 * @param senderUsername the username of the {@link IUser}
	 * @param secuFormUUID   the uuid of the {@link ISecuForm}
	 */
	@Override
	@Transactional
	public void setSecuFormSender(final String senderUsername, final String secuFormUUID) {
		IUser sender = userManager.findUserByUsername(senderUsername);
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormUUID);
		secuForm.setSender(sender);
		secuFormRepository.save(secuForm);
	}
	
	/**
	 * deletes a {@link ISecuFormRecipient}
	 * 
	 * @param recipientUuid the uuid of the {@link ISecuFormRecipient}
	 */
	@Override
	@Transactional
	public void deleteRecipient(String recipientUuid) {
		SecuFormRecipient recipient = (SecuFormRecipient) secuFormRecipientRepository.findByUuid(recipientUuid);
		secuFormRecipientRepository.delete(recipient);
	}
	
	/**
	 * removes all recipients of the given user from their {@link ISecuForm}s and deletes them
	 * 
	 * @param username the username of the recipient user
	 */
	@Override
	@Transactional
	public void deleteSecuFormRecipientByUsername(String username) {
		// An empty result returns early, before any id query runs with an empty list.
		List<SecuFormRecipient> secuFormRecipientList = secuFormRecipientRepository.findAllConcreteRecipientsByUserUsername(username);
		if (secuFormRecipientList.isEmpty())
			return;
		List<Long> secuFormIdsList = secuFormRecipientRepository.findSecuFormIdsByRecipientIds(secuFormRecipientList.stream().map(BaseEntity::getId).toList());
		Iterable<SecuForm> secuFormsList = secuFormRepository.findAllById(secuFormIdsList);
		// The recipients are removed from the collections of their forms before deletion, so no
		// form still holds a deleted recipient.
		for (ISecuForm form : secuFormsList) {
			secuFormRecipientList.forEach(recipient -> form.getSecuFormRecipients().remove(recipient));
		}
		secuFormRecipientRepository.deleteAll(secuFormRecipientList);
	}
	
	@Override
	@Transactional
	public void changeSecuFormSenderToLoggedUser(String username) {
		List<ISecuForm> secuFormList = secuFormRepository.findAllBySenderUsername(username);
		IUser sender = securityManager.findLoggedInUser();
		// With no logged-in user, the forms are handed to the user named "admin".
		if(sender == null) {
			sender = userManager.findUserByUsername("admin");
		}
		for (ISecuForm form : secuFormList) {
			form.setSender(sender);
			secuFormRepository.save((SecuForm) form);
		}
	}

	/**
	 * Deletes a {@link ISecuFormCustomField} 
	 * 
	 * @param customfieldUuid the uuid of the {@link ISecuFormCustomField}
	 */
	@Override
	@Transactional
	public void deleteCustomfield(String customfieldUuid) {
		// The argument may be a field name or a uuid.
		SecuFormCustomField customfield = (SecuFormCustomField) secuFormCustomFieldRepository.findByNameOrUuid(customfieldUuid);
		secuFormCustomFieldRepository.delete(customfield);
	}

	/**
	 * Deletes a {@link ISecuFormProcessPage}
	 * 
	 * @param processPageUuid the uuid of the {@link ISecuFormProcessPage}
	 */
	@Override
	@Transactional
	public void deleteProcessPage(String processPageUuid) {
		SecuFormProcessPage processPage = (SecuFormProcessPage) secuFormProcessPageRepository.findByUuid(processPageUuid);
		secuFormProcessPageRepository.delete(processPage);
	}
	
	@Override
	public void deleteTranslation(String translationUuid) {
		SecuFormTranslation translation = (SecuFormTranslation) secuFormTranslationRepository.findByUuid(translationUuid);
		Assert.notNull(translation, "No translation found for id: " + translationUuid);
		secuFormTranslationRepository.delete(translation);
	}

	/**
	 * Deletes a {@link ISecuForm} from the database
	 * 
	 * @param secuFormUuid the uuid of the {@link ISecuForm} to delete
	 */
	@Override
	@Transactional
	public void deleteSecuFormByUuid(String secuFormUuid) {
		log.info("Deleting secuform '{}'", secuFormUuid);
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormUuid);
		deleteSecuForm(secuForm);
	}

	/**
	 * Deletes all secuforms, except the submitbox template secuform
	 */
	@Override
	@Transactional
	public void deleteAllSecuForms() {
		log.info("Deleting all existing secuforms, except for the submitbox template secuform.");
		// The template is already filtered out here. deleteSecuForm would skip it anyway.
		getAllSecuForms().stream().filter(f -> !f.isSubmitBoxTemplate()).forEach(f -> deleteSecuForm((SecuForm) f));
	}

	/**
	 * Deactivates all secuforms.
	 * 
	 * @param secuformsSize          secuforms currently in the DB
	 * @param licensedSecuformSize licensed secuforms count
	 */
	@Override
	@Transactional
	public void deactivateAllSecuforms(int secuformsSize, int licensedSecuformSize) {
		log.warn("There are existing #{} secuforms. This is more than licensed (max. #{})." + "Deactivating all Secuforms.", secuformsSize, licensedSecuformSize);
		secuFormRepository.findAll().forEach(f -> updateSecuForm(f, false));
	}

	/**
	 * finds all {@link ISecuForm} in database
	 * 
	 * @return all {@link ISecuForm}
	 */
	@Override
	public List<ISecuForm> getAllSecuForms() {
		return secuFormRepository.findAllBy();
	}

	/**
	 * finds all {@link ISecuFormCustomField} from the {@link ISecuForm}
	 * 
	 * @param secuFormUuid the uuid of the {@link ISecuForm}
	 * @return all {@link ISecuFormCustomField} for the {@link ISecuForm}
	 */
	@Override
	public Set<ISecuFormCustomField> getCustomfieldsBySecuForm(String secuFormUuid) {
		return getSecuFormByUuid(secuFormUuid).getCustomFields();
	}

	/**
	 * finds all {@link ISecuFormRecipient} from the {@link ISecuForm}
	 * 
	 * @param secuFormUuid the uuid of the {@link ISecuForm}
	 * @return all {@link ISecuFormRecipient} for the {@link ISecuForm}
	 */
	@Override
	public Set<ISecuFormRecipient> getRecipientsBySecuForm(String secuFormUuid) {
		return getSecuFormByUuid(secuFormUuid).getSecuFormRecipients();
	}

	/**
	 * finds all {@link ISecuFormProcessPage} from the {@link ISecuForm}
	 * 
	 * @param secuFormUuid the uuid of the {@link ISecuForm}
	 * @return all {@link ISecuFormProcessPage} for the {@link ISecuForm}
	 */
	@Override
	public Set<ISecuFormProcessPage> getProcessPagesBySecuForm(String secuFormUuid) {
		return getSecuFormByUuid(secuFormUuid).getProcessPages();
	}

	/**
	 * finds all {@link ISecuFormTranslation} from the {@link ISecuForm}
	 * 
	 * @param secuFormUuid the uuid of the {@link ISecuForm}
	 * @return all {@link ISecuFormTranslation} for the {@link ISecuForm}
	 */
	@Override
	public Set<ISecuFormTranslation> getTranslationsBySecuForm(String secuFormUuid) {
		return getSecuFormByUuid(secuFormUuid).getTranslations();
	}

	@Override
	public Optional<ISecuFormTranslation> getTranslationBySecuFormAndLanguage(String secuFormUuid, String langKey) {
		// The first translation whose language equals langKey exactly, with case counted.
		return getSecuFormByUuid(secuFormUuid).getTranslations().stream().filter(
				translation -> translation.getLanguage().equals(langKey)).findFirst();

	}

	@Override
	public boolean isRecipientE2eEnabled(ISecuFormRecipient recipient) {
		// A user takes precedence over a group. A recipient with neither counts as not end-to-end
		// enabled.
		if (recipient.getUser() != null)
			return recipient.getUser().isE2eEnabled();
		if (recipient.getGroup() != null)
			return securityManager.isGroupE2eCompatible(recipient.getGroup());
		return false;
	}

	/**
	 * finds a {@link ISecuFormTranslation} with given uuid
	 * 
	 * @param secuFormTranslationUuid the uuid of the {@link ISecuFormTranslation}
	 * @return {@link ISecuFormTranslation} with given uuid
	 */
	@Override
	public ISecuFormTranslation getSecuFormTranslationByIdentifier(String secuFormTranslationUuid) {
		return secuFormTranslationRepository.findByUuid(secuFormTranslationUuid);
	}
	
	/**
	 * finds a {@link ISecuFormCustomField} with given uuid
	 * 
	 * @param customfieldUuid the uuid of the {@link ISecuFormCustomField} or the name
	 * @return {@link ISecuFormCustomField} with given uuid
	 */
	@Override
	public ISecuFormCustomField getCustomfieldByIdentifier(String customfieldUuid) {
		return secuFormCustomFieldRepository.findByNameOrUuid(customfieldUuid);
	}

	/**
	 * gets the {@link ISecuForm} with the dedicated template for the SubmitBox
	 * 
	 * @return the {@link ISecuForm}
	 */
	@Override
	public ISecuForm getSubmitBoxSecuForm() {
		// The template form is expected to exist once startup has run. Otherwise the Assert fails.
		var secuForm = secuFormRepository.findByIsSubmitBoxTemplateTrue();
		
		Assert.notNull(secuForm, "This SecuForm should always exist,"
				+ "was the SecuFormSubmitBoxDefaultStartupInitializer executed?");
		
		return secuForm;
	}

	/**
	 * gets the {@link ISecuForm} with the given uuid
	 * 
	 * @param secuFormUuid the uuid of the {@link ISecuForm}
	 * @return the {@link ISecuForm} with the given uuid
	 */
	@Override
	public ISecuForm getSecuFormByUuid(String secuFormUuid) {
		// Every lookup by uuid in this class goes through here. A missing form fails the Assert
		// rather than returning null.
		ISecuForm secuForm = secuFormRepository.findByUuid(secuFormUuid);
		
		Assert.notNull(secuForm, "No SecuForm found for uuid: " + secuFormUuid);
		return secuForm;
	}

	/**
	 * gets the {@link ISecuForm} with the given trailing path
	 * 
	 * @param tralingPath the trailing path of the {@link ISecuForm}, case insensitive
	 * @return the {@link ISecuForm}
	 */
	@Override
	public ISecuForm getSecuFormByTrailingPath(final String tralingPath) {
		ISecuForm ts = secuFormRepository.findByTrailingPathIgnoreCase(tralingPath);
		
		Assert.notNull(ts, "No SecuForm found for tralingPath: " + tralingPath);
		
		return ts;
	}

	/**
	 * gets a {@link ISecuFormRecipient} for the given uuid
	 * 
	 * @param secuFormRecipientUuid the uuid of the {@link ISecuFormRecipient}
	 * @return the {@link ISecuFormRecipient}
	 */
	@Override
	public ISecuFormRecipient getSecuFormRecipientByIdentifier(String secuFormRecipientUuid) {
		return secuFormRecipientRepository.findByUuid(secuFormRecipientUuid);
	}

	/**
	 * gets a {@link ISecuFormProcessPage} for the given uuid
	 * 
	 * @param processPageUuid the uuid of the {@link ISecuFormProcessPage}
	 * @return the {@link ISecuFormProcessPage}
	 */
	@Override
	public ISecuFormProcessPage getSecuFormProcessPageByIdentifier(String processPageUuid) {
		return secuFormProcessPageRepository.findByUuid(processPageUuid);
	}

	/**
	 * deletes a {@link ISecuForm}, unless it is the SubmitBox template
	 * 
	 * @param secuForm the {@link ISecuForm} to delete
	 */
	private void deleteSecuForm(SecuForm secuForm) {
		if(secuForm.isSubmitBoxTemplate()) {
			log.warn("SubmitBox SecuForm must not be deleted.");
			return;
		}
		
		secuForm.getSecuFormShares().forEach(formShare -> ((SecuFormShare) formShare).setSecuForm(null));
		secuFormRepository.delete(secuForm);
	}

	/**
	 * Adds an {@link ISecuFormCustomField} to the {@link ISecuForm}
	 * 
	 * @param secuFormUuid  the uuid of the {@link ISecuForm}
	 * @param customfield the {@link ISecuFormCustomField}
	 */
	private void addCustomfieldToSecuForm(String secuFormUuid, ISecuFormCustomField customfield) {
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormUuid);
		Set<ISecuFormCustomField> customfields = secuForm.getCustomFields();
		customfields.add(customfield);
		secuForm.setCustomFields(customfields);
		secuFormRepository.save(secuForm);
	}

	/**
	 * Adds an {@link ISecuFormProcessPage} to the {@link ISecuForm}
	 * 
	 * @param secuFormUuid  the uuid of the {@link ISecuForm}
	 * @param processPage the {@link ISecuFormProcessPage}
	 */
	private void addProcessPageToSecuForm(String secuFormUuid, ISecuFormProcessPage processPage) {
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormUuid);
		Set<ISecuFormProcessPage> processPages = secuForm.getProcessPages();
		processPages.add(processPage);
		secuForm.setProcessPages(processPages);
		secuFormRepository.save(secuForm);
	}

	/**
	 * Adds an {@link ISecuFormTranslation} to the {@link ISecuForm}
	 * 
	 * @param secuFormUuid  the uuid of the {@link ISecuForm}
	 * @param translation the {@link ISecuFormTranslation}
	 */
	private void addTranslationToSecuForm(String secuFormUuid, ISecuFormTranslation translation) {
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormUuid);
		Set<ISecuFormTranslation> translations = secuForm.getTranslations();
		translations.add(translation);
		secuForm.setTranslations(translations);
		secuFormRepository.save(secuForm);
	}

	/**
	 * Adds an {@link ISecuFormRecipient} to the {@link ISecuForm}
	 * 
	 * @param secuFormUuid  the uuid of the {@link ISecuForm}
	 * @param recipient the {@link ISecuFormRecipient}
	 */
	private void addRecipientToSecuform(String secuFormUuid, ISecuFormRecipient recipient) {
		SecuForm secuForm = (SecuForm) getSecuFormByUuid(secuFormUuid);
		Set<ISecuFormRecipient> ft = secuForm.getSecuFormRecipients();
		ft.add(recipient);
		secuForm.setSecuFormRecipients(ft);
		secuFormRepository.save(secuForm);
	}

	/**
	 * True only when a stored form existed, was inactive, and the incoming form is active.
	 */
	private boolean secuFormIsUpdatedToActive(ISecuForm secuFormBeforeUpdate, ISecuForm secuFormToUpdate) {
		return secuFormBeforeUpdate != null && !secuFormBeforeUpdate.isActive() && secuFormToUpdate.isActive();
	}
}
