package com.dravanix.server.init;

import com.dravanix.util.Assert;
import com.dravanix.webui.navigation.NavigationEntry;
import com.dravanix.webui.navigation.NavigationLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * Runs at order 6. Sets the "visibleFor" attribute of each navigation entry from the authorization
 * expressions of the endpoint patterns matching its URI.
 */
@Log4j2
@Order(value = 6)
@Component
public class RolesToNavigationMappingInitializer implements IStartupInitializer {

    private static final String ATTRIBUTE_VISIBLE_FOR = "visibleFor";

    private NavigationLoader navigationLoader;

    private Map<String, String> endpointAuthorizationEntries;

    public RolesToNavigationMappingInitializer() {
    }

    @Override
    public void init() {
        // The map arrives through the setter and must be injected before init runs.
        Assert.notNull(endpointAuthorizationEntries, "Endpoint authorization entries map may not be null!");

        final Map<String, NavigationEntry> navigationEntries =
                navigationLoader.getNavigationConfiguration().getNavigationEntries();

        log.debug("Initializing #{} navigation entries", navigationEntries.size());
        log.debug("Got #{} rules for intercepting requests.", endpointAuthorizationEntries.size());

        final AntPathMatcher antPathMatcher = new AntPathMatcher();
        // The pattern comparator puts more specific patterns first. The reversal makes general
        // patterns apply first, so the most specific match writes visibleFor last and wins.
        List<String> endpoints = endpointAuthorizationEntries
                .keySet()
                .stream()
                .sorted(antPathMatcher.getPatternComparator(""))
                .collect(Collectors.toList());
        Collections.reverse(endpoints);

        navigationEntries.forEach((k, v) -> {
            // Every matching pattern is applied in turn; each call replaces the value written by
            // the previous one.
            endpoints.stream().filter(item -> antPathMatcher.match(item, v.getUri()))
                    .forEach(item -> {
                        final String authorizationExpression = endpointAuthorizationEntries.get(item);
                        setVisibilityForRoles(authorizationExpression, v);
                    });
        });
    }

    @Autowired
    public void setEndpointAuthorizationEntries(@Qualifier("endpointAuthorizationEntries") Map<String, String> endpointAuthorizationEntries) {
        this.endpointAuthorizationEntries = endpointAuthorizationEntries;
    }

    @Autowired
    public void setNavigationLoader(NavigationLoader navigationLoader) {
        this.navigationLoader = navigationLoader;
    }

    /**
     * Sets the role that is allowed to access the corresponding RequestMapping for the according
     * RouteDefinition entry.
     *
     * @param authorizationExpression the expression to determine the needed access roles
     * @param navigationEntry         navigation entry to assign to the role
     */
    private void setVisibilityForRoles(String authorizationExpression, NavigationEntry navigationEntry) {
        // A blank expression on a matching endpoint aborts the whole initializer.
        if (StringUtils.isBlank(authorizationExpression)) {
            throw new IllegalArgumentException("Authorization expression must not be blank!");
        }

        String visibleFor = extractVisibleForAttribute(authorizationExpression);
        navigationEntry.getAttrs().put(ATTRIBUTE_VISIBLE_FOR, visibleFor);
    }

    /**
     * Extracts and returns a delimited String representing the role names
     * that are associated to the authorization expression.<br>
     * e.g. for an authorization expression
     * <pre>
     *   hasAnyRole('ORGANISATION_ADMIN', 'USER_MANAGER') and hasRole('AUDITOR')
     * </pre>
     * this method returns <code>"ORGANISATION_ADMIN|USER_MANAGER&AUDITOR"</code>
     *
     * @param accessRoles the delimited string of all access roles within an authorization expression
     * @return the delimited string value of all roles
     */
    protected String extractVisibleForAttribute(final String accessRoles) {
        // Literals are joined with "&", while alternatives inside hasAnyRole are joined with "|".
        // For example, "hasRole('A') and hasAnyRole('B', 'C')" gives "A&B|C".
        return Arrays.stream(extractRoleNames(accessRoles))
                .map(String::trim)
                .collect(Collectors.joining("&"));
    }

    /**
     * Extracts all role names from the authorization expression.<br>
     * e.g. for an authorization expression
     * <pre>
     *   hasRole('ORGANISATION_ADMIN') and hasRole('AUDITOR')
     * </pre>
     * this method returns <code>["ORGANISATION_ADMIN","AUDITOR"]</code>
     *
     * @param authorizationExpression The access roles
     * @return An array of all role names.
     */
    protected String[] extractRoleNames(final String authorizationExpression) {
        // Only " or " with surrounding spaces is detected; such expressions are rejected outright.
        if (authorizationExpression.contains(" or ")) {
            throw new IllegalArgumentException("Currently the logical link 'or' is not supported for authorization expressions!");
        }

        // Splits on the exact text " and ", so each part must be a single hasRole or hasAnyRole
        // literal.
        String[] splitted = authorizationExpression.split(" and ");
        List<String> splittedRoleLiterals = new ArrayList<>();
        Arrays.stream(splitted).forEach(item -> splittedRoleLiterals.add(parseRoleLiteral(StringUtils.trim(item))));

        return splittedRoleLiterals.toArray(new String[0]);
    }

    /**
     * Parse a role literal in format
     * <pre>
     * hasRole('ABC')
     * hasAnyRole('ABC', 'DEF')
     * </pre>
     * e.g. for an authorization expression
     * <DIV>
     * <PRE>
     *   hasAnyRole('ORGANISATION_ADMIN', 'USER_ADMIN', 'AUDITOR', 'RECIPIENT_SIMPLE')
     * </PRE>
     * </DIV>
     * the following string will be returned:<br>
     * <DIV>
     * <PRE>
     *   ORGANISATION_ADMIN|USER_ADMIN|AUDITOR|RECIPIENT_SIMPLE
     * </PRE>
     * </DIV>
     *
     * @param roleLiteral the string representing one role expression
     * @return the parsed role (literal) string
     */
    private String parseRoleLiteral(String roleLiteral) {

        if (roleLiteral.startsWith("hasRole")) {
            // "hasRole('ABC')" splits into ["hasRole(", "ABC", ")"]; index 1 is the first quoted
            // name, and further quoted names are ignored.
            return roleLiteral.split("'")[1];
        } else if (roleLiteral.startsWith("hasAnyRole")) {
            // "hasAnyRole('A', 'B')" splits into ["hasAnyRole(", "A", ", ", "B", ")"]. Dropping
            // the syntax pieces leaves "A|B".
            return Arrays
                    .stream(roleLiteral.split("'"))
                    .filter(s -> {
                        String trimmed = s.trim();
                        return !(trimmed.equals("hasAnyRole(") || trimmed.equals(",") || trimmed.equals(")"));
                    })
                    .collect(Collectors.joining("|"));
        } else {
            // Anything else, such as permitAll, aborts initialization.
            throw new IllegalArgumentException("Unknown role literal '%s'".formatted(roleLiteral));
        }
    }

}
