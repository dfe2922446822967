/*
 * Provides the abstract JPA entity that every custom field type extends, with the shared name,
 * hint, page position, numeration, required flag and creation data, all kept in one
 * SecuFormCustomField table keyed by a string "type" discriminator column. A fixed map pairs each
 * of the fourteen concrete subclasses with a string key. newByType turns a key into a new, empty
 * field: getClassByType finds the class and reflection calls its no-argument constructor.
 * getTypeKey does the reverse lookup.
 */
package com.dravanix.server.model.customfield;

import static java.util.Map.entry;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.server.model.BaseEntity;

import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

import org.hibernate.envers.Audited;

/**
 * Abstract base for all custom field entities; the "type" discriminator column tells the
 * subclasses apart. Field names may repeat across forms (a copied form keeps them).
 */
@Entity
@Audited
@Getter
@Setter
@ToString(callSuper = false)
@EqualsAndHashCode(callSuper = true)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@Table(name = "SecuFormCustomField")
@NoArgsConstructor
@AllArgsConstructor
@Log4j2
public abstract class SecuFormCustomField extends BaseEntity implements Serializable, ISecuFormCustomField {

	public static final String SIMPLE_CLASS_NAME = "SecuFormCustomField";

	//@formatter:off
	private static final Map<Class<? extends SecuFormCustomField>, String> TYPE_MAP = Map.ofEntries(
			entry(CustomFieldTextfield.class,		"TEXT"),
			entry(CustomFieldEmail.class,			"EMAIL"),
			entry(CustomFieldNumber.class,			"NUMBER"),
			entry(CustomFieldCheckbox.class,		"CHECKBOX"),
			entry(CustomFieldCheckboxMultiple.class,"CHECKBOX_MULTIPLE"),
			entry(CustomFieldRadio.class,			"RADIOBUTTON"),
			entry(CustomFieldDropdown.class,		"DROPDOWN"),
			entry(CustomFieldDateSingle.class,		"DATE"),
			entry(CustomFieldDateMultiple.class,	"DATE_RANGE"),
			entry(CustomFieldLink.class,			"LINK"),
			entry(CustomFieldFile.class,			"FILE"),
			entry(CustomFieldSignature.class,		"SIGNATURE"),
			entry(CustomFieldTextTemplate.class,	"TEXT_TEMPLATE"),
			entry(CustomFieldRecipients.class,		"RECIPIENTS")
	);
	//@formatter:on

	private String createdBy;
	private Long createdDate;

	private String name;
	private String hint;

	private int processPagePosition; // order of the fields on the process page
	private int numeration;

	/**
	 * New fields start optional until a caller sets this flag.
	 */
	private boolean required = false;

	/**
	 * The cast to T is unchecked, so the caller must pick a T that matches the key or fail later
	 * at its own assignment. For example "EMAIL" yields a new CustomFieldEmail. An unknown or null
	 * key such as "FOO" is logged twice, here and in getClassByType, and gives Optional.empty()
	 * instead of an exception.
	 */
	public static <T extends SecuFormCustomField> Optional<T> newByType(final String type) {
		Optional<T> t = Optional.empty();

		try {
			final Class<? extends SecuFormCustomField> clazz = getClassByType(type);
			t = Optional.of((T) clazz.getDeclaredConstructor().newInstance());
		}
		catch (final ClassNotFoundException | NoSuchMethodException | InstantiationException
				| IllegalAccessException | InvocationTargetException e) {
			log.error("Could not create new instance from type '{}'.", type, e);
		}

		return t;
	}

	private static Class<? extends SecuFormCustomField> getClassByType(final String type)
			throws ClassNotFoundException {
		// Matching is exact and case-sensitive, so "text" finds nothing. The map values are all
		// distinct, so at most one entry can match and findFirst gives a fixed answer.
		final Optional<Entry<Class<? extends SecuFormCustomField>, String>> c =
				TYPE_MAP.entrySet().stream().filter(e -> e.getValue().equals(type)).findFirst();

		if (c.isEmpty()) {
			log.error("Could not find SecuFormCustomField class with type: " + type);
			// The checked exception sends unknown keys into the same catch in newByType as
			// reflection failures.
			throw new ClassNotFoundException();
		}

		return c.get().getKey();
	}

	@Override
	public Class<? extends IEntity> getType() {
		// Returns the runtime subclass, such as CustomFieldRadio, not this abstract base.
		return this.getClass();
	}

	// The type key of this field, e.g. "TEXT" for a CustomFieldTextfield: the reverse of newByType.
	public String getTypeKey() {
		// The map is keyed by exact class, so a class absent from it, even a subclass of a mapped
		// one, gets null here.
		return TYPE_MAP.get(getClass());
	}

}
