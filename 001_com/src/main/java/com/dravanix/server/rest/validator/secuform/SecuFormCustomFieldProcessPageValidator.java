package com.dravanix.server.rest.validator.secuform;

import com.dravanix.dto.rest.wrapper.ProcessPageRESTWrapper;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Validation logic for {@link List} containing {@link ProcessPageRESTWrapper}.
 */
@Log4j2
@Component
public class SecuFormCustomFieldProcessPageValidator implements Validator {

    private static final String PROCESS_PAGE_NUMERATION_ERROR = "ProcessPageNumerationError";

    private boolean isProcessPageMissing(final List<ProcessPageRESTWrapper> targetWrapper) {
        return targetWrapper.stream()
                .map(ProcessPageRESTWrapper::getProcessPage)
                .anyMatch(Objects::isNull);
    }

    @Override
    public boolean supports(final @NonNull Class<?> clazz) {
        return List.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(@NonNull final Object target, @NonNull final Errors errors) {

        @SuppressWarnings("unchecked") final var targetWrapper = (List<ProcessPageRESTWrapper>) target;

        // numeration is only checked when every wrapper holds a process page
        if (isProcessPageMissing(targetWrapper)) {
            return;
        }

        validateNumeration(errors, targetWrapper);
    }

    /**
     * Validates that the numeration of process pages is coherent.
     * It's supposed to be called if all process page objects are given.
     *
     * @param errors                   Error container
     * @param processPageRESTWrappers  List with process pages as found in input process
     */
    private void validateNumeration(@NotNull final Errors errors, final List<ProcessPageRESTWrapper>
            processPageRESTWrappers) {

        var sorted = processPageRESTWrappers.stream()
                .distinct() // duplicates are dropped, so the size check below detects them
                .map(wrapper -> wrapper.getProcessPage().getProcessPageNumeration())
                .sorted()
                .toList();

        if (sorted.isEmpty()) {
            return;
        }

        if (sorted.size() != processPageRESTWrappers.size()) {
            errors.reject(PROCESS_PAGE_NUMERATION_ERROR);
        }

        int top = sorted.get(0) - 1;
        for (int i : sorted) {

            if (top + 1 != i) {
                errors.reject(PROCESS_PAGE_NUMERATION_ERROR);
                return;
            }
            top = i;
        }
    }
}
