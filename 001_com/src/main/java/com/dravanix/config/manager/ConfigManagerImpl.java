/*
 * Resolves typed config values from the parsed config definition and stores changed ones. A read
 * finds the definition, then takes the first shadow-resource value that converts and that every
 * listener accepts. Failing that, it takes the stored value: global values come from IConfigDAO,
 * and group-scoped values come from the logged-in user via IPropertyProviderDAO. Failing both, it
 * takes the definition's default, each converted by the property's IConfigType. A save converts,
 * transforms and validates every value first, tells the listeners before and after storing, and
 * reports whether a property that needs a restart changed. The definition is parsed lazily through
 * initialize, so the setters must have run before the first read.
 */
package com.dravanix.config.manager;

import com.dravanix.config.authority.IAuthorityProvider;
import com.dravanix.config.dao.IConfigDAO;
import com.dravanix.config.dao.IPropertyProviderDAO;
import com.dravanix.config.listener.IConfigListener;
import com.dravanix.config.model.ConfigProperty;
import com.dravanix.config.model.IConfigDefinition;
import com.dravanix.config.model.IConfigManagerAware;
import com.dravanix.config.model.IPropertyChange;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.config.model.PropertyChange;
import com.dravanix.config.resource.IConfigDefinitionResource;
import com.dravanix.config.resource.IShadowResource;
import com.dravanix.config.transformer.IConfigTransformer;
import com.dravanix.config.type.IConfigType;
import com.dravanix.model.IPropertyHolder;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The config manager of the server, built in ConfigConfiguration. It is created while the bean
 * factory post processors run, so it reads the database only through an {@link IConfigDAO} that
 * stays unavailable until the persistence layer exists; until then values come from shadow
 * resources and the defaults of the definition.
 */
@Log4j2
public class ConfigManagerImpl implements IConfigManager, ApplicationListener<ContextRefreshedEvent> {

    /**
     * Message key used with the unknown key as its only argument.
     */
    private static final String MSG_KEY_UNKNOWN_PROPERTY = "config.validation.error.unknown.property";
    /**
     * Message key used with the key and the property's actual scope as arguments.
     */
    private static final String MSG_KEY_WRONG_SCOPE = "config.validation.error.wrong.scope";

    /** Keys anybody may read. */
    @Setter
    private Set<String> insensitiveValueList = Set.of();

    /** Keys exposed to the JSPs. */
    @Setter
    private Set<String> jspRelevantValuesSet = Set.of();

    /**
     * Mandatory; initialize fails without it.
     */
    @Setter
    private IConfigDefinitionResource configDefinitionResource;

    @Setter
    private IConfigDAO configDAO;

    @Setter
    private IPropertyProviderDAO propertyProviderDAO;

    /**
     * Order matters: the first resource that has a usable value for a key wins.
     */
    @Setter
    private List<IShadowResource> shadowResources = List.of();

    @Setter
    private IAuthorityProvider authorityProvider;

    /**
     * Called in list order. An exception from onSaveValues aborts a save before anything is
     * stored.
     */
    @Setter
    private List<IConfigListener> configListeners = List.of();

    /**
     * Applied in list order, each to the result of the previous one.
     */
    @Setter
    private List<IConfigTransformer> configTransformers = List.of();

    /**
     * Volatile, so a definition parsed in one thread is visible to other threads reading through
     * getConfigDefinition.
     */
    private volatile IConfigDefinition configDefinition;

    /**
     * Reads the config definition. Called by Spring once all setters have run.
     */
    public void initialize() {
        // Fails fast with a NullPointerException that names the missing collaborator.
        Objects.requireNonNull(configDefinitionResource, "No config definition resource set!");
        Objects.requireNonNull(configDAO, "No config DAO set!");
        Objects.requireNonNull(propertyProviderDAO, "No property provider DAO set!");
        Objects.requireNonNull(authorityProvider, "No authority provider set!");
        configDefinition = configDefinitionResource.parse(false);
        log.info("Config manager initialized with {} properties, {} shadow resources, {} listeners and {} transformers",
                configDefinition.getPropertyDefinitionsAsMap().size(), shadowResources.size(), configListeners.size(),
                configTransformers.size());
    }

    /**
     * Once the context is refreshed the stored values can be read, so logging is configured from
     * them.
     */
    @Override
    public void onApplicationEvent(final ContextRefreshedEvent event) {
        // By the time the context is refreshed, the config DAO can look up its repository, so
        // logging is built from stored values rather than only from shadows and defaults.
        reconfigureLogging();
    }

    @Override
    public IConfigDefinition getConfigDefinition() {
        // Lazy parsing lets callers read values even when Spring has not yet called initialize.
        if (configDefinition == null) {
            initialize();
        }
        return configDefinition;
    }

    @Override
    public boolean containsProperty(final String key) {
        // A null key gives false without touching the definition.
        return key != null && findDefinition(key) != null;
    }

    // ---------------------------------------------------------------------------------------------
    // Reading
    // ---------------------------------------------------------------------------------------------

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T findValue(final String key) {
        final IPropertyDefinition definition = findDefinition(key);
        // An undefined key logs a warning and returns null, unlike requireDefinition, which the
        // save and provider methods use and which throws.
        if (definition == null) {
            log.warn("Requested config property '{}' is not defined", key);
            return null;
        }
        // Unchecked cast: a T that does not fit the value surfaces as a ClassCastException at the
        // caller's assignment.
        return (T) lookUpValue(definition);
    }

    @Override
    public String findValueString(final String key) {
        final IPropertyDefinition definition = findDefinition(key);
        // An undefined key gives null. For a defined key, even a null value is handed to the
        // type's convertToString.
        return definition == null ? null : toStringValue(definition, findValue(key));
    }

    @Override
    public Boolean findValueBoolean(final String key) {
        final Serializable value = findValue(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        // Boolean.valueOf is true only for "true", ignoring case, so "yes" or "1" give false. A
        // blank string gives null.
        return StringUtils.isBlank(value.toString()) ? null : Boolean.valueOf(value.toString().trim());
    }

    @Override
    public Integer findValueInteger(final String key) {
        final Serializable value = findValue(key);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number number) {
            // Math.toIntExact throws ArithmeticException for a Long outside the int range, such as
            // 3000000000L. A Double such as 2.9 is truncated to 2.
            return Math.toIntExact(number.longValue());
        }
        // Integer.valueOf throws NumberFormatException for text that is not an integer, such as
        // "12 MB".
        return StringUtils.isBlank(value.toString()) ? null : Integer.valueOf(value.toString().trim());
    }

    @Override
    public Long findValueLong(final String key) {
        final Serializable value = findValue(key);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number number) {
            // Fractional numbers are truncated, so 2.9 gives 2.
            return number.longValue();
        }
        return StringUtils.isBlank(value.toString()) ? null : Long.valueOf(value.toString().trim());
    }

    @Override
    public String[] findValueStringArray(final String key) {
        final Serializable value = findValue(key);
        if (value == null || value instanceof String[]) {
            return (String[]) value;
        }
        // Other values are split at commas, trimmed, and emptied of blank entries. For example, "
        // a, ,b " gives ["a", "b"], and a blank value gives an empty array, not null.
        return Arrays.stream(value.toString().split(",")).map(String::trim).filter(entry -> !entry.isEmpty()).toArray(String[]::new);
    }

    @Override
    public Serializable findValueOnPropertyHolder(final String key, final IPropertyHolder propertyHolder) {
        final IPropertyDefinition definition = requireDefinition(key);
        // Global properties ignore the holder and resolve as findValue does.
        if (!isGroupScoped(definition)) {
            return lookUpValue(definition);
        }
        // A shadow value overrides even a value the holder already carries.
        final Optional<Serializable> shadowValue = findShadowValue(definition);
        if (shadowValue.isPresent()) {
            return shadowValue.get();
        }
        // Present once combineGroupConfigurations has put the resolved values onto the holder.
        final Serializable value = propertyProviderDAO.findValueOnPropertyHolder(key, propertyHolder);
        if (value != null) {
            return toTypedValue(definition, value);
        }
        // The holder's values were not combined yet: resolve this one from its groups.
        return resolveGroupValue(definition, propertyHolder.getPropertyProviders());
    }

    @Override
    public Serializable findValueOnPropertyProvider(final String key, final IPropertyProvider propertyProvider) {
        // Throws a ConfigException for an unknown key. The scope is not checked, so a global key
        // is also looked up on the provider.
        final IPropertyDefinition definition = requireDefinition(key);
        final Optional<Serializable> shadowValue = findShadowValue(definition);
        if (shadowValue.isPresent()) {
            return shadowValue.get();
        }
        // A null provider skips the DAO and falls back to the default.
        final Serializable value = propertyProvider == null ? null : propertyProviderDAO.findValueOnPropertyProvider(key, propertyProvider);
        return value != null ? toTypedValue(definition, value) : defaultValue(definition);
    }

    @Override
    public String findValueStringOnPropertyProvider(final String key, final IPropertyProvider propertyProvider) {
        // The value resolved for the provider is turned into text by the property's type.
        return toStringValue(requireDefinition(key), findValueOnPropertyProvider(key, propertyProvider));
    }

    /**
     * Shadow value, then stored value, then default.
     */
    private Serializable lookUpValue(final IPropertyDefinition definition) {
        final Optional<Serializable> shadowValue = findShadowValue(definition);
        if (shadowValue.isPresent()) {
            return shadowValue.get();
        }
        final Serializable value;
        if (isGroupScoped(definition)) {
            // The value of the logged-in user; without an authentication (e.g. while the context
            // starts) there is none, and the security beans are not asked.
            value = configDAO.isAvailable() && SecurityContextHolder.getContext().getAuthentication() != null
                    ? propertyProviderDAO.findValue(definition.getName()) : null;
        } else {
            // While the DAO is unavailable this is null, so early reads fall through to the
            // default.
            value = configDAO.findValue(definition.getName());
        }
        // A missing or null stored value gives the default. A stored value in another form is
        // converted by toTypedValue.
        return value != null ? toTypedValue(definition, value) : defaultValue(definition);
    }

    /**
     * The first shadow value that converts and that no listener refuses.
     */
    private Optional<Serializable> findShadowValue(final IPropertyDefinition definition) {
        for (final IShadowResource shadowResource : shadowResources) {
            final Optional<String> rawValue = shadowResource.findValue(definition.getName());
            if (rawValue.isEmpty()) {
                continue;
            }
            final Serializable value;
            try {
                // A value that does not convert skips to the next resource rather than to the
                // default.
                value = definition.getConfigType().convertFromString(rawValue.get(), definition);
            } catch (final IllegalArgumentException | ConfigException e) {
                log.warn("Ignoring value of '{}' from shadow resource '{}', it is no valid '{}' value", definition.getName(),
                        shadowResource.getName(), definition.getConfigType().getTypeName());
                continue;
            }
            // A conversion result of null counts as no value, and the next resource is tried.
            if (value == null) {
                continue;
            }
            try {
                // The first listener that throws rejects this resource's value; listeners before
                // it have already been told. The next resource is then tried.
                configListeners.forEach(listener -> listener.onShadowValue(definition, value, shadowResource));
            } catch (final RuntimeException e) {
                log.debug("Ignoring value of '{}' from shadow resource '{}': {}", definition.getName(), shadowResource.getName(),
                        e.getMessage());
                continue;
            }
            return Optional.of(value);
        }
        return Optional.empty();
    }

    /**
     * The value of the provider with the best (lowest) rank that has one, else the default.
     * Providers that are no user groups come last.
     */
    private Serializable resolveGroupValue(final IPropertyDefinition definition, final Collection<IPropertyProvider> propertyProviders) {
        if (propertyProviders != null) {
            // Lower rank is asked first. For example, groups of rank 10 and 5 plus a provider that
            // is no group are asked in the order 5, 10, then the non-group, and the first non-null
            // value wins. Null providers are skipped.
            final Optional<Serializable> value = propertyProviders.stream()
                    .filter(Objects::nonNull)
                    .sorted(Comparator.comparingInt(ConfigManagerImpl::rankOf))
                    .map(provider -> propertyProviderDAO.findValueOnPropertyProvider(definition.getName(), provider))
                    .filter(Objects::nonNull)
                    .findFirst();
            if (value.isPresent()) {
                return toTypedValue(definition, value.get());
            }
        }
        return defaultValue(definition);
    }

    private static int rankOf(final IPropertyProvider propertyProvider) {
        // Integer.MAX_VALUE puts providers that are no groups after every group. Because
        // Stream.sorted is stable for ordered streams, ties keep their encounter order.
        return propertyProvider instanceof IUserGroup userGroup ? userGroup.getRank() : Integer.MAX_VALUE;
    }

    private Serializable defaultValue(final IPropertyDefinition definition) {
        // The default string is converted anew on each call.
        return definition.getConfigType().convertFromString(definition.getDefaultValue(), definition);
    }

    /**
     * A stored value in another form than the type's (e.g. a String for a Boolean property) is
     * converted; one that does not convert is returned as stored.
     */
    private Serializable toTypedValue(final IPropertyDefinition definition, final Serializable value) {
        try {
            // The same conversion that prepareValue applies on save; here a failure is tolerated
            // instead of rejected.
            return definition.getConfigType().toValue(value, definition);
        } catch (final IllegalArgumentException | ArithmeticException | ConfigException e) {
            log.warn("Stored value of '{}' is no valid '{}' value", definition.getName(), definition.getConfigType().getTypeName());
            // Returns the raw stored value, so a caller can receive, say, a String for an Integer
            // property; the typed getters parse such values themselves.
            return value;
        }
    }

    private static String toStringValue(final IPropertyDefinition definition, final Serializable value) {
        return definition.getConfigType().convertToString(value, definition);
    }

    // ---------------------------------------------------------------------------------------------
    // Saving
    // ---------------------------------------------------------------------------------------------

    @Override
    public void saveValue(final String key, final Serializable value) {
        // A LinkedHashMap is used rather than Map.of, which rejects null values, so a null value
        // can be saved.
        final Map<String, Serializable> values = new LinkedHashMap<>();
        values.put(key, value);
        saveValues(values);
    }

    @Override
    public boolean saveValues(final Map<String, Serializable> values) {
        // Checked first, so listeners never hear of a change that cannot be stored.
        if (!configDAO.isAvailable()) {
            throw new ConfigException("Values of properties " + values.keySet() + " cannot be saved before the database is available!");
        }
        // All changes are built before anything else, so an unknown key, a wrong scope or an
        // invalid value aborts before any listener is told or any value is stored.
        final List<IPropertyChange> changes = new ArrayList<>(values.size());
        values.forEach((key, value) -> {
            final IPropertyDefinition definition = requireDefinition(key);
            if (isGroupScoped(definition)) {
                // Global saves refuse group-scoped properties; those are saved per provider by the
                // other saveValues.
                throw new ConfigException(key, MSG_KEY_WRONG_SCOPE, new Object[] { key, definition.getScope() });
            }
            final Serializable newValue = prepareValue(definition, value);
            // The old value is the currently effective one, which can be a shadow or default value
            // rather than a stored one.
            changes.add(new PropertyChange(definition, lookUpValue(definition), newValue, null));
        });

        configListeners.forEach(listener -> listener.onSaveValues(changes));

        final Map<String, Serializable> newValues = new LinkedHashMap<>();
        // Rebuilt from the changes, so the converted and transformed values are stored rather than
        // the raw input.
        changes.forEach(change -> newValues.put(change.getPropertyDefinition().getName(), change.getNewValue()));
        configDAO.saveValues(newValues);
        log.info("Saved config properties {}", newValues.keySet());

        // Listeners hear afterSaveValues only when storing did not throw.
        configListeners.forEach(listener -> listener.afterSaveValues(changes));
        // For example, changing a property that needs a restart from 8080 to 8443 returns true,
        // while saving the same value again returns false.
        return isRestartRequired(changes);
    }

    @Override
    public boolean saveValues(final Map<String, Serializable> values, final IPropertyProvider propertyProvider) {
        Objects.requireNonNull(propertyProvider, "Property provider must be given!");
        final List<IPropertyChange> changes = new ArrayList<>(values.size());
        values.forEach((key, value) -> {
            final IPropertyDefinition definition = requireDefinition(key);
            if (!isGroupScoped(definition)) {
                throw new ConfigException(key, MSG_KEY_WRONG_SCOPE, new Object[] { key, definition.getScope() });
            }
            final Serializable newValue = prepareValue(definition, value);
            // The old value is the provider's effective value, which includes a shadow value if
            // one exists.
            changes.add(new PropertyChange(definition, findValueOnPropertyProvider(key, propertyProvider), newValue, propertyProvider));
        });

        configListeners.forEach(listener -> listener.onSaveValues(changes));

        // Each property is put on the provider in memory, then the provider is persisted in a
        // single DAO call.
        changes.forEach(change -> propertyProvider.addProperty(new ConfigProperty(change.getPropertyDefinition().getName(), change.getNewValue())));
        propertyProviderDAO.savePropertyProvider(propertyProvider);
        log.info("Saved config properties {} on {}", values.keySet(), propertyProvider);

        configListeners.forEach(listener -> listener.afterSaveValues(changes));
        return isRestartRequired(changes);
    }

    /**
     * Converts the value to the property's type, lets the transformers normalize it and validates it.
     */
    private Serializable prepareValue(final IPropertyDefinition definition, final Serializable value) {
        final IConfigType configType = definition.getConfigType();
        Serializable preparedValue;
        try {
            // A conversion failure is wrapped with the invalid-value message key and the rejected
            // input as its argument. A ConfigException thrown by toValue passes through unchanged.
            preparedValue = configType.toValue(value, definition);
        } catch (final IllegalArgumentException | ArithmeticException e) {
            throw new ConfigException(definition.getName(), "config.validation.error.invalid.value", new Object[] { value }, e);
        }
        for (final IConfigTransformer transformer : configTransformers) {
            // A null value skips all transformers and the validation below, so null can be saved.
            if (preparedValue != null && transformer.supports(definition)) {
                preparedValue = transformer.transform(preparedValue);
            }
        }
        if (preparedValue != null) {
            // Validation runs on the text form of the transformed value, so it checks exactly what
            // will be stored.
            configType.validate(configType.convertToString(preparedValue, definition), definition);
        }
        return preparedValue;
    }

    private static boolean isRestartRequired(final Collection<IPropertyChange> changes) {
        // Objects.deepEquals compares arrays element by element, so saving a new ["a", "b"] over
        // an equal array counts as unchanged.
        return changes.stream().anyMatch(change -> change.getPropertyDefinition().isRestartRequired()
                && !Objects.deepEquals(change.getOldValue(), change.getNewValue()));
    }

    // ---------------------------------------------------------------------------------------------
    // Groups, conditions, authorities
    // ---------------------------------------------------------------------------------------------

    @Override
    public void combineGroupConfigurations(final IUser user) {
        if (user == null) {
            return;
        }
        // Puts a value for every group-scoped property onto the user: the shadow value, else the
        // best-ranked group's value, else the default. findValueOnPropertyHolder later reads these
        // values back.
        getConfigDefinition().getPropertyDefinitionsAsMap().values().stream()
                .filter(ConfigManagerImpl::isGroupScoped)
                .forEach(definition -> {
                    final Optional<Serializable> shadowValue = findShadowValue(definition);
                    user.put(definition.getName(),
                            shadowValue.orElseGet(() -> resolveGroupValue(definition, user.getPropertyProviders())));
                });
    }

    @Override
    public boolean isAnyConditionDisabled(final String conditions) {
        // Anything other than TRUE counts as disabled, including an undefined key. For example,
        // "a, b" with a true and b undefined gives true. Blank conditions give false.
        return splitConditions(conditions).anyMatch(key -> !Boolean.TRUE.equals(findValueBoolean(key)));
    }

    @Override
    public boolean isAnyConditionEnabled(final String conditions) {
        // Blank conditions give false. An undefined key never counts as enabled.
        return splitConditions(conditions).anyMatch(key -> Boolean.TRUE.equals(findValueBoolean(key)));
    }

    private static Stream<String> splitConditions(final String conditions) {
        if (StringUtils.isBlank(conditions)) {
            return Stream.empty();
        }
        // Entries are trimmed and empty ones dropped, so "a, ,b" yields a and b.
        return Arrays.stream(conditions.split(",")).map(String::trim).filter(key -> !key.isEmpty());
    }

    @Override
    public Map<String, List<IPropertyDefinition>> getGroupedPropertyDefinitionsByScope(final String scope) {
        final Map<String, List<IPropertyDefinition>> grouped = new LinkedHashMap<>();
        // The scope is compared ignoring case. Groups appear in the iteration order of the
        // definition map.
        getConfigDefinition().getPropertyDefinitionsAsMap().values().stream()
                .filter(definition -> StringUtils.equalsIgnoreCase(scope, definition.getScope()))
                .forEach(definition -> grouped.computeIfAbsent(definition.getGroup().getName(), name -> new ArrayList<>()).add(definition));
        return grouped;
    }

    @Override
    public Collection<IPropertyGroupDefinition> findWritablePropertyDefinitionsForAuthorities() {
        final Set<String> authorities = authorityProvider.findAuthorities();
        // A group is kept if at least one of its properties is writable for the current
        // authorities; the group's full definition is returned.
        return getConfigDefinition().getPropertyGroupDefinitions().stream()
                .filter(group -> group.getPropertyDefinitions().stream().anyMatch(definition -> isWritable(definition, authorities)))
                .toList();
    }

    @Override
    public Map<String, Serializable> findGlobalValuesByGroupAndAuthoritiesAsMapWithExplicitCasts(final String groupName) {
        final IPropertyGroupDefinition group = getConfigDefinition().findPropertyGroupDefinition(groupName);
        if (group == null) {
            // An unknown group throws, with the group name as both config key and message
            // argument.
            throw new ConfigException(groupName, "config.validation.error.unknown.group", new Object[] { groupName });
        }
        final Set<String> authorities = authorityProvider.findAuthorities();
        final Map<String, Serializable> values = new LinkedHashMap<>();
        // Only global properties that the current authorities may write are included, each with
        // its effective value.
        group.getPropertyDefinitions().stream()
                .filter(definition -> !isGroupScoped(definition))
                .filter(definition -> isWritable(definition, authorities))
                .forEach(definition -> values.put(definition.getName(), lookUpValue(definition)));
        return values;
    }

    /**
     * Writable when the authorities hold the property's or its group's writable authority.
     */
    private static boolean isWritable(final IPropertyDefinition definition, final Set<String> authorities) {
        // The authority of either the property or its group is enough. A null writable authority
        // at one level grants nothing at that level.
        return (definition.getWritable() != null && authorities.contains(definition.getWritable()))
                || (definition.getGroup().getWritable() != null && authorities.contains(definition.getGroup().getWritable()));
    }

    @Override
    public Map<String, Serializable> findAllJspRelevantValues() {
        // Keys that have no definition are omitted from the map.
        return findValues(jspRelevantValuesSet);
    }

    @Override
    public Map<String, Serializable> findAllInsensitiveValues() {
        return findValues(insensitiveValueList);
    }

    /**
     * Keys that are not defined are left out.
     */
    private Map<String, Serializable> findValues(final Collection<String> keys) {
        final Map<String, Serializable> values = new LinkedHashMap<>();
        // The map follows the iteration order of the configured key set.
        keys.forEach(key -> {
            final IPropertyDefinition definition = findDefinition(key);
            if (definition != null) {
                values.put(key, lookUpValue(definition));
            }
        });
        return values;
    }

    // ---------------------------------------------------------------------------------------------
    // Logging
    // ---------------------------------------------------------------------------------------------

    /**
     * Hands this manager to the Log4j configuration factory, if it wants one, and rebuilds the
     * logging configuration.
     */
    @Override
    public void reconfigureLogging() {
        final ConfigurationFactory configurationFactory = ConfigurationFactory.getInstance();
        // The factory receives this manager before the rebuild, so it can read config values while
        // building the new configuration.
        if (configurationFactory instanceof IConfigManagerAware configManagerAware) {
            configManagerAware.setConfigManager(this);
        }
        // Reconfigures only when the current context is a Log4j core LoggerContext; otherwise
        // logging is left as it is.
        if (LogManager.getContext(false) instanceof LoggerContext loggerContext) {
            loggerContext.reconfigure();
            log.info("Logging reconfigured: {}", configurationFactory);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private IPropertyDefinition findDefinition(final String key) {
        // The first lookup triggers the lazy parse of the definition.
        return getConfigDefinition().findPropertyDefinitionByName(key);
    }

    private IPropertyDefinition requireDefinition(final String key) {
        final IPropertyDefinition definition = findDefinition(key);
        if (definition == null) {
            throw new ConfigException(key, MSG_KEY_UNKNOWN_PROPERTY, new Object[] { key });
        }
        return definition;
    }

    private static boolean isGroupScoped(final IPropertyDefinition definition) {
        // The scope is compared to SCOPE_GROUP ignoring case, and a null scope counts as global.
        return IPropertyDefinition.SCOPE_GROUP.equalsIgnoreCase(definition.getScope());
    }
}
