/*
 * Queues one EntityPropertyChangedServerEvent per changed property whenever Hibernate flushes a
 * dirty entity implementing PropertyChangedAware. It only reads the state arrays and always
 * returns false, so it never marks the state as modified. The base class's postFlush publishes the
 * events later.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.model.IEntity;
import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.event.EntityPropertyChangedServerEvent;
import com.dravanix.server.event.IServerEvent;
import com.dravanix.server.manager.event.ServerEventPublisher;
import com.dravanix.server.model.inf.PropertyChangedAware;

import java.util.Objects;
import java.util.stream.IntStream;

import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Order(value = 4)
public class PropertyChangedAwareHibernateInterceptor extends BaseEntityHibernateInterceptor {
	private static final long serialVersionUID = -117194939109110296L;

	private transient IAuthenticationRetriever authenticationRetriever;

	@Override
	public Class<? extends IEntity> getEntityType() {
		return PropertyChangedAware.class;
	}

	@Override
	public boolean onFlushDirty(Object entity, Object id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		// The cast holds because MultiHibernateInterceptor calls this only for entities matching
		// getEntityType.
		PropertyChangedAware entityCasted = (PropertyChangedAware) entity;

		// Hibernate passes a null previousState when it holds no loaded snapshot of the entity;
		// then no events are queued.
		if (previousState != null) {
			// Values at the same index are compared with Objects.equals. Example: three properties
			// where only index 1 differs queue exactly one event, for propertyNames[1].
			IntStream.range(0, currentState.length)
					.filter(i -> !Objects.equals(previousState[i], currentState[i]))
					.forEach(i -> fireEventForChangedProperty(entityCasted, propertyNames[i], previousState[i], currentState[i]));
		}
		return false;
	}

	private void fireEventForChangedProperty(PropertyChangedAware entity, String propertyName, Object oldPropertyValue, Object newPropertyValue) {
		// Old and new values become strings by concatenation, so a null value becomes the text
		// "null".
		IServerEvent event = new EntityPropertyChangedServerEvent(ServerEventPublisher.buildEventBaseData(this.authenticationRetriever, (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()), entity.getUuid(), entity.getType(), propertyName, oldPropertyValue + "", newPropertyValue + "");

		fireServerEvent(event);
	}

	@Autowired
	public void setAuthenticationRetriever(IAuthenticationRetriever authenticationRetriever) {
		this.authenticationRetriever = authenticationRetriever;
	}
}
