/*
 * Reads and saves configuration properties that are held on users and user groups. The four
 * collaborators can be set through setters or pulled from the application context on demand.
 * findLoggedInUser fills them in when securityManager is null, and savePropertyProvider does so
 * when propertyRepository is null. Lookups read values from the logged-in user or from a given
 * holder or provider. Saves either copy one property onto every group except the anonymous group,
 * or store a provider's properties and then the provider itself.
 */
package com.dravanix.config.dao;

import com.dravanix.config.model.ConfigProperty;
import com.dravanix.model.IEntity;
import com.dravanix.model.IProperty;
import com.dravanix.model.IPropertyHolder;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.persistence.misc.IPropertyRepository;
import com.dravanix.server.persistence.user.IUserGroupRepository;

import java.io.Serializable;

import lombok.Setter;
import lombok.Synchronized;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Provides an abstract way for accessing the database based property
 * manager for different property providers.
 * </p>
 * 
 */
@Log4j2
@Service
public class PropertyProviderDAO implements IPropertyProviderDAO, ApplicationContextAware {

	/**
	 * The context is needed by initializeDependencies, so it must be set before a lazy lookup
	 * happens.
	 */
	@Setter
	private ApplicationContext applicationContext;

	@Setter
	private ISecurityManager securityManager;

	@Setter
	private IUserGroupManager userGroupManager;

	@Setter
	private IUserGroupRepository userGroupRepository;

	@Setter
	private IPropertyRepository propertyRepository;

	/**
	 * Only securityManager is checked here; if it is null, all four collaborators are replaced
	 * from the context.
	 */
	protected IUser findLoggedInUser(){
		// Resolve the dependencies lazily from the application context.
		if(securityManager == null){
			initializeDependencies();
		}
		return securityManager.findLoggedInUser();
	}

	@Synchronized
	private void initializeDependencies() {
		userGroupRepository = applicationContext.getBean(IUserGroupRepository.class);
		propertyRepository = applicationContext.getBean(IPropertyRepository.class);
		securityManager = applicationContext.getBean("securityManager", ISecurityManager.class);
		userGroupManager = applicationContext.getBean("userGroupManager", IUserGroupManager.class);
	}


	/**
	 * Returns null when nobody is logged in; otherwise the value comes from the user acting as a
	 * property holder.
	 */
	public Serializable findValue(String propertyKey) {
		IUser user = findLoggedInUser();
		return user == null ? null : findValueOnPropertyHolder(propertyKey, user);
	}

	/**
	 * Reads the key straight from the holder, with no fallback to any group or default.
	 */
	public Serializable findValueOnPropertyHolder(String propertyKey, IPropertyHolder propertyHolder) {
		return propertyHolder.getValue(propertyKey);
	}

	public Serializable findValueOnPropertyProvider(String propertyKey, IPropertyProvider propertyProvider){
		return propertyProvider.getProperty(propertyKey);
	}

	/**
	 * Each non-anonymous group gets its own new ConfigProperty with the same name and value, and
	 * each group is saved separately inside the loop.
	 */
	@Override
	public void saveDefaultPropertyValueOnAllProviders(IProperty property) {
		for (IUserGroup group : userGroupManager.findAllGroups()) {
			// The group named exactly "GROUP_ANONYMOUS" is skipped and gets no copy of the
			// property.
			if ("GROUP_ANONYMOUS".equals(group.getName())) {
				continue;
			}
			// The type check runs inside the loop, so an unsupported property type throws only
			// when at least one non-anonymous group exists; with no such groups the method returns
			// quietly.
			if(property instanceof ConfigProperty){
				String name = property.getName();
				Serializable value = property.getValue();
				group.addProperty(new ConfigProperty(name, value));
				securityManager.saveUserGroup(group);
			} else {
				throw new IllegalArgumentException("Property of given type not supported");
			}
		}
	}

	@Override
	public void savePropertyProvider(IPropertyProvider propertyProvider) {
		// Resolve the dependencies lazily from the application context.
		if(propertyRepository == null){
			initializeDependencies();
		}

		if(propertyProvider instanceof IEntity){
			IEntity entity = (IEntity) propertyProvider;

			propertyProvider.getProperties().forEach(property -> {
				// Every property is cast to ConfigProperty, so any other property type stops the
				// save with a ClassCastException before the group is written.
				propertyRepository.save((ConfigProperty) property);
			});

			// The properties are stored first and the provider second, and the provider must also
			// be a UserGroup for this cast to succeed.
			userGroupRepository.save((UserGroup) entity);
		} else {
			throw new IllegalArgumentException("The property provider must be of type IEntity to be saved ("+propertyProvider.getClass()+")!");
		}
	}

}
