/*
 * Runs once to swap the SecupassPolicyHint template text for English, German and French to the
 * current default. It does so only where the stored text still equals an older default exactly and
 * the security manager's regex equals MATCHING_POLICY_REGEX. Stored and default templates are
 * keyed by language, and updated entries are registered again. The regex check comes first, and
 * returning early still lets the base class mark this key executed, so the step is not retried
 * later.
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

@Order(22)
@Component
public class AdjustSecuPassPolicyTemplateHintStartupInitializer extends BaseOneTimeStartupInitializer {

    ITemplateManager templateManager;

    private ISecurityManager securityManager;

    /**
     * Matches 8 to 100 characters with at least one lowercase letter, one uppercase letter, one
     * digit, and one character that is neither a word character nor whitespace.
     */
    private static final String MATCHING_POLICY_REGEX = "^(?=.{8,100}$)(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^\\w\\s]).*";
    public AdjustSecuPassPolicyTemplateHintStartupInitializer(final IConfigManager configManager) {
        super(configManager, "dravanix.init.adjust.secupass.policy.template.hint");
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
        if (!Objects.equals(securityManager.getSecuPassRegex(), MATCHING_POLICY_REGEX)) {
            return;
        }
        Predicate<ITemplate> templatePredicate = t -> t.getTemplateName().equals("SecupassPolicyHint");
        final Map<String, ITemplate> currentHints = templateManager.findAllTemplates().stream().filter(templatePredicate).collect(Collectors.toMap(ITemplate::getLanguage, Function.identity()));
        // Default texts are looked up only among templates of type 2; the name predicate then
        // picks the SecupassPolicyHint entries, one per language.
        Map<String, ITemplate> defaultHints = templateManager.findAllDefaultTemplatesByType(2).stream().filter(templatePredicate).collect(Collectors.toMap(ITemplate::getLanguage, Function.identity()));
        // All three old defaults end in a newline and are matched with equals, so a stored text
        // differing even by that newline is treated as edited and kept.
        changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(currentHints, defaultHints, "en", "The SecuPass must be at maximum 100 characters long.\n");
        changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(currentHints, defaultHints, "de", "Der SecuPass darf maximal 100 Zeichen lang sein.\n");
        changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(currentHints, defaultHints, "fr", "Le SecuPass peut comporter un maximum de 100 caractères.\n");
    }

    private void changeToNewDefaultPasswordPolicyTextWhenCustomerHasNotChangedTheHintText(Map<String, ITemplate> currentlySetHintsByLanguage, Map<String, ITemplate> newHintsByLanguage, String language, String oldDefaultHint) {
        ITemplate currentHintsTemplate =  currentlySetHintsByLanguage.get(language);
        // The comparison uses getContent, while the replacement is written with setTemplateContent
        // before the template is registered again.
        if (currentHintsTemplate.getContent().equals(oldDefaultHint)) {
            currentHintsTemplate.setTemplateContent(newHintsByLanguage.get(language).getContent());
            templateManager.registerTemplate(currentHintsTemplate);
        }
    }
}
