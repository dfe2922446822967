/*
 * Validates a secuform submitted inside its wrapper before it is saved. validate unwraps the form
 * and hands it to validateSecuForm, which runs the footer-link, name length, name uniqueness and
 * trailing-path checks, then the license limit check only for forms marked active, then the
 * end-to-end recipient check. The uniqueness, license and recipient checks read stored secuforms
 * from the repository, so they compare the request against persisted state. The three
 * collaborators are injected through setters and must be set before validate is called.
 */
package com.dravanix.server.rest.validator.secuform;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.rest.DRAVANIXSecuForm;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuFormWrapper;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.customfield.CustomFieldLink;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;
import com.dravanix.server.rest.UrlUtil;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Checks a secuform wrapped in DRAVANIXSecuFormWrapper. All checks run and add to the same Errors, so
 * one request can report several problems at once.
 */
@Log4j2
@Component
public class SecuFormValidator implements Validator {

    private ISecuFormRepository secuFormRepository;

    private ILicenseManager licenseManager;

    private ISecuFormManager secuFormManager;

    /**
     * Names and trailing paths must be strictly longer than this value; it is read from
     * configuration, and the Lombok setter lets it be changed without property injection.
     */
    @Value("${config.group.secuforms.minLength}")
    @Setter
    private int minLength;

    /**
     * Editing a form whose stored copy is already active never counts against the license, so only
     * forms being switched from inactive, or new ones, are limited.
     */
    protected void hasReachedMaximumSecuForms(final DRAVANIXSecuForm dravanixSecuForm, final Errors errors) {
        final int numberOfAccounts = licenseManager.getLicense().getNumberOfSecuForms();
        final ISecuForm secuFormInEdit = secuFormRepository.findByUuid(dravanixSecuForm.getUuid());

        // allow all secuforms that are already active
        // prevent non active ones to get active if max amount is already reached
        if (secuFormInEdit != null && secuFormInEdit.isActive()) {
            return;
        }

        // Only active forms that are not submit box templates are counted; with a license for 5
        // and 5 such forms a further activation is rejected, while 4 lets it through.
        final boolean reachedMax = secuFormRepository.countByIsSubmitBoxTemplateFalseAndIsActiveTrue() >= numberOfAccounts;

        if (reachedMax) {
            errors.reject("hasReachedMaximumActiveSecuForms", "Maximum Number of allowed active Secuforms in license reached.");
        }
    }

    /**
     * Null and empty names are rejected as well; with minLength 3, "abc" fails and "abcd" passes.
     */
    protected void hasSufficientLongSecuFormName(final String secuFormName, final Errors errors) {
        if (StringUtils.isEmpty(secuFormName) || secuFormName.length() <= minLength) {
            errors.rejectValue("secuform.name", "hasSufficientLongSecuFormNameError");
        }
    }

    /**
     * The name lookup ignores case, so "Intake" clashes with a stored "intake"; a match with the
     * same UUID is the form being edited and is accepted.
     */
    protected void hasUniqueSecuFormNames(final String secuFormName, final String secuFormUUID, final Errors errors) {
        final ISecuForm existingSecuform = secuFormRepository.findByNameIgnoreCase(secuFormName);
        if (existingSecuform != null && !existingSecuform.getUuid().equals(secuFormUUID)) {
            errors.rejectValue("secuform.name", "uniqueSecuFormNameError");
        }
    }

    /**
     * Same rule as the name check, applied to the trailing path with a case-insensitive lookup.
     */
    protected void hasUniqueSecuFormTrailingPath(final String secuFormTrailingPath, final String secuFormUUID, final Errors errors) {
        final ISecuForm existingSecuform = secuFormRepository.findByTrailingPathIgnoreCase(secuFormTrailingPath);
        if (existingSecuform != null && !existingSecuform.getUuid().equals(secuFormUUID)) {
            errors.rejectValue("secuform.trailingPath", "uniqueSecuFormTrailingPathError");
        }
    }

    /**
     * A path that is empty or not longer than minLength is rejected.
     */
    protected void hasSufficientLongSecuFormTrailingPath(final String secuFormTrailingPath, final Errors errors) {
        if (StringUtils.isEmpty(secuFormTrailingPath) || secuFormTrailingPath.length() <= minLength) {
            errors.rejectValue("secuform.trailingPath", "hasSufficientLongSecuFormTrailingPathError");
        }
    }

    /**
     * Applies only at security level 20 or higher and only to forms already stored, since the
     * recipients are read from the stored form rather than from the request.
     */
    protected void e2eNeededForAllRecipients(final DRAVANIXSecuForm dravanixSecuform, final Errors errors) {

        if (dravanixSecuform.getSecurityLevel() < 20) {
            return;
        }

        ISecuForm secuForm = secuFormRepository.findByUuid(dravanixSecuform.getUuid());
        if (secuForm == null) {
            return;
        }
        // Regular and optional recipients are merged into a set so a recipient in both lists is
        // checked once; an empty set passes because allMatch over no elements is true.
        final var recipientSet = Stream.concat(secuForm.getSecuFormRecipients().stream(), secuFormManager.getOptionalRecipients(secuForm).stream()).collect(Collectors.toSet());
        final boolean hasE2eRecipientAllowedActivated = recipientSet.stream().allMatch(secuFormManager::isRecipientE2eEnabled);

        if (!hasE2eRecipientAllowedActivated) {
            errors.rejectValue("secuform.secuFormRecipients", "e2eNeededForAllRecipientsError");
        }
    }

    /**
     * Setter injection picks these beans by qualifier; until the setters run the fields are null
     * and any check that uses them would fail.
     */
    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") final ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") final ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecuFormRepository(final ISecuFormRepository secuFormRepository) {
        this.secuFormRepository = secuFormRepository;
    }

    /**
     * The generated fallback path is used only for the length and uniqueness checks here and is
     * not written back to the form.
     */
    public void validateTrailingPath(DRAVANIXSecuForm dravanixSecuform, Errors errors) {

        // Wenn leer dann wollen wir einen generierten haben an dieser stelle.
        String trailingPath = dravanixSecuform.getTrailingPath();
        if (StringUtils.isEmpty(trailingPath)) {
            trailingPath = UrlUtil.convertToValidURLPart(dravanixSecuform.getName());
        }
        hasSufficientLongSecuFormTrailingPath(trailingPath, errors);
        hasUniqueSecuFormTrailingPath(trailingPath, dravanixSecuform.getUuid(), errors);
    }


    @Override
    public boolean supports(@NonNull Class<?> clazz) {
        return DRAVANIXSecuFormWrapper.class.isAssignableFrom(clazz);
    }

    /**
     * Casts without checking the type, so callers must pass only targets for which supports
     * returns true.
     */
    @Override
    public void validate(@NonNull Object target, @NonNull Errors errors) {
        validateSecuForm(((DRAVANIXSecuFormWrapper) target).getSecuform(), errors);
    }

    protected void validateSecuForm(final DRAVANIXSecuForm dravanixSecuform, Errors errors) {

        final String secuFormUUID = dravanixSecuform.getUuid();
        final String secuFormName = dravanixSecuform.getName();

        footerLinksAreValidIfSet(dravanixSecuform, errors);
        hasSufficientLongSecuFormName(secuFormName, errors);
        hasUniqueSecuFormNames(secuFormName, secuFormUUID, errors);
        validateTrailingPath(dravanixSecuform, errors);

        // The license limit is checked only when the request marks the form active, so saving an
        // inactive form never runs into it.
        if (dravanixSecuform.isActive()) {
            hasReachedMaximumSecuForms(dravanixSecuform, errors);
        }

        e2eNeededForAllRecipients(dravanixSecuform, errors);
    }

    /**
     * Each footer link is checked only when its footer flag is on, so an invalid link on a
     * disabled footer is accepted; the three checks are independent and can all report.
     */
    private void footerLinksAreValidIfSet(DRAVANIXSecuForm dravanixSecuform, Errors errors) {
        if (dravanixSecuform.isHasImpressumFooter()) {
            if (!CustomFieldLink.isValidLink(dravanixSecuform.getImpressumFooterLink())) {
                errors.rejectValue("secuform.impressumFooterLink", "hasInvalidImpressumFooterLink");
            }
        }

        if (dravanixSecuform.isHasPrivacyFooter()) {
            if (!CustomFieldLink.isValidLink(dravanixSecuform.getPrivacyFooterLink())) {
                errors.rejectValue("secuform.privacyFooterLink", "hasInvalidPrivacyFooterLink");
            }

        }

        if (dravanixSecuform.isHasSupportFooter()) {
            if (!CustomFieldLink.isValidLink(dravanixSecuform.getSupportFooterLink())) {
                errors.rejectValue("secuform.supportFooterLink", "hasInvalidSupportFooterLink");
            }
        }
    }
}
