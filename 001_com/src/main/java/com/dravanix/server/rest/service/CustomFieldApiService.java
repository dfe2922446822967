/*
 * Manages the custom fields of one form under /api/2/secuform/{secuFormId}/customfield for users
 * holding ROLE_SECUFORMS or ROLE_ADMIN. The POST handler treats the request list as the form's
 * complete set of fields. It rejects unknown UUIDs and deletes fields left out of the list. Each
 * entry is then created or updated through the assembler, has its select values rebuilt and its
 * recipients checked, and is saved through ISecuFormManager. The GET handlers read through the
 * same manager and convert results with toRestCustomField.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.SecuFormCustomFieldREST;
import com.dravanix.dto.rest.wrapper.CustomFieldRESTWrapper;
import com.dravanix.exception.CustomFieldNotFoundException;
import com.dravanix.exception.E2EDisabledException;
import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.ISecuFormSelectValue;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.rest.DRAVANIXSecuFormCustomfield;
import com.dravanix.model.rest.wrapper.DRAVANIXCustomFieldWrapper;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormRecipient;
import com.dravanix.server.model.customfield.CustomFieldRecipients;
import com.dravanix.server.model.customfield.CustomFieldSelection;
import com.dravanix.server.model.customfield.SecuFormCustomField;
import com.dravanix.server.model.customfield.SecuFormSelectValue;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.validator.secuform.SecuFormCustomFieldValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController
@PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
@RequestMapping("/api/2/secuform/{secuFormId}/customfield")
@RequiredArgsConstructor
public class CustomFieldApiService extends ApiService {

	@Autowired
	@Setter
	private ISecuFormManager secuFormManager;

	@Autowired
	private SecuFormCustomFieldValidator secuFormCustomFieldValidator;

	/**
	 * Synchronises the form's fields with the request list and returns the saved fields in request
	 * order. Example: a form holds A, B and C, and the request holds A plus one entry without a
	 * UUID; B and C are deleted, A is updated and the new field is created. A request naming D,
	 * which is not on the form, throws CustomFieldNotFoundException for D before anything is
	 * deleted.
	 */
	@PostMapping
	public List<CustomFieldRESTWrapper> createOrUpdateCustomField(
		@PathVariable String secuFormId,
		@RequestBody @Validated List<CustomFieldRESTWrapper> customFields
	) throws E2EDisabledException, CustomFieldNotFoundException {
		List<CustomFieldRESTWrapper> result = new ArrayList<>();

		final var secuForm = secuFormManager.getSecuFormByUuid(secuFormId);

		final var requestedUuids = customFields.stream()
			.map(CustomFieldRESTWrapper::getCustomField)
			.filter(customfield -> customfield.getUuid() !=null)
			.map(DRAVANIXSecuFormCustomfield::getUuid)
			.toList();

		// Fields without a UUID are skipped on both sides, so only stored identifiers are
		// compared.
		final var existingUuids = secuForm.getCustomFields().stream()
			.filter(field -> field.getUuid() != null)
			.map(IUUIDAware::getUuid)
			.toList();

		final var unknownUuids = new ArrayList<>(requestedUuids);
		unknownUuids.removeAll(existingUuids);
		if (!unknownUuids.isEmpty()) {
			throw new CustomFieldNotFoundException("Data seems to be outdated. Not existing UUID provided.", unknownUuids.get(0));
		}

		// Leaving a field out of the request is how it gets deleted.
		final var uuidsToDelete = new ArrayList<>(existingUuids);
		uuidsToDelete.removeAll(requestedUuids);
		for (String uuid : uuidsToDelete) {
			secuFormManager.deleteCustomfield(uuid);
		}

		for (CustomFieldRESTWrapper customFieldWrapper : customFields) {
			final var restCustomField = customFieldWrapper.getCustomField();
			SecuFormCustomField targetCustomField;
			// An entry without a UUID is new, and its class is picked from the REST type. An
			// unknown type fails with a RuntimeException that names the type.
			if (restCustomField.getUuid() == null) {
				targetCustomField = SecuFormCustomField.newByType(restCustomField.getType())
					.orElseThrow(
						() -> new RuntimeException(
							"Could not create custom field: " + "creation of new instance of type '%s' failed."
								.formatted(restCustomField.getType())));
			} else {
				targetCustomField = (SecuFormCustomField) secuFormManager.getCustomfieldByIdentifier(restCustomField.getUuid());
			}

			// The order matters. The select values must be merged and rebuilt before the E2E check
			// reads them, and the check must pass before anything is saved.
			getAssembler().merge(restCustomField, targetCustomField);
			mapSelectValues(restCustomField, targetCustomField);
			validateRecipientE2EEnabled(secuFormId, targetCustomField);

			final var savedCustomField = secuFormManager.createOrUpdateCustomfield(targetCustomField, secuFormId);
			// The response is built from what the manager returned after saving, not from the
			// request.
			result.add(toRestCustomField(savedCustomField));
		}
		return result;
	}

	/**
	 * Deletes by field identifier alone and answers with an empty wrapper.
	 */
	@DeleteMapping("/{id}")
	public CustomFieldRESTWrapper deleteCustomField(@PathVariable("id") String customFieldId) {
		secuFormManager.deleteCustomfield(customFieldId);
		return new CustomFieldRESTWrapper();
	}

	@GetMapping
	public List<CustomFieldRESTWrapper> getAllCustomFields(@PathVariable String secuFormId) {
		final var customFields = secuFormManager.getCustomfieldsBySecuForm(secuFormId);
		return customFields.stream().map(this::toRestCustomField).toList();
	}

	@GetMapping("/{identifier}")
	public DRAVANIXCustomFieldWrapper getCustomField(@PathVariable String identifier) {
		final var customFieldByIdentifier = secuFormManager.getCustomfieldByIdentifier(identifier);
		return toRestCustomField(customFieldByIdentifier);
	}

	/**
	 * Adds the custom-field validator only when binding the attribute named
	 * customFieldRESTWrapperList.
	 */
	@InitBinder("customFieldRESTWrapperList")
	protected void initBinder(WebDataBinder binder) {
		binder.addValidators(secuFormCustomFieldValidator);
	}

	/**
	 * Replaces the whole select-value set of a selection field. Each REST value becomes a new
	 * SecuFormSelectValue, and its recipients are copied into a fresh set. Fields that are not
	 * CustomFieldSelection are left unchanged.
	 */
	private void mapSelectValues(DRAVANIXSecuFormCustomfield restCustomField, SecuFormCustomField targetCustomField) {
		if (targetCustomField instanceof CustomFieldSelection selection) {
			final var selectValuesREST = restCustomField.getSelectValues();
			final var selectValues = new HashSet<ISecuFormSelectValue>();
			selectValuesREST.forEach(selectValueREST -> {
				final var selectValue = getAssembler().map(selectValueREST, SecuFormSelectValue.class);
				selectValue.setSecuFormRecipients(
					new HashSet<>(getAssembler().mapCollection(selectValueREST.getSecuFormRecipients(), SecuFormRecipient.class)));
				selectValues.add(selectValue);
			});
			selection.setSelectValues(selectValues);
		}
	}

	private CustomFieldRESTWrapper toRestCustomField(ISecuFormCustomField customField) {
		final var restCustomField = getAssembler().map(customField, SecuFormCustomFieldREST.class);
		final var wrapper = new CustomFieldRESTWrapper();
		wrapper.setCustomField(restCustomField);
		return wrapper;
	}
	/**
	 * Applies only to recipient fields on forms with security level 20 or higher. It collects the
	 * name of every recipient that the manager reports as not E2E-enabled. If any are found, it
	 * throws with the names joined by " ", so recipients X and Y give "X ,Y". The form is loaded
	 * again on each call.
	 */
	private void validateRecipientE2EEnabled(String secuFormId, SecuFormCustomField targetCustomField) throws E2EDisabledException {
		if (targetCustomField instanceof CustomFieldRecipients customFieldRecipients) {
			final var secuForm = (SecuForm) secuFormManager.getSecuFormByUuid(secuFormId);
			if (secuForm.getSecurityLevel() >= 20) {
				final var selectValues = customFieldRecipients.getSelectValues();

				var invalidRecipients = selectValues.stream()
					.map(ISecuFormSelectValue::getSecuFormRecipients)
					.flatMap(Collection::stream)
					.filter(recipient -> !secuFormManager.isRecipientE2eEnabled(recipient))
					.map(ISecuFormRecipient::getName)
					.toList();

				//if at least one "invalid recipient" is found
				if (!invalidRecipients.isEmpty()) {
					String names = String.join(" ,", invalidRecipients);
					throw new E2EDisabledException("Recipient of given identifier is not e2eEnabled.", names);
				}
			}
		}
	}
}
