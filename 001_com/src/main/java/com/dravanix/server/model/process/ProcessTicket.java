package com.dravanix.server.model.process;

import com.dravanix.model.IAuthenticationTicket;
import com.dravanix.model.IEntity;
import com.dravanix.model.IProcessTicket;
import com.dravanix.server.model.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

/**
 * the entity for issued process tickets
 * @see IProcessTicket for more information
 */
@Entity
@Getter
public class ProcessTicket extends BaseEntity implements IProcessTicket {

	private static final long serialVersionUID = -8667974441168309004L;

	/** the ticket attribute name for the process type */
	public static final String PROCESS_TYPE_ATTRIBUTE_NAME = "PROCESS_TYPE_ATTRIBUTE_NAME";
	
	/** the ticket attribute name for the data room the process is designated for */
	public static final String PROCESS_ATTRIBUTE_KEY_DATAROOM = "DATAROOM";
	
	/**
	 * The order column persists the list position, so pageList comes back in the order it was
	 * saved.
	 */
	@ElementCollection
	@OrderColumn
	private List<String> pageList;

	private long expirationTimestamp;

	/**
	 * A length of 36 fits the canonical UUID string form.
	 */
	@Column(length = 36)
	private String userUuid;
	/**
	 * This field is package-private and defaults to false for tickets built by either constructor.
	 */
	@Column
	@Setter
	boolean passwordResetProcess = false;
	
	/**
	 * targetEntity is needed because the field is declared with the interface type. Tickets
	 * removed from the set are deleted, and deleting this ticket deletes its authentication
	 * tickets.
	 */
	@OneToMany(targetEntity = AuthenticationTicket.class, fetch = FetchType.LAZY, orphanRemoval = true)
	@Cascade(CascadeType.DELETE)
	@Setter
	private Set<IAuthenticationTicket> authenticationTickets;
	
	/**
	 * The attribute map is loaded together with the ticket, not on first access.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Setter
	private Map<String, String> processTicketAttributes;

	/**
	 * the constructor to be used to create {@link ProcessTicket} objects
	 * 
	 * @param userUuid            the user identification the ticket belongs to
	 * @param expirationTimestamp the time stamp when the ticket expires
	 */
	public ProcessTicket(String userUuid, long expirationTimestamp) {
		// Neither argument is checked here, and pageList, authenticationTickets and
		// processTicketAttributes stay null until they are set.
		this.userUuid = userUuid;
		this.expirationTimestamp = expirationTimestamp;
	}

	public long getExpirationTimestamp() {
		return this.expirationTimestamp;
	}

	public List<String> getPageList() {
		return this.pageList;
	}

	/**
	 * sets the list of pages this ticket grants access to
	 * 
	 * @param pageList the new list of pages for the ticket
	 */
	public void setPageList(List<String> pageList) {
		this.pageList = pageList;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return ProcessTicket.class;
	}

	@Override
	public String getUserUuid() {
		return this.userUuid;
	}
	
	/**
	 * default constructor to be used for hibernate entity object creation
	 */
	protected ProcessTicket() {
		// required by hibernate
	}

}
