package com.dravanix.config.reconfigure;

import com.dravanix.config.manager.ConfigException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.core.PriorityOrdered;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

/**
 * This class searches bean definitions with config keys that will then be used by the {@link BeanReconfigurerConfigListener}
 * to reconfigure modified beans.
 *
 */
@Log4j2
@RequiredArgsConstructor
public class BeanReconfigurerPostProcessor implements BeanFactoryPostProcessor, PriorityOrdered {

	/** The default placeholder prefix */
	private static final String DEFAULT_PLACEHOLDER_PREFIX = "${";

	/** The default placeholder suffix */
	private static final String DEFAULT_PLACEHOLDER_SUFFIX = "}";

	/** The {@link BeanReconfigurerConfigListener} used to store the {@link BeanPropertyDefinition} data to */
	private final BeanReconfigurerConfigListener beanReconfigurerConfigListener;

	/**
	 * Runs before other PriorityOrdered factory post-processors, such as the placeholder
	 * configurer. Property values therefore still hold the raw "${...}" text.
	 */
	@Override
	public int getOrder () {
		// Execute as early as possible
		return Integer.MIN_VALUE;
	}

	/**
	 * Only values that begin with "${" count, so "x ${a}" is not treated as a config key.
	 */
	private boolean isConfigKey (Object value) {
		if (value == null) {
			return false;
		}

		return value.toString ().startsWith (DEFAULT_PLACEHOLDER_PREFIX);
	}

	@Override
	public void postProcessBeanFactory (ConfigurableListableBeanFactory beanFactory) {
		// Built fresh and handed over whole, replacing any map the listener held before.
		Map<String, List<BeanPropertyDefinition>> configKeyToDefinitionMap = new HashMap<> ();

		// For each bean
		Arrays.stream (beanFactory.getBeanDefinitionNames ())
				// Get the bean definition
				.forEach (beanName -> getPropertyValues (beanFactory.getBeanDefinition (beanName)) .forEach (prop -> {
					String propertyName = prop.getName ();
					// Search keys that are in bean property
					Map<String, String> keysInPropertyValue = searchContainedConfigKeys (prop.getValue ());
					// For each key that is in a property
					for (Map.Entry<String, String> keyInPropertyEntry : keysInPropertyValue.entrySet ()) {
						String parentPath = keyInPropertyEntry.getKey ();
						String configKey = keyInPropertyEntry.getValue ();

						// One definition is created per found key. A key used by several beans or
						// paths collects several definitions.
						BeanPropertyDefinition def = new BeanPropertyDefinition (beanName, propertyName, parentPath, configKey);
						// Add definition to list of definitions
						var defList = configKeyToDefinitionMap.computeIfAbsent (configKey, (which) -> new ArrayList<> ());
						defList.add (def);
					}
				}));

		// Store the config keys with their definitions in listener
		beanReconfigurerConfigListener.setConfigKeyToDefinitionMap (configKeyToDefinitionMap);
	}

	/**
	 * Retrieves a list of property values from the provided bean definition.
	 * Fields of the bean class annotated with an @Value annotation are added
	 * as {@link PropertyValue} objects (field name to annotation value).
	 *
	 * @param beanDefinition The bean definition to retrieve property values from. Must not be null.
	 * @return A list of property values contained in the bean definition.
	 */
	private List<PropertyValue> getPropertyValues(@NonNull BeanDefinition beanDefinition) {
		// A copy: the list of the definition itself is live, and Spring would set the added field
		// entries on the bean as properties.
		List<PropertyValue> propertyValues = new ArrayList<>(beanDefinition.getPropertyValues()
														   .getPropertyValueList());

		propertyValues.addAll(findValueAnnotatedVariables(beanDefinition));

		return propertyValues;
	}

	private Map<String, String> searchContainedConfigKeys (@Nullable Object propertyValue) {
		return searchContainedConfigKeys("", propertyValue);
	}

	/**
	 * Recursively searches and extracts configuration keys from the provided
	 * bean property value, supporting nested collections including (Hash)Maps, Lists and sets.
	 * Only map entries with a {@link TypedStringValue} key are searched.
	 *
	 * @param basePath The value path of the given property value. Empty for the property value itself, nested elements append e.g. "[0]" (list) or "['key']" (map).
	 * @param propertyValue The property value to search for configuration keys. May be null.
	 * @return A mapping of value paths to their corresponding found configuration keys. Never null.
	 */
	private Map<String, String> searchContainedConfigKeys(@NonNull String basePath, @Nullable Object propertyValue) {
		Map<String, String> result = new HashMap<>();
		// Lists and sets are both covered by Collection. For sets, the index follows iteration
		// order.
		if (propertyValue instanceof Collection<?> collection) {
			 result.putAll(searchContainedConfigKeysInCollection(basePath, collection));
		} else if (propertyValue instanceof Map<?, ?> map) {
			result.putAll(searchContainedConfigKeysInMap(basePath, (Map<Object, Object>) map));
		} else if (propertyValue instanceof TypedStringValue typeStr) {
			 String actualValue = typeStr.getValue();
			 String containedKey = extractConfigKey(actualValue);
			 if (containedKey != null) {
				 result.put(basePath, containedKey);
			 }
		} else if (propertyValue instanceof String str) {
			 String containedKey = extractConfigKey(str);
			 if (containedKey != null) {
				 result.put(basePath, containedKey);
			 }
		}
		// Other values like bean references or numbers contain no config keys


		return result;
	}

	private Map<String, String> searchContainedConfigKeysInCollection(@NonNull String basePath,
																	  @NonNull Collection<?> collection) {
		Map<String, String> result = new HashMap<>();

		int idx = 0;
		for (Object val : collection) {
			// For example, the third element of a top level list gets "[2]", and a map inside it
			// gets "[2]['key']".
			String path = basePath + "[" + idx + "]";
			Map<String, String> nestedEntries = searchContainedConfigKeys(path, val);
			result.putAll(nestedEntries);
			++idx;
		}

		return result;
	}

	/**
	 * <b>Note: </b>Only map entries with a {@link TypedStringValue} key are searched, other entries are skipped.
	 */
	private Map<String, String> searchContainedConfigKeysInMap(@NonNull String basePath, @NonNull Map<Object, Object> map) {
		Map<String, String> result = new HashMap<>();

		for (var entry : map.entrySet()) {
			if (entry.getKey() instanceof TypedStringValue key) {
				// Only TypedStringValue keys form a path such as "['key']". Other map entries are
				// skipped.
				String path = basePath + "['" + key.getValue() + "']";
				var nestedMap = searchContainedConfigKeys(path, entry.getValue());
				result.putAll(nestedMap);
			}
		}

		return result;
	}

	@Nullable
	private String extractConfigKey(String str) {
		// Returns the text between the first "${" and the first "}". "${a.b}" gives "a.b",
		// "${a:x}" gives "a:x" with the default kept, and "${a}${b}" gives only "a".
		if (isConfigKey(str)) {
			int startIndex = str.indexOf(DEFAULT_PLACEHOLDER_PREFIX) + DEFAULT_PLACEHOLDER_PREFIX.length();
			int endIndex = str.indexOf(DEFAULT_PLACEHOLDER_SUFFIX);
			return str.substring(startIndex, endIndex);
		}
		return null;
	}

	/**
	 * Only fields declared on the bean class itself are scanned, not inherited ones. A null or
	 * unloadable class name just yields no entries.
	 */
	private List<PropertyValue> findValueAnnotatedVariables(BeanDefinition beanDefinition) {
		List<PropertyValue> properties = new ArrayList<>();

		String beanClassName = beanDefinition.getBeanClassName();

		if (beanClassName == null) {
			log.debug("Bean definition class name of bean definition {} is null! " +
							  "@Value annotation processing for this bean is not possible. Bean will not be reconfigured upon config change.", beanDefinition);
			return properties;
		}

		try {
			Class<?> clazz = Class.forName(beanClassName);
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				List<Annotation> valueAnnotations = Arrays.asList(field.getAnnotationsByType(Value.class));

				if (!valueAnnotations.isEmpty()) {
					PropertyValue propertyValue = getPropertyValue(beanDefinition, valueAnnotations, fieldName);
					properties.add(propertyValue);
				}
			}
		} catch (ClassNotFoundException cnfe) {
			log.warn("Class with bean definition class name {} could not be found, @Value annotation processing for this bean is not possible. " +
							 "Bean will not be reconfigured upon config change.", beanClassName, cnfe);
		}

		return properties;
	}

	@NotNull
	private static PropertyValue getPropertyValue(BeanDefinition beanDefinition, List<Annotation> valueAnnotations, String fieldName) {
		// More than one @Value on a field throws ConfigException, which aborts bean factory
		// post-processing.
		if (valueAnnotations.size() > 1) {
			throw new ConfigException("Bean " + beanDefinition.getBeanClassName()
											  + " contains field " + fieldName + " with multiple @Value " +
											  "annotations. Please use at maximum one @Value annotation!");
		}

		Value annotation = (Value) valueAnnotations.get(0);
		String propertyValueKey = annotation.value();

		// The raw annotation text, such as "${x}", becomes the property value and is then searched
		// like any other property value.
		return new PropertyValue(fieldName, propertyValueKey);
	}
}
