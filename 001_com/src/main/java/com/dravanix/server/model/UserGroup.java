/*
 * Models a named user group as a cached, persisted entity that holds a set of roles and a set of
 * name/value properties. Adding or removing a role recomputes a cached group type code, which is
 * also worked out on first read if it is still unset. Adding or reading a property scans the
 * property set by name and then runs a synchronized check that logs a warning, with the current
 * stack trace, whenever two properties share a name. Equality and hash code use only the name and
 * the rank.
 */
package com.dravanix.server.model;

import com.dravanix.config.model.ConfigProperty;
import com.dravanix.model.IEntity;
import com.dravanix.model.IProperty;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.user.UserHelper;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.springframework.util.Assert;

@Log4j2
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class UserGroup extends BaseEntity implements IUserGroup, IPropertyProvider, Serializable {

	/**
	 * Fixed serial id, so serialized instances stay compatible until the class changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 7309472604546386371L;

	/**
	 * Loaded eagerly with the group; the set object itself never changes, and addRole/removeRole
	 * recompute userGroupType after each change.
	 */
	@ManyToMany(targetEntity = Role.class, fetch = FetchType.EAGER)
	@JoinTable
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	private final Set<IRole> roles = new HashSet<>();

	@Getter
	@Setter
	@Column(unique = true, nullable = false)
	private String name;

	@Getter
	@Setter
	private String description;

	/**
	 * -1 means not yet computed; getUserGroupType fills it on first read.
	 */
	private int userGroupType = -1;

	@Getter
	@Setter
	private boolean systemGroup;

	/**
	 * No Lombok getter here; isFixedGroup supplies the read side.
	 */
	@Setter
	private boolean fixedGroup = false;

	/**
	 * May stay null until the first addProperty or getProperties call; cascade ALL carries saves
	 * and deletes of the group on to its properties.
	 */
	@OneToMany(targetEntity = ConfigProperty.class, fetch = FetchType.EAGER)
	@Cascade(org.hibernate.annotations.CascadeType.ALL)
	@JoinTable
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	private Set<IProperty> properties;

	/**
	 * Starts at -1 and takes part in equals/hashCode, so groups with the same name but different
	 * ranks are unequal.
	 */
	@Setter
	@Getter
	private int rank = -1;

	public UserGroup() {
	}

	public UserGroup(String name) {
		this.name = name;
	}

	/**
	 * Adds a property to the entity.
	 *
	 * This method allows to attach key/value pairs to an entity. Key duplications
	 * are checked, if a property with the given key exists, its value will be updated.
	 *
	 * @param property
	 *            the property object to add.
	 */
	@Override
	public void addProperty(IProperty property) {
		// Spring Assert throws IllegalArgumentException for a null property.
		Assert.notNull(property, "Property must be defined.");

		if (this.properties == null) {
			this.properties = new HashSet<>();
		}

		// Only picks the log message; the next two lines do the actual work.
		final boolean propertyFound = this.properties.stream().anyMatch(prop -> prop.getName().equals(property.getName()));
		// On a name match the existing object keeps its identity and takes the new value, and the
		// passed object is dropped; e.g. holding ("a",1) and adding ("a",2) leaves one property
		// "a" with value 2.
		final Optional<IProperty> foundProperty = this.properties.stream().filter(prop -> prop.getName().equals(property.getName())).findAny();
		foundProperty.ifPresentOrElse(prop -> prop.setValue(property.getValue()), () -> this.properties.add(property));

		String operation;
		if(propertyFound) {
			operation = "Updating property " + property.getName();
		} else {
			operation = "Adding new property " + property.getName();
		}

		checkAndLogConfigProperties(operation);
	}

	/**
	 * Adds a property by name and value (Convenience Method)
	 *
	 * @param name
	 *            the name of the property
	 * @param value
	 *            the value of the property
	 */
	public void addProperty(final String name, final Serializable value) {
		addProperty(new ConfigProperty(name, value));
	}


	/**
	 * Groups properties by name and counts them; e.g. names a, a, b give {a=2}, logged as "- 2x
	 * a", while all-distinct names return without logging.
	 */
	private synchronized void checkAndLogConfigProperties(String operation) {
		if (properties == null) {
			return;
		}

		// find duplicates
		Map<String, Long> duplicates = properties.stream()
				.collect(Collectors.groupingBy(IProperty::getName, Collectors.counting()))
				.entrySet().stream()
				.filter(entry -> entry.getValue() > 1)
				.collect(Collectors.toMap(Entry::getKey, Entry::getValue));

		if (duplicates.isEmpty()) {
			return;
		}

		// write log entry
		StringBuilder sb = new StringBuilder();
		sb.append("There are duplicate entries in this UserGroup, which will cause the issue FP-3114. Additional information:\n")
		.append("Duplicated properties:");
		duplicates.forEach((name, count) -> sb.append("\n- ").append(count).append("x ").append(name));
		sb.append("\nIn operation '").append(operation).append("'\n");
		// The Throwable is never thrown; it only captures the call stack so the log shows which
		// caller hit the duplicates.
		sb.append("Current Thread stackTrace:\n").append(ExceptionUtils.getStackTrace(new Throwable()));

		log.warn(sb);
	}

	@Override
	public void addRole(IRole role) {
		this.roles.add(role);
		updateUserGroupType();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UserGroup other = (UserGroup) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.rank != other.rank) {
			return false;
		}
		return true;
	}

	/**
	 * Gets all properties of the entity.
	 *
	 * @return unmodifiable set of properties. The set is empty if no properties are defined for the entity.
	 */
	@Override
	public Set<IProperty> getProperties() {
		// Assigns the field as a side effect; the returned view rejects changes but shows
		// properties added later.
		if (this.properties == null) {
			this.properties = new HashSet<>();
		}
		return Collections.unmodifiableSet(this.properties);
	}

	/**
	 * return a property value for a given key.
	 *
	 * @param key
	 *            the key of the property
	 * @return the value of the property stored with the given key. Returns null if no property with this key is found.
	 */
	@Override
	public Serializable getProperty(String key) {
		Serializable value = null;
		if(properties != null)
			value = this.properties.stream().filter(e -> key.equals(e.getName())).findFirst().map(e -> e.getValue()).orElse(null);
		checkAndLogConfigProperties("Loading property value for key " + key);
		return value;
	}

	@Override
	public Set<IRole> getRoles() {
		return Collections.unmodifiableSet(this.roles);
	}

	@Override
	public Class<? extends IEntity> getType() {
		return UserGroup.class;
	}

	@Override
	public int getUserGroupType() {
		// Lazy fill covers instances whose type was never computed, such as freshly constructed
		// ones.
		if (this.userGroupType < 0) {
			updateUserGroupType();
		}
		return this.userGroupType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		result = prime * result + (this.rank);
		return result;
	}

	@Override
	public boolean isFixedGroup() {
		return this.fixedGroup;
	}

	@Override
	public boolean isMemberOfRole(String roleName) {
		return UserHelper.isMemberOfRole(roleName, getRoles());
	}

	@Override
	public void removeRole(IRole role) {
		this.roles.remove(role);
		updateUserGroupType();
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Any licensed role gives 10, otherwise 30; e.g. roles {unlicensed, licensed} give 10, and no
	 * roles give 30.
	 */
	public void updateUserGroupType() {
		for (Iterator<IRole> it = getRoles().iterator(); it.hasNext();) {
			final IRole role = it.next();
			if (role.isLicensed()) {
				this.userGroupType = 10;
				return;
			}
		}
		this.userGroupType = 30;
	}

}
