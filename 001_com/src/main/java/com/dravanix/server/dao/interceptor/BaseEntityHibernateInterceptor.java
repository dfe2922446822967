/*
 * Base for interceptors that apply to one entity type and emit server events.
 * MultiHibernateInterceptor reads getEntityType to skip a subclass for entities of other types.
 * Subclasses call fireServerEvent from their callbacks, and postFlush later drains the current
 * thread's queue and publishes the events in the order they were added.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.model.IEntity;
import com.dravanix.server.event.IServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseEntityHibernateInterceptor extends BaseHibernateInterceptor {
	private static final long serialVersionUID = 2467073598515941172L;

	private transient IServerEventPublisher serverEventPublisher;
	/**
	 * The instance is a shared bean, hence a queue per thread: a flush publishes only the events
	 * collected on its own thread.
	 */
	private final transient ThreadLocal<Queue<IServerEvent>> serverEvents = ThreadLocal.withInitial(ConcurrentLinkedQueue::new);

	protected void fireServerEvent(IServerEvent event) {
		serverEvents.get().add(event);
	}

	public abstract Class<? extends IEntity> getEntityType();

	@Override
	public void postFlush(Iterator entities) {
		super.postFlush(entities);

		IServerEvent event;
		// Polling removes each event as it is taken, so every queued event is published once and
		// the queue ends empty.
		while ((event = this.serverEvents.get().poll()) != null) {
			serverEventPublisher.publishEvent(event);
		}
	}

	@Autowired(required = false)
	public void setServerEventPublisher(IServerEventPublisher serverEventPublisher) {
		this.serverEventPublisher = serverEventPublisher;
	}
}
