/*
 * Calls the static helpers PolicyUtil, WildcardMatcherUtil, PathUtil, SerializeUtil and
 * ValidationUtil directly, without an application context. Each test pins down the accepted and
 * refused inputs of one helper as a table of inputs and expected results, so a changed rule shows
 * up as the one assertion that covers it.
 */
package com.dravanix.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.storage.StorageContentReference;

import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules of the shared helpers that the server's filters, policies, storage and validators rest on.
 */
class UtilRulesTest {

    @Test
    void recipientPolicyAppliesWhiteAndBlackListIgnoringCase() {
        // An empty whitelist and a null blacklist allow any address; matching ignores case, and
        // list entries may be separated by semicolons or commas.
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("bob@example.com", "", null)).isTrue();
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("Bob@Example.COM", "*@example.com; *@example.org", "")).isTrue();
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("bob@example.net", "*@example.com, *@example.org", "")).isFalse();
        // A blacklist hit wins over a matching whitelist entry.
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("admin@example.com", "*@example.com", "admin@*")).isFalse();
        // ? stands for exactly one character: bob matches b?b, bobby does not.
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("bob@example.com", null, "b?b@example.com")).isFalse();
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("bobby@example.com", null, "b?b@example.com")).isTrue();
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist("bob@example.com", "bob@example.co", null)).isFalse();
        // A null value is refused even when both lists are null.
        assertThat(PolicyUtil.isStringAllowedByWhiteAndBlacklist(null, null, null)).isFalse();
    }

    @Test
    void wildcardPatternsGiveTheValuesTheRedirectTargetsName() {
        // {id} captures one path segment under its name; an extra segment gives null, not a
        // partial match.
        assertThat(WildcardMatcherUtil.match("/s/{id}", "/s/abc")).containsExactlyEntriesOf(Map.of("id", "abc"));
        assertThat(WildcardMatcherUtil.match("/s/{id}", "/s/abc/def")).isNull();
        // A pattern without placeholders gives an empty map on a match and null otherwise; the dot
        // is literal, so loginXhtml fails.
        assertThat(WildcardMatcherUtil.match("/webui/login.html", "/webui/login.html")).isEmpty();
        assertThat(WildcardMatcherUtil.match("/webui/login.html", "/webui/loginXhtml")).isNull();
        // the redirect filter sends "/download/*" to "/secumails/download?deliveryUuid={1}"
        assertThat(WildcardMatcherUtil.match("/download/*", "/download/4711")).containsEntry("1", "4711");
        assertThat(WildcardMatcherUtil.match("/download/*", "/upload/4711")).isNull();
    }

    @Test
    void pathsGetExactlyOneSlashBetweenTheirParts() {
        // Doubled slashes collapse; with true the result starts with a slash and ends without one,
        // and with false both ends of "/a//b/" are kept.
        assertThat(PathUtil.checkSlashes("a//b/", true)).isEqualTo("/a/b");
        assertThat(PathUtil.checkSlashes("/a//b/", false)).isEqualTo("/a/b/");
        // A lone slash with true gives an empty string, not "/".
        assertThat(PathUtil.checkSlashes("/", true)).isEmpty();
        assertThat(PathUtil.checkStartingSlash("/secumails/inbox", false)).isEqualTo("secumails/inbox");
        assertThat(PathUtil.checkStartingSlash("login", true)).isEqualTo("/login");
        // The scheme's double slash is kept, each joint gets exactly one slash, and an empty part
        // adds nothing.
        assertThat(PathUtil.mergePathParts(new String[] {"https://host:8443/", "/webui/x.html"}, false))
                .isEqualTo("https://host:8443/webui/x.html");
        assertThat(PathUtil.mergePathParts(new String[] {"https://host", "", "secumails/inbox/"}, true))
                .isEqualTo("https://host/secumails/inbox/");
        // A trailing slash is ignored when taking the last level.
        assertThat(PathUtil.getLastLevel("/share/abc/")).isEqualTo("abc");
    }

    @Test
    void serializedValuesComeBackAndForeignClassesAreRefused() throws Exception {
        final StorageContentReference reference = new StorageContentReference("slot-1", 42L);
        reference.setFingerprint("fp");
        // The matcher limits which classes readObject accepts; the storage reference is allowed
        // and comes back with its length and fingerprint.
        final StorageContentReference read = (StorageContentReference) SerializeUtil.readObject(
                SerializeUtil.toByteArray(reference), SerializeUtil.DRAVANIXSerializeableClassNameMatcher.getInstance());
        assertThat(read.getSystemId()).isEqualTo("storage://slot-1");
        assertThat(read.getLength()).isEqualTo(42L);
        assertThat(read.getFingerprint()).isEqualTo("fp");

        // The base64 form round-trips a String array without a matcher.
        assertThat(SerializeUtil.readObject(SerializeUtil.toBase64(new String[] {"GROUP_GUEST", "GROUP_EMPLOYEE"})))
                .isEqualTo(new String[] {"GROUP_GUEST", "GROUP_EMPLOYEE"});
        // A HashMap is not accepted by the matcher and is refused with InvalidClassException, the
        // exception Java serialization uses for refused classes.
        assertThatThrownBy(() -> SerializeUtil.readObject(SerializeUtil.toByteArray(new HashMap<>(Map.of("a", "b"))),
                SerializeUtil.DRAVANIXSerializeableClassNameMatcher.getInstance())).isInstanceOf(InvalidClassException.class);
        // Text that is not base64 gives IllegalArgumentException.
        assertThatThrownBy(() -> SerializeUtil.readObject("no base64 value!")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void emailPhoneUrlAndUuidInputIsValidated() {
        // A plus tag passes, a space or a missing domain fails, and null gives false rather than
        // an exception.
        assertThat(ValidationUtil.isEmailValid("jane.doe+tag@example.com")).isTrue();
        assertThat(ValidationUtil.isEmailValid("jane.doe@")).isFalse();
        assertThat(ValidationUtil.isEmailValid("jane doe@example.com")).isFalse();
        assertThat(ValidationUtil.isEmailValid(null)).isFalse();
        // International and national phone forms pass; too few digits or letters fail.
        assertThat(ValidationUtil.isValidPhoneNumber("+49 170 1234567")).isTrue();
        assertThat(ValidationUtil.isValidPhoneNumber("0170 1234567")).isTrue();
        assertThat(ValidationUtil.isValidPhoneNumber("12")).isFalse();
        assertThat(ValidationUtil.isValidPhoneNumber("call me")).isFalse();
        // http with a port and a path passes; ftp is refused.
        assertThat(ValidationUtil.isUrlValid("http://localhost:8080/dravanix")).isTrue();
        assertThat(ValidationUtil.isUrlValid("ftp://example.com")).isFalse();
        assertThat(ValidationUtil.isValidUUID("123e4567-e89b-12d3-a456-426614174000")).isTrue();
        // A UUID without hyphens is refused.
        assertThat(ValidationUtil.isValidUUID("123e4567e89b12d3a456426614174000")).isFalse();
        // Spaces around a number are accepted, trailing letters are not.
        assertThat(ValidationUtil.isParsableToInt(" 25 ")).isTrue();
        assertThat(ValidationUtil.isParsableToInt("25a")).isFalse();
    }
}
