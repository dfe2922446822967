package com.dravanix.config.reconfigure;

import com.dravanix.config.listener.AbstractConfigListenerAdapter;
import com.dravanix.config.model.IPropertyChange;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Config listener able to reconfigure beans that use config keys.
 *
 */
@Log4j2
public class BeanReconfigurerConfigListener extends AbstractConfigListenerAdapter implements ApplicationContextAware {

	/** Map from a bean name to the bean's {@link IBeanReconfigurer}. This is usually set by Spring */
	@Setter
	private Map<String, IBeanReconfigurer> beanNameToReconfigurerMap = new HashMap<> ();

	/** Map from a config key with name as key and a list of {@link BeanPropertyDefinition} where the key is used (or embedded in) */
	@Getter
	@Setter
	private Map<String, List<BeanPropertyDefinition>> configKeyToDefinitionMap = new HashMap<> ();

	/** The Spring application context */
	@Setter
	private ApplicationContext applicationContext;

	/** A default reconfigure implementation for beans that do not initialize a reconfigurer!
	 * Note: Every class that uses config keys in Spring-managed beans that may have changed values
	 * should implement {@link IBeanReconfigurer}! */
	@Setter
	private DefaultBeanReconfigurer defaultBeanReconfigurer;

	/**
	 * New instance of BeanReconfigurerConfigListener.
	 *
	 * @param defaultReconfigurer The {@link DefaultBeanReconfigurer} to use for beans that have config keys but that
	 *            do not implement their own {@link IBeanReconfigurer} (in {@link #setBeanReconfigurerMap(Map)}).
	 */
	public BeanReconfigurerConfigListener (DefaultBeanReconfigurer defaultReconfigurer) {
		super ();
		this.defaultBeanReconfigurer = defaultReconfigurer;
	}

	/**
	 * The context is handed over on every use because setApplicationContext may run after
	 * construction.
	 */
	private IBeanReconfigurer getDefaultBeanReconfigurer () {
		defaultBeanReconfigurer.setApplicationContext (applicationContext);
		return defaultBeanReconfigurer;
	}

	/**
	 * Beans without a reconfigurer of their own fall back to the shared default.
	 */
	private IBeanReconfigurer getReconfigurerByBeanName (String beanName) {
		IBeanReconfigurer reconfigurer = beanNameToReconfigurerMap.get (beanName);
		if (reconfigurer == null) {
			reconfigurer = getDefaultBeanReconfigurer ();
		}

		return reconfigurer;
	}

	/**
	 * Changes are matched to beans by property definition name. Every bean definition using the
	 * key is reconfigured with the new value. A BeanReconfigureException is logged and the
	 * remaining beans continue. Other exceptions propagate and skip the rest.
	 */
	@Override
	public void onSaveValues (Collection<IPropertyChange> propertyChanges) {
		// Get the property change for properties that are used in bean definitions
		propertyChanges.stream ()
			// Filter out property changes whose config key is not used by any bean
			.filter (change -> configKeyToDefinitionMap.get (change.getPropertyDefinition ().getName ()) != null)
			// Then complete reconfiguration for bean property change if necessary
			.forEach (change -> {
				configKeyToDefinitionMap.get (change.getPropertyDefinition ().getName ())
					.forEach (beanDefinition -> {
						// Get current bean name
						String beanName = beanDefinition.getBeanName ();
						// Get reconfigurer for this beanName
						IBeanReconfigurer reconfigurer = getReconfigurerByBeanName (beanName);

						try {
							// Start bean reconfiguration with the new property value
							reconfigurer.reconfigure (beanName, beanDefinition, change.getNewValue ());
						} catch (BeanReconfigureException e) {
							log.error ("Error occurred during config property based bean reconfiguration.", e);
						}
	 				});
			});
	}

	/**
	 * Set bean reconfigurers
	 *
	 * @param reconfigurers the bean name to bean reconfigurer map
	 */
	@Autowired (required = false)
	public void setBeanReconfigurerMap (Map<String, IBeanReconfigurer> reconfigurers) {
		// Replaces the initial empty map. Spring keys an injected map by bean name. With
		// required=false, no call happens when no IBeanReconfigurer beans exist, and the empty map
		// stays.
		Assert.notNull (reconfigurers, "Reconfigurer map may not be null!");
		this.beanNameToReconfigurerMap = reconfigurers;
	}
}
