/*
 * When Hibernate first saves an entity implementing ICreationAware, fills in its creator and
 * creation time and queues an EntityCreatedServerEvent. Each field is written twice: into the
 * state array Hibernate will insert, and onto the entity object through reflection, so the row and
 * the in-memory object agree. onSave returns true when either field was set, which tells Hibernate
 * the state array changed. The queued event is published after the flush by the base class's
 * postFlush.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.model.ICreationAware;
import com.dravanix.model.IEntity;
import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.event.EntityCreatedServerEvent;
import com.dravanix.server.event.IServerEvent;
import com.dravanix.server.manager.event.ServerEventPublisher;
import com.dravanix.util.ReflectionUtil;

import java.util.Optional;

import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Order(value = 3)
public class CreationAwareHibernateInterceptor extends BaseEntityHibernateInterceptor {

	/**
	 * When false, onSave still fills the fields but queues no event; the default is true.
	 */
	private boolean enableServerEvents = true;

	private static final long serialVersionUID = -2442894958862890569L;

	private transient IAuthenticationRetriever authenticationRetriever;

	@Override
	public Class<? extends IEntity> getEntityType() {
		return ICreationAware.class;
	}

	@Override
	public boolean onSave(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		// Entities of other types return false untouched and get no event.
		if (!(entity instanceof ICreationAware creationAware)) {
			return false;
		}

		boolean result = setCreatedByIfRequired(creationAware, propertyNames, state);
		// Both setters always run, whatever the first one returned; result ends true if either
		// changed the state.
		result |= setCreatedDateIfRequired(creationAware, propertyNames, state);
		if (enableServerEvents) {
			// The event is queued on every such save, including saves where both fields were
			// already set.
			createServerEvent(creationAware);
		}
		return result;
	}

	@Autowired
	public void setAuthenticationRetriever(IAuthenticationRetriever authenticationRetriever) {
		this.authenticationRetriever = authenticationRetriever;
	}

	private boolean setCreatedByIfRequired(ICreationAware creationAware, String[] propertyNames, Object[] state) {
		// A creator set before saving is kept and not overwritten.
		if (creationAware.getCreatedBy() != null) {
			return false;
		}

		Optional<?> currentAdmin = authenticationRetriever.retrieveAuthenticatedUserUuid();
		// With no authenticated user, createdBy stays null and the call does not count as a
		// change.
		if (currentAdmin.isEmpty()) {
			return false;
		}

		setPropertyValue(propertyNames, state, "createdBy", currentAdmin.get());
		ReflectionUtil.setFieldValue(creationAware, "createdBy", currentAdmin.get());
		return true;
	}

	private boolean setCreatedDateIfRequired(ICreationAware creationAware, String[] propertyNames, Object[] state) {
		if (creationAware.getCreatedDate() != null) {
			return false;
		}

		// Epoch milliseconds; the same value goes to the state array and to the entity, so the two
		// cannot differ.
		long currentTimeMillis = System.currentTimeMillis();
		setPropertyValue(propertyNames, state, "createdDate", currentTimeMillis);
		ReflectionUtil.setFieldValue(creationAware, "createdDate", currentTimeMillis);
		return true;
	}

	private void createServerEvent(ICreationAware creationAware) {
		IServerEvent event = new EntityCreatedServerEvent(ServerEventPublisher.buildEventBaseData(this.authenticationRetriever, (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()), creationAware.getUuid(), creationAware.getType());

		fireServerEvent(event);
	}

	public void setEnableServerEvents(boolean enableServerEvents) {
		this.enableServerEvents = enableServerEvents;
	}
}
