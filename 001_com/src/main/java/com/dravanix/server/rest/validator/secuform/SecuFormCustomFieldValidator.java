/*
 * Validates a list of custom field wrappers. An empty list exits at once, and the wrapped fields
 * are checked for nulls. Each field is then checked for the settings its type requires. Finally,
 * the numerations across the list must form a run of consecutive integers with no duplicates.
 * Problems are added to Errors as global error codes, so one call can add several.
 */
package com.dravanix.server.rest.validator.secuform;

import com.dravanix.dto.rest.wrapper.CustomFieldRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuFormCustomfield;
import com.dravanix.server.model.customfield.CustomFieldLink;
import com.dravanix.util.Assert;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Validation logic for {@link List} containing {@link CustomFieldRESTWrapper}.
 *
 * @see Validator
 */
@Log4j2
@Component
public class SecuFormCustomFieldValidator implements Validator {

    private static final String TEXT = "TEXT";
    private static final String CHECKBOX_MULTIPLE = "CHECKBOX_MULTIPLE";
    private static final String RADIOBUTTON = "RADIOBUTTON";
    private static final String DROPDOWN = "DROPDOWN";
    private static final String FILE = "FILE";
    private static final String LINK = "LINK";
    private static final String RECIPIENTS = "RECIPIENTS";
    private static final String EMAIL = "EMAIL";
    private static final String NUMBER = "NUMBER";
    private static final String CHECKBOX = "CHECKBOX";
    private static final String DATE = "DATE";
    /**
     * The type string accepted here is "DATE_RANGE", not the constant's name.
     */
    private static final String DATE_MULTIPLE = "DATE_RANGE";
    private static final String SIGNATURE = "SIGNATURE";
    private static final String TEXT_TEMPLATE = "TEXT_TEMPLATE";
    private static final String CUSTOM_FIELD_NUMERATION_ERROR = "CustomFieldNumerationError";

    /**
     * Only the exact empty string counts as a missing name; a blank name such as " " passes. The
     * type string is matched case-sensitively, so "text" falls to the default branch.
     */
    protected void hasRequiredCustumFieldValues(final DRAVANIXSecuFormCustomfield secuFormCustomfield,
            final Errors errors) {

        if (secuFormCustomfield.getName().equals("")) {
            errors.reject("CustomFieldNameError");
        }

        switch (secuFormCustomfield.getType()) {

            case TEXT -> {
                if (secuFormCustomfield.getTextAreaSize() == 0) {
                    errors.reject("textAreaSizeMissingError");
                }
            }
            case DROPDOWN, RADIOBUTTON, CHECKBOX_MULTIPLE, RECIPIENTS -> {
                if (secuFormCustomfield.getSelectValues().isEmpty()) {
                    errors.reject("selectedValuesMissingError");
                }
            }
            case FILE -> {
                if (secuFormCustomfield.getMaxFileSize() == 0) {
                    errors.reject("maxFileSizeMissingError");
                }
            }
            case LINK -> {
                // A default value that CustomFieldLink does not accept as a link is reported under
                // the defaultValueMissing code.
                if (!CustomFieldLink.isValidLink(secuFormCustomfield.getDefaultValue())) {
                    errors.reject("defaultValueMissingError");
                }
            }
            // These types are listed so they are not treated as unknown; they need no extra
            // settings.
            case EMAIL, NUMBER, CHECKBOX, DATE, DATE_MULTIPLE, SIGNATURE, TEXT_TEMPLATE -> {
                // nothing to do here
            }

            default -> {
                log.error("Unhandled SecuForm custom field type '{}' encountered.",
                        secuFormCustomfield.getType());
                errors.reject("unknownType");
            }
        }
    }

    private boolean isListEmpty(final List<CustomFieldRESTWrapper> customFieldRESTWrappers) {
        return customFieldRESTWrappers.isEmpty();
    }

    @Override
    public boolean supports(final @NonNull Class<?> clazz) {
        return List.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(@NonNull final Object target, @NonNull final Errors errors) {

        @SuppressWarnings("unchecked") final var customFieldRESTWrappers = (List<CustomFieldRESTWrapper>) target;

        // Returning here also keeps validateNumeration from reading the first element of an empty
        // sorted list.
        if (isListEmpty(customFieldRESTWrappers)) {
            return;
        }

        // This runs before the loop because both the per-field checks and validateNumeration
        // dereference each wrapped custom field.
        validateCustomFieldsPresent(customFieldRESTWrappers);

        for (CustomFieldRESTWrapper customFieldRESTWrapper : customFieldRESTWrappers) {
            validateCustomField(customFieldRESTWrapper.getCustomField(), errors);
        }

        validateNumeration(customFieldRESTWrappers, errors);
    }

    protected void validateCustomField(final DRAVANIXSecuFormCustomfield dravanixSecuFormCustomfield, final Errors errors) {
        hasRequiredCustumFieldValues(dravanixSecuFormCustomfield, errors);
    }

    private void validateCustomFieldsPresent(final List<CustomFieldRESTWrapper> targetWrapper) {
        // Counts the wrappers whose custom field is null; any count above zero is passed to Assert
        // as a failure.
        var customFieldsNullEntriesCount = targetWrapper.stream()
                .map(CustomFieldRESTWrapper::getCustomField)
                .filter(Objects::isNull)
                .toList()
                .size();
        Assert.isFalse(customFieldsNullEntriesCount > 0,
                "Empty custom field argument found.");
    }

    /**
     * Validates that the numeration of custom fields is coherent.
     * It's supposed to be called if all custom field objects are given.
     *
     * @param customFieldRESTWrappers List with custom fields as found in input process
     * @param errors                  Error container
     */
    private void validateNumeration(final List<CustomFieldRESTWrapper> customFieldRESTWrappers,
            final Errors errors) {

        // distinct uses the wrappers' equals, so only wrappers that are equal to each other are
        // dropped before sorting.
        var sorted = customFieldRESTWrappers.stream()
                .distinct() // duplicates are dropped, so the size check below detects them
                .map(wrapper -> wrapper.getCustomField().getNumeration())
                .sorted()
                .toList();

        // A size mismatch and a gap can each add the error, so the same code may be rejected
        // twice.
        if (customFieldRESTWrappers.size() != sorted.size()) {
            errors.reject(CUSTOM_FIELD_NUMERATION_ERROR);
        }

        // Starting one below the smallest value makes the first comparison pass. Example: [3, 1,
        // 2] sorts to [1, 2, 3] and passes; [1, 3] fails at 3 because 2 was expected; [1, 1] from
        // two different wrappers fails at the second 1.
        int top = sorted.get(0) - 1;
        for (int i : sorted) {

            if (top + 1 != i) {
                errors.reject(CUSTOM_FIELD_NUMERATION_ERROR);
                return;
            }
            top = i;
        }
    }
}
