/*
 * Runs once to replace the PasswordPolicyHint template text in English, German and French with the
 * current default text. It acts only where the stored text still equals an older default word for
 * word and the security manager's regex equals MATCHING_POLICY_REGEX. Stored and default templates
 * are each indexed by language, and every changed template is written back through
 * registerTemplate. The early return still lets the base class store the executed flag, so with a
 * non-matching regex the hints are never revisited on later startups.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.ITemplate;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.template.ITemplateManager;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order(21)
@Component
public class AdjustPasswordPolicyTemplateHintStartupInitializer extends BaseOneTimeStartupInitializer {

    ITemplateManager templateManager;

    private ISecurityManager securityManager;

    /**
     * Requires 8 to 100 characters, with at least one lowercase letter, one uppercase letter, one
     * digit, and one character that is neither a word character nor whitespace.
     */
    private static final String MATCHING_POLICY_REGEX = "^(?=.{8,100}$)(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^\\w\\s]).*";
    public AdjustPasswordPolicyTemplateHintStartupInitializer(final IConfigManager configManager) {
        super(configManager, "dravanix.init.adjust.password.policy.template.hint");
    }

    @Autowired
    public void setTemplateManager(@Qualifier("templateManager") ITemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Override
    protected void doInit() throws IOException {
        Predicate<ITemplate> templatePredicate = t -> t.getTemplateName().equals("PasswordPolicyHint");
        // Objects.equals treats a null regex as a mismatch, so nothing is changed in that case
        // either.
        if(!Objects.equals(securityManager.getSecuPassRegex(), MATCHING_POLICY_REGEX)){
            return;
        }
        final Map<String, ITemplate> currentHints = templateManager.findAllTemplates().stream().filter(templatePredicate).collect(Collectors.toMap(ITemplate::getLanguage, Function.identity()));
        // Defaults come only from templates of type 2, filtered by the same name predicate and
        // keyed by language.
        Map<String, ITemplate> defaultHints = templateManager.findAllDefaultTemplatesByType(2).stream().filter(templatePredicate).collect(Collectors.toMap(ITemplate::getLanguage, Function.identity()));
        changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(currentHints, defaultHints, "en", "At the moment there are no password policies set.");
        // The German old default ends in a newline, and the match below is exact, so a stored text
        // lacking that newline counts as edited and is kept.
        changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(currentHints, defaultHints, "de", "Es sind derzeit keine Passwort-Richtlinien gesetzt.\n");
        changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(currentHints, defaultHints, "fr", "Aucune directive de sécurité concernant le mot de passe n'est actuellement définie.");
    }

    private void changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(Map<String, ITemplate> currentlySetHintsByLanguage, Map<String, ITemplate> newHintsByLanguage, String language, String oldDefaultHint) {
        ITemplate currentHintsTemplate =  currentlySetHintsByLanguage.get(language);
        // Only an untouched old default is replaced. Any edit, even one extra trailing space,
        // makes equals fail and leaves the stored hint as it is.
        if (currentHintsTemplate.getContent().equals(oldDefaultHint)) {
            currentHintsTemplate.setTemplateContent(newHintsByLanguage.get(language).getContent());
            templateManager.registerTemplate(currentHintsTemplate);
        }
    }
}
