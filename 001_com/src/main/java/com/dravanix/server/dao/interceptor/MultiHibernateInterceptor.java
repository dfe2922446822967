/*
 * Composite interceptor that fans each Hibernate callback out to a list of interceptors, so the
 * session needs only one Interceptor. For onSave, onFlushDirty, onLoad and onDelete, a
 * BaseEntityHibernateInterceptor is skipped when its entity type does not match the entity; all
 * other delegates always run. The boolean callbacks return true if any delegate returned true,
 * otherwise the Interceptor default. findDirty, getEntity, getEntityName and instantiate call
 * every delegate but return only the first delegate's answer. setInterceptors must run before any
 * callback, since every method reads the list directly and in list order.
 */
package com.dravanix.server.dao.interceptor;

import com.dravanix.util.Assert;
import com.dravanix.util.ReflectionUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.CallbackException;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.metamodel.RepresentationMode;
import org.hibernate.type.Type;

public class MultiHibernateInterceptor extends BaseHibernateInterceptor {
	private static final long serialVersionUID = 6447149411391848309L;

	/**
	 * Delegates in call order; setInterceptors stores the passed list itself, so later changes to
	 * that list show up here.
	 */
	private List<Interceptor> interceptors;

	@Override
	public void afterTransactionBegin(Transaction tx) {
		this.interceptors.forEach(i -> i.afterTransactionBegin(tx));
	}

	@Override
	public void afterTransactionCompletion(Transaction tx) {
		this.interceptors.forEach(i -> i.afterTransactionCompletion(tx));
	}

	@Override
	public void beforeTransactionCompletion(Transaction tx) {
		this.interceptors.forEach(i -> i.beforeTransactionCompletion(tx));
	}

	@Override
	public int[] findDirty(Object entity, Object id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		// Every delegate runs, but only the first delegate's array is returned; with an empty list
		// the result is null.
		int[] result = null;

		boolean first = true;

		for (Interceptor i : this.interceptors) {
			int[] current = i.findDirty(entity, id, currentState, previousState, propertyNames, types);
			if (first) {
				result = current;
				first = false;
			}
		}
		return result;
	}

	@Override
	public Object getEntity(String entityName, Object id) {
		Object result = null;

		boolean first = true;

		for (Interceptor i : this.interceptors) {
			Object current = i.getEntity(entityName, id);
			if (first) {
				result = current;
				first = false;
			}
		}

		return result;
	}

	@Override
	public String getEntityName(Object object) {
		String result = null;

		boolean first = true;

		for (Interceptor i : this.interceptors) {
			String current = i.getEntityName(object);
			if (first) {
				result = current;
				first = false;
			}
		}

		return result;
	}

	@Override
	public Object instantiate(String entityName, RepresentationMode entityMode, Object id) {
		Object result = null;

		boolean first = true;

		for (Interceptor i : this.interceptors) {
			Object current = i.instantiate(entityName, entityMode, id);
			if (first) {
				result = current;
				first = false;
			}
		}

		return result;
	}

	/**
	 * Matches against ReflectionUtil.getRealClass of the entity rather than getClass directly. An
	 * interceptor whose type is ICreationAware runs for any entity class assignable to it.
	 */
	private boolean isInterceptorMustNotBeSkipped(Object object, Interceptor i) {
		if (i instanceof BaseEntityHibernateInterceptor interceptor) {
			Class<?> realClass = ReflectionUtil.getRealClass(object.getClass());
			return interceptor.getEntityType().isAssignableFrom(realClass);
		}

		return true;
	}

	@Override
	public Boolean isTransient(Object entity) {
		// Only TRUE decides here: if no delegate returns TRUE, FALSE and null answers alike fall
		// back to the Interceptor default.
		Set<Boolean> result = interceptors.stream().map(i -> i.isTransient(entity)).collect(Collectors.toSet());
		if (result.contains(Boolean.TRUE)) {
			return Boolean.TRUE;
		}

		return super.isTransient(entity);
	}

	@Override
	public void onCollectionRecreate(Object collection, Object key) {
		this.interceptors.forEach(i -> i.onCollectionRecreate(collection, key));
	}

	@Override
	public void onCollectionRemove(Object collection, Object key) {
		this.interceptors.forEach(i -> i.onCollectionRemove(collection, key));
	}

	@Override
	public void onCollectionUpdate(Object collection, Object key) {
		this.interceptors.forEach(i -> i.onCollectionUpdate(collection, key));
	}

	@Override
	public void onDelete(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		this.interceptors.stream()
				.filter(i -> isInterceptorMustNotBeSkipped(entity, i))
				.forEach(i -> i.onDelete(entity, id, state, propertyNames, types));
	}

	@Override
	public boolean onFlushDirty(Object entity, Object id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		// All matching delegates run before the check, none short-circuited; the set keeps only
		// distinct answers, at most TRUE and FALSE.
		Set<Boolean> result = interceptors.stream()
				.filter(i -> isInterceptorMustNotBeSkipped(entity, i))
				.map(i -> i.onFlushDirty(entity, id, currentState, previousState, propertyNames, types))
				.collect(Collectors.toUnmodifiableSet());

		if (result.contains(Boolean.TRUE)) {
			return true;
		}

		return super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
	}

	@Override
	public boolean onLoad(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
		Set<Boolean> result = this.interceptors.stream()
				.filter(i -> isInterceptorMustNotBeSkipped(entity, i))
				.map(i -> i.onLoad(entity, id, state, propertyNames, types))
				.collect(Collectors.toUnmodifiableSet());
		if (result.contains(Boolean.TRUE)) {
			return true;
		}
		return super.onLoad(entity, id, state, propertyNames, types);
	}

	@Override
	public boolean onSave(Object entity, Object id, Object[] state, String[] propertyNames, Type[] types) {
		// Example: UUIDAwareHibernateInterceptor sets a uuid and returns true, while
		// CreationAwareHibernateInterceptor finds both fields set and returns false. The set is
		// {true, false}, so true tells Hibernate the state was modified.
		Set<Boolean> result = this.interceptors.stream()
				.filter(i -> isInterceptorMustNotBeSkipped(entity, i))
				.map(i -> i.onSave(entity, id, state, propertyNames, types))
				.collect(Collectors.toUnmodifiableSet());
		if (result.contains(Boolean.TRUE)) {
			return true;
		}
		return super.onSave(entity, id, state, propertyNames, types);
	}

	@Override
	public void postFlush(Iterator entities) {
		this.interceptors.forEach(i -> i.postFlush(entities));
	}

	@Override
	public void preFlush(Iterator entities) {
		this.interceptors.forEach(i -> i.preFlush(entities));
	}

	public void setInterceptors(List<Interceptor> interceptors) {
		Assert.notNull(interceptors, "Interceptors may not be null!");
		this.interceptors = interceptors;
	}
}
