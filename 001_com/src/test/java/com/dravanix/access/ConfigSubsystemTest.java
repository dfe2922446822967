/*
 * Checks the config manager in the running application. Definitions give groups, types, restart
 * flags and defaults. Saved values are converted to the defined type and stored in the database.
 * System properties override stored values, but not the switch of an unlicensed module. Invalid,
 * unknown and group-scoped writes are refused, and saveValues reports whether a restart is needed.
 * Every test that writes puts the old value back in a finally block, because the database and
 * context are shared with the other test classes.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.listener.LicenseAndStateCheckConfigListener;
import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.config.model.IConfigDefinition;
import com.dravanix.config.model.IPropertyChange;
import com.dravanix.config.model.PropertyChange;
import com.dravanix.config.type.ConfigValidationException;
import com.dravanix.server.persistence.misc.IPropertyRepository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The config manager: definitions and defaults from config-definition.xml, typed values stored in
 * the database, validation, the licence and module check of the listeners, and restart flags.
 */
class ConfigSubsystemTest extends AbstractApplicationTest {

    /** Non-critical key that only this test changes. */
    private static final String OWN_KEY = "dravanix.securooms.notification.max.displayed.newfiles";

    /** Restart-required key that only this test changes (the G DATA client, not active here). */
    private static final String RESTART_KEY = "dravanix.reviewing.provider.gdata.compress";

    @Autowired
    private IConfigManager configManager;

    @Autowired
    private IModuleConfigManager moduleConfigManager;

    @Autowired
    private IPropertyRepository propertyRepository;

    @Test
    void definitionsGiveGroupsTypesAndDefaults() {
        IConfigDefinition definition = configManager.getConfigDefinition();

        assertThat(definition.findPropertyGroupDefinition("config.group.ldap").isRequiresLicense()).isTrue();
        assertThat(definition.findPropertyGroupDefinition("config.group.policy").isRequiresLicense()).isFalse();
        assertThat(definition.findPropertyDefinitionByName("dravanix.captcha.clear.blacklist.interval").getConfigType().getTypeName()).isEqualTo("cron");
        assertThat(definition.findPropertyDefinitionByName("dravanix.bcrypt.work.factor").isRestartRequired()).isTrue();
        // A key outside the definitions is unknown to the config manager, whatever it may mean
        // elsewhere.
        assertThat(configManager.containsProperty("dravanix.jdbc.url")).isFalse();
        // No row is stored for the TOTP period, yet findValue returns 30, so an unstored key falls
        // back to the default of its definition.
        assertThat(propertyRepository.findByName("dravanix.tfa.app.totp.period")).isNull();
        assertThat((Serializable) configManager.findValue("dravanix.tfa.app.totp.period")).isEqualTo(30);
        assertThat(configManager.findValueStringArray("dravanix.api.levels")).containsExactly("2");
    }

    @Test
    void aSavedValueIsStoredTypedInTheDatabaseAndReadBack() {
        Integer original = configManager.findValueInteger(OWN_KEY);
        try {
            // The value is given as the string "25".
            configManager.saveValue(OWN_KEY, "25");

            assertThat(configManager.findValueInteger(OWN_KEY)).isEqualTo(25);
            // The repository holds the number 25, not the string, so the conversion to the defined
            // type happens on save.
            assertThat(propertyRepository.findByName(OWN_KEY).getValue()).isEqualTo(25);
            // "many" cannot become an integer, and the failed save leaves the earlier 25 in place.
            assertThatThrownBy(() -> configManager.saveValue(OWN_KEY, "many")).isInstanceOf(ConfigException.class);
            assertThat(configManager.findValueInteger(OWN_KEY)).isEqualTo(25);
        } finally {
            configManager.saveValue(OWN_KEY, original);
        }
    }

    @Test
    void theEnvironmentShadowsStoredValuesButNotThoseOfAnUnlicensedModule() {
        Integer stored = configManager.findValueInteger(OWN_KEY);
        // A system property one above the stored value plus six, for example 17 over a stored 10,
        // wins over the database while it is set.
        System.setProperty(OWN_KEY, String.valueOf(stored + 7));
        System.setProperty("config.group.enterprise.ui.enabled", "false");
        try {
            assertThat(configManager.findValueInteger(OWN_KEY)).isEqualTo(stored + 7);
            // The enterprise UI switch stays true despite the system property false, because that
            // module is not licensed.
            assertThat(configManager.findValueBoolean("config.group.enterprise.ui.enabled")).isTrue();
        } finally {
            System.clearProperty(OWN_KEY);
            System.clearProperty("config.group.enterprise.ui.enabled");
        }
        // Once the property is cleared the stored value shows again, so the override is read on
        // each lookup.
        assertThat(configManager.findValueInteger(OWN_KEY)).isEqualTo(stored);
    }

    @Test
    void invalidUnknownAndGroupScopedValuesAreRefused() {
        String cron = configManager.findValueString("dravanix.captcha.clear.blacklist.interval");

        assertThatThrownBy(() -> configManager.saveValue("dravanix.captcha.clear.blacklist.interval", "every hour"))
                .isInstanceOf(ConfigValidationException.class).hasMessage("config.validation.error.invalid.cron");
        assertThat(configManager.findValueString("dravanix.captcha.clear.blacklist.interval")).isEqualTo(cron);
        assertThatThrownBy(() -> configManager.saveValue("dravanix.no.such.key", "x")).isInstanceOf(ConfigException.class);
        // A global save of the quota key is refused, the case the test name counts as
        // group-scoped.
        assertThatThrownBy(() -> configManager.saveValue("dravanix.storage.quota", "1GB")).isInstanceOf(ConfigException.class);
    }

    @Test
    void valuesOfUnlicensedOrDisabledModulesAreRefused() {
        // The temporary licence lacks the enterprise UI module, so writing its switch is refused
        // and the value stays true.
        assertThatThrownBy(() -> configManager.saveValue("config.group.enterprise.ui.enabled", false)).isInstanceOf(ConfigException.class);
        assertThat(configManager.findValueBoolean("config.group.enterprise.ui.enabled")).isTrue();

        // A licensed module: its values can be changed only while it is enabled.
        IConfigManager moduleStates = mock(IConfigManager.class);
        // A mocked config manager lets each call decide whether SecuForms is enabled, while
        // licensing still comes from the real module config manager.
        LicenseAndStateCheckConfigListener listener = new LicenseAndStateCheckConfigListener(moduleStates, moduleConfigManager);
        // One change of the SecuForms minimum length, from 3 to 4.
        List<IPropertyChange> change = List.of(new PropertyChange(
                configManager.getConfigDefinition().findPropertyDefinitionByName("config.group.secuforms.minLength"), 3, 4, null));
        when(moduleStates.findValueBoolean("config.group.secuforms.enabled")).thenReturn(true);
        assertThatCode(() -> listener.onSaveValues(change)).doesNotThrowAnyException();
        when(moduleStates.findValueBoolean("config.group.secuforms.enabled")).thenReturn(false);
        // The same change is refused once the module reports itself disabled.
        assertThatThrownBy(() -> listener.onSaveValues(change)).isInstanceOf(ConfigException.class).hasMessageContaining("not enabled");
    }

    @Test
    void onlyAChangedRestartRequiredValueAsksForARestart() {
        Boolean original = configManager.findValueBoolean(RESTART_KEY);
        Integer own = configManager.findValueInteger(OWN_KEY);
        try {
            // Saving the restart key with its current value is no change, and a changed key
            // without the flag needs no restart. Only flipping the restart key returns true.
            assertThat(configManager.saveValues(Map.of(RESTART_KEY, original))).isFalse();
            assertThat(configManager.saveValues(Map.of(OWN_KEY, own + 1))).isFalse();
            assertThat(configManager.saveValues(Map.of(RESTART_KEY, !original))).isTrue();
        } finally {
            configManager.saveValue(OWN_KEY, own);
            configManager.saveValue(RESTART_KEY, original);
        }
    }
}
