/*
 * Persisted, audited custom field whose text default is a link, with a flag for showing the link
 * as a button and the button's icon. The static check accepts a link if it is non-blank and
 * matches any one of three tests: it starts with a single slash, it starts with mailto:, or it
 * begins with a listed scheme prefix and is an absolute URL according to Spring Security's
 * UrlUtils.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import java.util.Set;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.envers.Audited;
import org.springframework.security.web.util.UrlUtils;

@Entity
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@ToString
@Getter
@Setter
@Audited
public class CustomFieldLink extends CustomFieldDefaultValueText implements ICustomFieldDefaultValue {

    private static final Set<String> VALID_LINK_PROTOCOLS = Set.of("http", "sftp", "ftp", "s3", "skype", "msteams", "slack", "zoommtg", "zoomus");
    private static final Pattern STARTS_WITH_SINGLE_SLASH = Pattern.compile("^/(?!/)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // Starts with '/', but not with '//'
    private static final Pattern IS_VALID_MAILTO = Pattern.compile("^mailto:(?!/)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); //  Starts with 'mailto:', not followed by '/'
    public static final String TYPE_LINK = "LINK";

    public static boolean isValidLink(String potentialLink) {
        return StringUtils.isNotBlank(potentialLink) && (
                   STARTS_WITH_SINGLE_SLASH.matcher(potentialLink).find()
                   || IS_VALID_MAILTO.matcher(potentialLink).find()
                   || (
                           VALID_LINK_PROTOCOLS.stream().anyMatch(potentialLink::startsWith) &&
                           UrlUtils.isAbsoluteUrl(potentialLink)
                      )
               );
    }

    private static final long serialVersionUID = 8187035357518940913L;

    private boolean linkAsButton;
    private String linkAsButtonIcon;
}
