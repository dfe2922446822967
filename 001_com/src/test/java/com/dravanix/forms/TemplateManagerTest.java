/*
 * Checks the template manager in the running application. It lists shipped templates by type and
 * looks them up by name and language, falling back to English. An unknown name gives null, while
 * an unsupported type or an empty name throws IllegalArgumentException. A replace stores a
 * disclaimer that is not yet present. The manager is the Spring bean injected through the shared
 * application test base.
 */
package com.dravanix.forms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.model.ITemplate;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.model.Template;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The stored templates: the hints and disclaimers the server ships, looked up per language.
 */
class TemplateManagerTest extends AbstractApplicationTest {

    @Autowired
    private ITemplateManager templateManager;

    @Test
    void shippedHintsAreStoredPerLanguageAndFoundWithEnglishAsFallback() {
        // contains, not containsExactly: the type 2 list may hold more than these four
        // name_language pairs.
        assertThat(templateManager.findAllDefaultTemplatesByType(2))
                .extracting(template -> template.getTemplateName() + "_" + template.getLanguage())
                .contains("PasswordPolicyHint_de", "PasswordPolicyHint_en", "PasswordPolicyHint_fr", "LoginPageInfo_en");
        assertThat(templateManager.findAllDefaultTemplatesByType(1))
                .extracting(ITemplate::getTemplateName).contains("LoginDisclaimer", "DownloadDisclaimer");
        assertThatThrownBy(() -> templateManager.findAllDefaultTemplatesByType(3)).isInstanceOf(IllegalArgumentException.class);

        // The code is passed upper-case as DE, yet the result must report de, so the lookup does
        // not depend on the case of the code.
        ITemplate german = templateManager.findTemplateByName(2, "PasswordPolicyHint", "DE");
        assertThat(german.getLanguage()).isEqualTo("de");
        assertThat(german.getContent()).isNotBlank();
        assertThat(templateManager.findPasswordPolicyHintByIso6391LanguageCode("de")).isEqualTo(german.getContent());
        // An unknown code such as xx yields the English template instead of null.
        assertThat(templateManager.findTemplateByName(2, "PasswordPolicyHint", "xx").getLanguage()).isEqualTo("en");
        assertThat(templateManager.findSecupassPolicyHintByIso6391LanguageCode("xx"))
                .isEqualTo(templateManager.findTemplateByName(2, "SecupassPolicyHint", "en").getContent());
        // An unknown name gives null, whereas the empty name on the last line throws.
        assertThat(templateManager.findTemplateByName(2, "NoSuchHint", "en")).isNull();
        assertThat(templateManager.findLanguagesByTemplateName(1, "LoginDisclaimer")).containsExactlyInAnyOrder("de", "en", "fr");
        assertThatThrownBy(() -> templateManager.findTemplateByName(2, "", "en")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void aDisclaimerWithoutAStoredOneIsSavedOnReplace() {
        // A random 8-character suffix gives a name no stored template has, so the replace has
        // nothing to overwrite and must insert.
        String name = "Disclaimer-" + UUID.randomUUID().toString().substring(0, 8);

        templateManager.replaceDisclaimerTemplate(new Template(name, "en", 1, "Please accept the terms."));

        assertThat(templateManager.findTemplateByName(1, name, "en").getContent()).isEqualTo("Please accept the terms.");
    }
}
