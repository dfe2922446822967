/*
 * Tests the config types of the ConfigTypeFactory without an application context, with the factory
 * built from an empty map. Most checks look a type up by name, give it a PropertyDefinition named
 * test.key that carries the same type, and call validate or convertFromString. A refusal is a
 * ConfigValidationException whose message is a message key, and the name of the failing property
 * is held as its configKey.
 */
package com.dravanix.config.type;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.config.model.PropertyDefinition;
import com.dravanix.config.resource.ConfigTypeFactory;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The config types of config-definition.xml: how they read their string form and which values
 * they refuse.
 */
class ConfigTypesTest {

    /**
     * An empty map is enough for every type the tests name to be found; an unknown name fails with
     * a message that contains it.
     */
    private final ConfigTypeFactory factory = new ConfigTypeFactory(Map.of());

    @Test
    void cronTimeoutAndIpRangeRefuseMalformedValuesWithTheirMessageKey() {
        assertThatCode(() -> validate("cron", "0 0/15 * * * ?")).doesNotThrowAnyException();
        assertThatThrownBy(() -> validate("cron", "every hour"))
                .isInstanceOf(ConfigValidationException.class).hasMessage("config.validation.error.invalid.cron")
                .extracting("configKey").isEqualTo("test.key");

        assertThatCode(() -> validate("timeout", "30d")).doesNotThrowAnyException();
        // A timeout is one number and one unit: a compound such as 1h30m is refused, and so is a
        // space between number and unit.
        assertThatThrownBy(() -> validate("timeout", "1h30m")).hasMessage("config.validation.error.invalid.timeout");
        assertThatThrownBy(() -> validate("timeout", "30 d")).isInstanceOf(ConfigValidationException.class);

        // An empty range is accepted, and a list may mix single addresses and CIDR blocks
        // separated by comma and space, but one octet above 255 refuses the whole list.
        assertThatCode(() -> validate("ipRange", "")).doesNotThrowAnyException();
        assertThatCode(() -> validate("ipRange", "10.0.0.1, 192.168.0.0/16")).doesNotThrowAnyException();
        assertThatThrownBy(() -> validate("ipRange", "10.0.0.1, 300.1.1.0/24")).hasMessage("ipRange.invalid");
    }

    @Test
    void valuesAreReadFromTheirStringForm() {
        assertThat(convert("boolean", "yes")).isEqualTo(Boolean.TRUE);
        assertThat(convert("boolean", "OFF")).isEqualTo(Boolean.FALSE);
        // Booleans read words such as yes and OFF regardless of case, an empty string converts to
        // null rather than false, and an unknown word is refused on validation.
        assertThat(convert("boolean", "")).isNull();
        assertThatThrownBy(() -> validate("boolean", "maybe")).hasMessage("config.validation.error.invalid.value");
        // Integers are trimmed before parsing, but a decimal is refused.
        assertThat(convert("integer", " 42 ")).isEqualTo(42);
        assertThatThrownBy(() -> validate("integer", "4.2")).isInstanceOf(ConfigValidationException.class);
        // 7776000000 lies beyond the int range, which is why it goes through the long type.
        assertThat(convert("long", "7776000000")).isEqualTo(7776000000L);
        // The array splits on commas, trims each part and drops empty parts, so "a, b,,c" gives
        // three elements.
        assertThat((String[]) convert("stringArray", "a, b,,c")).containsExactly("a", "b", "c");
        assertThat(convert("accountCleanupAction", "DISABLE")).isEqualTo(AccountCleanupAction.DISABLE);
        assertThatThrownBy(() -> factory.getConfigType("noSuchType")).hasMessageContaining("noSuchType");
    }

    private void validate(String typeName, String value) {
        factory.getConfigType(typeName).validate(value, definition(typeName));
    }

    private Object convert(String typeName, String value) {
        return factory.getConfigType(typeName).convertFromString(value, definition(typeName));
    }

    /**
     * A fresh definition per call; its name test.key is what the refusals report as configKey.
     */
    private PropertyDefinition definition(String typeName) {
        PropertyDefinition definition = new PropertyDefinition();
        definition.setName("test.key");
        definition.setConfigType(factory.getConfigType(typeName));
        return definition;
    }
}
