package com.dravanix.config.dao;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.model.ConfigProperty;
import com.dravanix.model.IProperty;
import com.dravanix.server.persistence.misc.IPropertyRepository;

import java.io.Serializable;
import java.util.Map;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stores global config values as {@link ConfigProperty} rows (table CONFIGPROPERTY) through the
 * {@link IPropertyRepository}.
 * <p>
 * This DAO is created while the bean factory post processors run, before any placeholder can be
 * resolved, so it must not pull the persistence beans in early. The repository is therefore looked
 * up in the application context on first use, and only once the bean post processors are registered,
 * i.e. once the context has created its event multicaster. Until then {@link #isAvailable()} is false and
 * the config manager answers with shadow and default values. A lookup that fails because the
 * persistence beans are part of a bean creation still in progress is tried again only after the
 * session factory exists.
 * </p>
 */
@Log4j2
@Repository
public class ConfigDAO implements IConfigDAO, ApplicationContextAware {

    /** Name of the entity manager factory bean, see PersistenceConfiguration. */
    static final String SESSION_FACTORY_BEAN_NAME = "sessionFactory";

    /** Name of the transaction manager bean, see PersistenceConfiguration. */
    static final String TRANSACTION_MANAGER_BEAN_NAME = "transactionManager";

    @Setter
    private ApplicationContext applicationContext;

    private volatile IPropertyRepository propertyRepository;

    private TransactionTemplate transactionTemplate;

    /** Set while the repository is being looked up, so a lookup caused by that lookup gives up. */
    private boolean lookingUp;

    /** Set when a lookup failed; the next one waits for the session factory. */
    private boolean lookupFailed;

    @Override
    public boolean isAvailable() {
        return getPropertyRepository() != null;
    }

    @Override
    public Serializable findValue(final String name) {
        final IPropertyRepository repository = getPropertyRepository();
        if (repository == null) {
            return null;
        }
        final IProperty property = repository.findByName(name);
        return property == null ? null : property.getValue();
    }

    @Override
    public void saveValues(final Map<String, Serializable> values) {
        final IPropertyRepository repository = getPropertyRepository();
        if (repository == null) {
            throw new ConfigException("Values of properties " + values.keySet() + " cannot be saved before the database is available!");
        }
        transactionTemplate.executeWithoutResult(status -> values.forEach((name, value) -> {
            final IProperty property = repository.findByName(name);
            if (property instanceof ConfigProperty configProperty) {
                configProperty.setValue(value);
                repository.save(configProperty);
            } else {
                repository.save(new ConfigProperty(name, value));
            }
            log.debug("Saved config property '{}'", name);
        }));
    }

    /**
     * Null while the persistence layer cannot be used yet.
     */
    private IPropertyRepository getPropertyRepository() {
        if (propertyRepository == null) {
            lookUpRepository();
        }
        return propertyRepository;
    }

    private synchronized void lookUpRepository() {
        if (propertyRepository != null || lookingUp || applicationContext == null) {
            return;
        }
        if (!(applicationContext instanceof ConfigurableApplicationContext configurableContext)) {
            return;
        }
        final ConfigurableListableBeanFactory beanFactory = configurableContext.getBeanFactory();
        if (!beanFactory.containsSingleton(AbstractApplicationContext.APPLICATION_EVENT_MULTICASTER_BEAN_NAME)
                || (lookupFailed && !beanFactory.containsSingleton(SESSION_FACTORY_BEAN_NAME))) {
            return;
        }
        lookingUp = true;
        try {
            final IPropertyRepository repository = applicationContext.getBean(IPropertyRepository.class);
            transactionTemplate = new TransactionTemplate(
                    applicationContext.getBean(TRANSACTION_MANAGER_BEAN_NAME, PlatformTransactionManager.class));
            propertyRepository = repository;
            log.info("Config values are read from the database from now on");
        } catch (final BeansException e) {
            lookupFailed = true;
            log.debug("Database not yet available for config values: {}", e.getMessage());
        } finally {
            lookingUp = false;
        }
    }
}
