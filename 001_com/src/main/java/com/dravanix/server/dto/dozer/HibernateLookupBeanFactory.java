package com.dravanix.server.dto.dozer;

import com.dravanix.model.IEntity;
import com.dravanix.server.persistence.custom.IEntityRepository;
import com.dravanix.util.ReflectionUtil;
import com.github.dozermapper.core.BeanFactory;
import com.github.dozermapper.core.MappingException;
import com.github.dozermapper.core.config.BeanContainer;

import java.lang.reflect.Field;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class HibernateLookupBeanFactory implements BeanFactory {

    private static final String UUID_FIELD = "uuid";
    private IEntityRepository entityRepository;
    private Set<Class<?>> entityClasses;

    @Override
    public Object createBean(Object source, Class<?> sourceClass, String targetBeanId, BeanContainer beanContainer) {
        /*
            In class DozerBeanMapper, method api public <T> T map(Object pSrc, Type<T> pDestType, String pMapId, FieldMap[] pFieldMap)
            the target class is transfered into destType. When the destType class is not known or available, this
            part of the API cannot be used, so all Dozer provided bean creation code will not be invoked.

            To support lookup of respective entities (e.g. within MultiLanguageString), the cleanest way this can be done
            transparent to the mapping methods is to use a BeanFactory. This factory is called only, when Dozer encounters a known
            class, which is defined to be the real implementation of an interface. This is the case in fields that
            are defined as interface.
         */
        return doCreateBean(source, sourceClass, targetBeanId);
    }

    /**
     * For entity targets, a source with a non-empty uuid resolves to the persisted entity, so
     * Dozer writes into that entity instead of a fresh object. All other cases get a new instance.
     */
    private Object doCreateBean(Object source, Class<?> sourceClass, String targetBeanId) {
        // Used only in the error message.
        Class sourceClassUnproxed = ReflectionUtil.getRealClass(sourceClass);
        try {
            // targetBeanId is a fully qualified class name; an unknown name becomes a
            // MappingException.
            Class targetBeanClass = ReflectionUtil.getRealClass(Class.forName(targetBeanId));

            // entityClasses is null until injected, and no entity lookup happens before that.
            if (entityClasses != null && entityClasses.contains(targetBeanClass) && IEntity.class.isAssignableFrom(targetBeanClass)) {
                // Entity. Check if uuid is set
                Field uuidField = ReflectionUtil.findField(source.getClass(), UUID_FIELD);

                if (uuidField != null) {
                    // The uuid field must hold a String, otherwise the cast fails.
                    String uuid = (String) ReflectionUtil.getFieldValue(uuidField, source);

                    // A null or empty uuid counts as a new entity and falls through to a fresh
                    // instance.
                    if (StringUtils.isNotEmpty(uuid)) {
                        // Entity must exist in DB
                        IEntity target = entityRepository.findByUuidAndType(uuid, targetBeanClass);
                        // A uuid without a stored row is rejected instead of being created as a
                        // new entity.
                        if (target == null) {
                            throw new MappingException("Entity is not persisted yet, but it has already a uuid ["  + uuid + "] assigned. Please ensure this object exists in persistence layer.");
                        }

                        return target;
                    }
                }

            }

            // In any other case, just return a new instance of targetBeanClass
            return ReflectionUtil.newInstance(targetBeanClass);
        } catch (ClassNotFoundException e) {
            throw new MappingException("Could not map from '" + sourceClassUnproxed.getSimpleName() + "' to '" + targetBeanId + "'!", e);
        }
    }


    /********************** Getter and Setter **********************/


    @Autowired
    public void setEntityClasses(@Qualifier("entityClasses") Set<Class<?>> entityClasses) {
        this.entityClasses = entityClasses;
    }

    @Autowired
    public void setEntityRepository(IEntityRepository uuidEntityRepository) {
        this.entityRepository = uuidEntityRepository;
    }
}
