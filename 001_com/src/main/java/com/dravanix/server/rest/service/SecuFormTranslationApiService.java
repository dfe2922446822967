package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.dto.rest.SecuFormTranslationREST;
import com.dravanix.dto.rest.wrapper.SecuFormTranslationRESTWrapper;
import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.model.rest.wrapper.DRAVANIXTranslationWrapper;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.SecuFormTranslation;
import com.dravanix.server.rest.ApiService;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Translation REST service used to manage {@link ISecuFormTranslation} instances
 *
 */
@Log4j2
@RestController
@PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
@RequestMapping("/api/2/secuform/{secuFormId}/translation")
@NoArgsConstructor(force = true)
public class SecuFormTranslationApiService extends ApiService {

    /**
     * Injected through setSecuFormManager rather than the constructor, so it stays null until
     * Spring calls that setter.
     */
    private ISecuFormManager secuFormManager;

    private static final String SECUFORM_ID = "secuFormId";
    private static final String IDENTIFIER = "identifier";

    /**
     * Creates or updates a language specific translation for a {@link ISecuForm}
     *
     * @param secuFormUuid      UUID of the {@link ISecuForm}
     * @param restTranslation   REST {@link ISecuFormTranslation} consisting of the received translation
     * @return {@link SecuFormTranslationRESTWrapper} containing the saved translation
     */
    @PostMapping
    public SecuFormTranslationRESTWrapper createOrUpdateTranslation(@PathVariable(SECUFORM_ID) String secuFormUuid,
                                                                    @RequestBody SecuFormTranslationRESTWrapper restTranslation) {
        // Only the inner translation is mapped. Any error set on the incoming wrapper is ignored,
        // and the SecuForm UUID comes from the path rather than the body.
        SecuFormTranslation secuFormTranslation = this.getAssembler().map(restTranslation.getTranslation(), SecuFormTranslation.class);

        // Returns what the manager hands back after saving, not the mapped request object.
        return this.toRESTTranslation(secuFormManager.createOrUpdateSecuFormTranslation(secuFormTranslation, secuFormUuid));
    }

    /**
     * Deletes the specified {@link ISecuFormTranslation} identified by the given identifier.
     *
     * @param id    The identifier of the translation
     * @return {@link SecuFormTranslationRESTWrapper} empty wrapper
     */
    @DeleteMapping("/{" + IDENTIFIER + "}")
    public SecuFormTranslationRESTWrapper deleteTranslation(@PathVariable(IDENTIFIER) String id) {
        secuFormManager.deleteTranslation(id);
        // The response body is a wrapper with neither translation nor error set.
        return new SecuFormTranslationRESTWrapper();
    }

    /**
     * Get all available {@link ISecuFormTranslation}s for a given {@link ISecuForm}
     *
     * @param secuFormUuid  UUID of the {@link ISecuForm}
     * @return List of {@link SecuFormTranslationRESTWrapper} containing all available translations
     */
    @GetMapping
    public List<SecuFormTranslationRESTWrapper> getAllTranslations(@PathVariable(SECUFORM_ID) String secuFormUuid) {
        // Each translation gets its own wrapper. If the manager returns no translations, the
        // response is an empty list.
        return secuFormManager.getTranslationsBySecuForm(secuFormUuid).stream()
                .map(this::toRESTTranslation)
                .collect(Collectors.toList());
    }

    /**
     * Method to query translation service for translation in given language code to receive the correct labels and help texts.
     * Responds with HTTP status 404 and error information if no translation exists for the language.
     */
    @PreAuthorize("permitAll")
    @GetMapping("/lang/{language}")
    public SecuFormTranslationRESTWrapper getSecuFormTranslationsByLanguage(@PathVariable(SECUFORM_ID) String secuFormId, @PathVariable() String language,
                                                                            HttpServletResponse httpResponse) {
        // The method-level @PreAuthorize("permitAll") replaces the class-level role check, so this
        // lookup needs no role. The unnamed @PathVariable binds by parameter name, so renaming
        // `language` breaks the binding.
        Optional<ISecuFormTranslation> translationBySecuFormAndLanguage = this.secuFormManager.getTranslationBySecuFormAndLanguage(secuFormId, language);
        // A missing translation does not throw. It yields a 404 whose body is a wrapper carrying
        // an error.
        if (translationBySecuFormAndLanguage.isEmpty()) {
            log.warn("Could not find translation for SecuForm '[{}]' and language '{}'.", secuFormId, language);
            return prepareTranslationNotFoundResponse(httpResponse, language);
        }
        return this.toRESTTranslation(translationBySecuFormAndLanguage.get());
    }

    /**
     * Prepare additional error information in case no translation could be found
     *
     * @param httpResponse response containing the error information
     * @param language     used language
     * @return RESTWrapper containing additional information that no translation was found
     */
    private SecuFormTranslationRESTWrapper prepareTranslationNotFoundResponse(HttpServletResponse httpResponse, String language) {
        // The status is set on the servlet response because the method returns a plain wrapper
        // rather than a ResponseEntity.
        httpResponse.setStatus(HttpStatus.NOT_FOUND.value());

        ErrorREST errorREST = new ErrorREST();
        errorREST.setError("SecuFormTranslationNotFound");
        // Map.of rejects null values. The language always comes from a path segment here, so it is
        // non-null.
        errorREST.setMetadata(Map.of("requested.language", language));

        SecuFormTranslationRESTWrapper restTranslation = new SecuFormTranslationRESTWrapper();
        restTranslation.setError(errorREST);

        return restTranslation;
    }

    /**
     * Returns the {@link ISecuFormTranslation} identified by the given identifier.
     *
     * @param id The identifier of the translation
     * @return wrapper containing the requested translation
     */
    @GetMapping("/{" + IDENTIFIER + "}")
    public DRAVANIXTranslationWrapper getTranslation(@PathVariable(IDENTIFIER) String id) {
        // Unlike the language lookup, there is no 404 handling here. Whatever the manager returns
        // or throws for an unknown id passes straight through.
        ISecuFormTranslation secuFormTranslation = secuFormManager.getSecuFormTranslationByIdentifier(id);
        return this.toRESTTranslation(secuFormTranslation);
    }

    /**
     * The qualifier selects the bean named "secuFormManager" when more than one ISecuFormManager
     * exists.
     */
    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    /**
     * method to convert a secuform translation Model to the rest model for communication with the client
     *
     * @param secuFormTranslation model description of the fields and the corresponding translations
     */
    private SecuFormTranslationRESTWrapper toRESTTranslation(ISecuFormTranslation secuFormTranslation) {
        // The assembler comes from ApiService and is the same mapper used for the inbound
        // direction.
        SecuFormTranslationREST secuFormTranslationREST = this.getAssembler().map(secuFormTranslation, SecuFormTranslationREST.class);
        SecuFormTranslationRESTWrapper secuFormTranslationRESTWrapper = new SecuFormTranslationRESTWrapper();
        secuFormTranslationRESTWrapper.setTranslation(secuFormTranslationREST);
        return secuFormTranslationRESTWrapper;
    }

}
