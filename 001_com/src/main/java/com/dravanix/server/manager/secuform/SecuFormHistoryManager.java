package com.dravanix.server.manager.secuform;

import com.dravanix.model.IEntity;
import com.dravanix.model.INameAware;
import com.dravanix.model.ISecuForm;
import com.dravanix.server.model.AuditPropertyChange;
import com.dravanix.server.model.DravanixRevision;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormHistoryData;
import com.dravanix.server.model.SecuFormRecipient;
import com.dravanix.server.model.customfield.CustomFieldTextInput;
import com.dravanix.server.model.customfield.SecuFormCustomField;
import com.dravanix.server.persistence.secuform.ISecuFormCustomFieldRevisionRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRecipientRevisionRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRevisionRepository;
import com.dravanix.util.Assert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.history.Revision;
import org.springframework.data.history.RevisionMetadata.RevisionType;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Builds a SecuForm's audit history by comparing each revision of the form, its custom fields and
 * its recipients with the revision before it. Only the watched getters are compared.
 */
@Component
@Log4j2
public class SecuFormHistoryManager implements ISecuFormHistoryManager {
	private ISecuFormRevisionRepository revisionRepository;
	private ISecuFormCustomFieldRevisionRepository revisionCustomFieldRepository;
	private ISecuFormRecipientRevisionRepository revisionRecipientRepository;
	private ISecuFormRepository secuFormRepository;
	/**
	 * Getter names are called by reflection. A renamed getter is logged as not found and silently
	 * disappears from the history. The reported property is the name without its leading is or
	 * get, e.g. isHasDisclaimer becomes HasDisclaimer.
	 */
	final static List<String> WATCHED_SECUFORM_ATTRIBUTES = Stream.of(
			"getSecurityLevel", "getName", "getTrailingPath", "isOnlyAuthenticatedSender",
			"isDeliveryProcessed", "isHasDisclaimer", "getDisclaimerMarkdown", "getSender"
	).collect(Collectors.toList());
	/**
	 * getRegex is compared only for CustomFieldTextInput instances; see
	 * isRequestedFieldSupportedByClass.
	 */
	final static List<String> WATCHED_CUSTOMFIELD_ATTRIBUTES = Stream.of(
			"getName", "getHint", "getRegex", "isRequired"
	).collect(Collectors.toList());
	final static List<String> WATCHED_RECIPIENT_ATTRIBUTES = Stream.of(
			"getUser", "getGroup"
	).collect(Collectors.toList());

	/**
	 * Returns the changes to the provided SecuForm and its relationships (Recipients and Customfields).
	 * Entries without changes are left out.
	 * The returned changes are ordered from newest to oldest.
	 *
	 * @param uuid SecuForm UUID
	 * @return List of history entries, empty if the history could not be generated
	 */
	@Override
	@Transactional(readOnly = true)
	public List<SecuFormHistoryData> getHistory(String uuid) {
		final ISecuForm form = this.secuFormRepository.findByUuid(uuid);
		// This check sits outside the try, so whatever it raises for an unknown UUID is not turned
		// into an empty list.
		Assert.notNull(form, "SecuForm must not be null!");

		try {
			final List<Revision<Long, SecuForm>> mainEntityRevisions = this.revisionRepository.findRevisions(
					form.getId()).getContent();
			final List<SecuFormHistoryData> secuFormHistory = createHistoryDataFrom(mainEntityRevisions, SecuForm.class);

			// CustomFields
			final Set<Long> allCustomFieldIds = findAllIdsFor("CustomFields", mainEntityRevisions);

			// Iterate through previous Revisions of CustomFields
			allCustomFieldIds.forEach(l -> {
				final List<Revision<Long, SecuFormCustomField>> customFieldRevisions = this.revisionCustomFieldRepository.findRevisions(l).getContent();
				secuFormHistory.addAll(createHistoryDataFrom(customFieldRevisions, SecuFormCustomField.class));
			});

			// Recipients
			final Set<Long> allRecipientIds = findAllIdsFor("SecuFormRecipients", mainEntityRevisions);

			// Iterate through previous Revisions of the Recipients
			allRecipientIds.forEach(l -> {
				final List<Revision<Long, SecuFormRecipient>> recipientRevisions = this.revisionRecipientRepository.findRevisions(l).getContent();
				secuFormHistory.addAll(createHistoryDataFrom(recipientRevisions, SecuFormRecipient.class));
			});
			// Remove any items without actual changes
			return secuFormHistory
					.stream()
					.filter(data -> !data.getChanges().isEmpty())
					.sorted((data, data1) -> Long.compare(data1.getDate(), data.getDate()))
					.collect(Collectors.toCollection(LinkedList::new));
		} catch (final Exception e) {
			log.error("Could not generate history for SecuForm [{}].", uuid, e);
		}
		return new ArrayList<>();
	}

	/**
	 * Retrieves all ids for the given type of dependency (CustomFields, SecuFormRecipients) for an entity (SecuForm)
	 *
	 * @param dependency Entity Dependency Type
	 * @param revisions  Revisions of an Entity that have to be checked
	 * @return Ids of dependencies that have been found
	 */
	private Set<Long> findAllIdsFor(final String dependency, final List<Revision<Long, SecuForm>> revisions) {
		// A set, so a child that appears in many revisions has its revisions fetched only once.
		final HashSet<Long> ids = new HashSet<>();
		revisions.forEach(revision -> {
			SecuForm entity;
			try {
				entity = revision.getEntity();
				// "CustomFields" resolves to getCustomFields. A null set from the getter throws a
				// NullPointerException that is not caught here, which makes getHistory return an
				// empty list.
				final Method method = SecuForm.class.getMethod("get" + dependency);
				final Set<IEntity> children = (Set<IEntity>) method.invoke(entity);

				children.forEach(l -> ids.add(l.getId()));
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				log.error("Failed to load ids for {} with error: {}", dependency, e);
			}
		});
		return ids;
	}

	/**
	 * Transforms the revisions of an INameAware entity into a list of SecuFormHistoryData using toSecuFormHistoryData,
	 * each revision compared to the one before it.
	 * The result is ordered from the newest to the oldest revision.
	 *
	 * @param revisions   Revisions of the entity
	 * @param passedClass Found changes reference to the class
	 * @return List with the attribute changes
	 */
	private <E extends INameAware> List<SecuFormHistoryData> createHistoryDataFrom(final List<Revision<Long, E>> revisions, final Class<E> passedClass) {
		final LinkedList<SecuFormHistoryData> securefromHistoryData = new LinkedList<>();
		// Sorted oldest first so that each revision is compared with its predecessor.
		// getRequiredRevisionNumber throws if a revision has no number.
		final LinkedList<DravanixRevision<E>> ftapirevisions = revisions
				.stream()
				.sorted(Comparator.comparing(Revision::getRequiredRevisionNumber))
				.map(revision -> new DravanixRevision<>(revision.getMetadata(), revision.getEntity()))
				.collect(Collectors.toCollection(LinkedList::new));

		for (int i = 0; i < ftapirevisions.size(); i++) {
			// Identity comparison matches only index 0, because every DravanixRevision is a new
			// object. The oldest revision has no predecessor.
			if (ftapirevisions.get(i) == ftapirevisions.getFirst()) {
				// addFirst reverses the ascending order, so the result runs newest first.
				securefromHistoryData.addFirst(this.toSecuFormHistoryData(ftapirevisions.get(i), null, passedClass));
			} else {
				securefromHistoryData.addFirst(this.toSecuFormHistoryData(ftapirevisions.get(i), ftapirevisions.get(i - 1), passedClass));
			}
		}
		return securefromHistoryData;
	}

	@Autowired
	public void setRevisionCustomFieldRepository(final ISecuFormCustomFieldRevisionRepository revisionCustomFieldRepository) {
		this.revisionCustomFieldRepository = revisionCustomFieldRepository;
	}

	@Autowired
	public void setRevisionRecipientRepository(final ISecuFormRecipientRevisionRepository revisionRecipientRepository) {
		this.revisionRecipientRepository = revisionRecipientRepository;
	}

	@Autowired
	public void setRevisionRepository(final ISecuFormRevisionRepository revisionRepository) {
		this.revisionRepository = revisionRepository;
	}

	@Autowired
	public void setSecuFormRepository(final ISecuFormRepository repository) {
		this.secuFormRepository = repository;
	}

	/**
	 * Creates the history entry for a revision, listing the watched attributes that changed compared to the previous revision.
	 * Without a previous revision, or for a deletion, only the name of the entity is recorded.
	 *
	 * @param revision         ENTITY Information at time of revision
	 * @param previousRevision ENTITY Information at time of previous revision
	 * @param passedClass      Class of the entity that has changed
	 * @return Revision type, date, address and the property changes
	 */
	protected <E extends INameAware> SecuFormHistoryData toSecuFormHistoryData(final DravanixRevision<E> revision, final DravanixRevision<E> previousRevision, final Class<E> passedClass) {
		final RevisionType revisionType = revision.getRevisionType();
		final long date = revision.getDate();
		final String address = revision.getAddress();
		final List<AuditPropertyChange> secuFormHistories = new LinkedList<>();
		final E entity = revision.getEntity();
		try {
			// The first revision and deletions record only the entity name, with no attribute
			// comparison.
			if (previousRevision != null && revisionType != RevisionType.DELETE) {
				final E previousEntity = previousRevision.getEntity();
				this.getWatchedAttributes(passedClass).forEach(s -> {
					final AuditPropertyChange change = this.extractPropertyChange(s, previousEntity, entity, passedClass);
					if (change != null) {
						secuFormHistories.add(change);
					}
				});
			} else {
				// The empty old value marks the name as new rather than changed.
				secuFormHistories.add(new AuditPropertyChange("Name", "", entity.getName(), passedClass));
			}
		} catch (final Exception e) {
			// A failure keeps whatever changes were already collected. An entry left with no
			// changes is later filtered out by getHistory.
			log.error("Could not generate AuditPropertyChange for Entity {} for SecuForm History.", entity.toString(), e);
		}
		return new SecuFormHistoryData(revisionType, date, address, secuFormHistories);
	}

	private <E> AuditPropertyChange extractPropertyChange(final String getter, final E oldSecuForm, final E newSecuForm, final Class<E> passedClass) {
		try {
			// The getter is resolved on the old entity's runtime class, so subclass getters such
			// as getRegex are found. It is then invoked on the new entity as well.
			final Class<?> c = oldSecuForm.getClass();
			if (!this.isRequestedFieldSupportedByClass(getter, c)) {
				return null;
			}
			final Method m = c.getMethod(getter);
			// String.valueOf turns null into "null", so a change from null to a value is reported
			// with "null" as the old text.
			final String oldValue = String.valueOf(m.invoke(oldSecuForm));
			final String newValue = String.valueOf(m.invoke(newSecuForm));
			if (oldValue.equals(newValue)) {
				return null;
			}
			final String propertyName = getter.replaceFirst("^(is|get)", "");
			return new AuditPropertyChange(propertyName, oldValue, newValue, passedClass);
		} catch (final IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			log.error("Can not access '{}' on requested SecuForm: {}", getter, e);
		}
		return null;
	}

	private boolean isRequestedFieldSupportedByClass(final String requestedField, final Class<?> cls) {
		// Only getRegex is restricted; every other watched getter is tried on any class.
		return !requestedField.equals("getRegex") || CustomFieldTextInput.class.isAssignableFrom(cls);
	}

	private <T> List<String> getWatchedAttributes(final Class<T> forClass) {
		// Matches on the simple class name. Any class not listed falls back to the SecuForm
		// attributes.
		return switch (forClass.getSimpleName()) {
			case "SecuFormCustomField" -> WATCHED_CUSTOMFIELD_ATTRIBUTES;
			case "SecuFormRecipient" -> WATCHED_RECIPIENT_ATTRIBUTES;
			default -> WATCHED_SECUFORM_ATTRIBUTES;
		};
	}
}
