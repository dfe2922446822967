/*
 * A JPA entity that subclasses Share and is stored with discriminator value 4. It holds a lazily
 * loaded list of deliveries and at most one delivery template. Both constructors pass the name and
 * security level to the parent, set expirationPeriod and start reviewResult at -1; one of them
 * also sets the template. Deliveries are only ever appended, through addDelivery. Once the
 * template holds a value, from either the constructor or setDeliveryTemplate, a later setter call
 * throws.
 */
package com.dravanix.server.model;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IEntity;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.envers.NotAudited;

@Entity
@DiscriminatorValue(value = "4")
@Getter
@NoArgsConstructor(force = true)
@EqualsAndHashCode(callSuper = true)
public class DeliveryShare extends Share implements IDeliveryShare {
	
	public static final int TYPE_DELIVERYSHARE = 4;
	
	private static final long serialVersionUID = -5510339382575760432L;
	
	/**
	 * Links are kept in the NODE_DELIVERY join table. Save and update cascade to the deliveries,
	 * and orphanRemoval deletes a delivery once it is dropped from this list. The list is final,
	 * so Hibernate and addDelivery both work on this one instance.
	 */
	@Cascade(CascadeType.SAVE_UPDATE)
	@OneToMany(targetEntity = Delivery.class, fetch = FetchType.LAZY, orphanRemoval = true)
	@JoinTable(name = "NODE_DELIVERY",
			joinColumns = @JoinColumn(name = "NODE_ID"),
			inverseJoinColumns = @JoinColumn(name = "DELIVERIES_ID"))
	@NotAudited
	@Cache(usage=CacheConcurrencyStrategy.READ_WRITE)
	private final List<IDelivery> deliveries = new ArrayList<>();
	
	
	/**
	 * Saves and updates cascade to the template, and orphanRemoval deletes a template that is no
	 * longer referenced.
	 */
	@OneToOne(targetEntity = DeliveryTemplate.class, orphanRemoval = true)
	@Cascade(CascadeType.SAVE_UPDATE)
	@NotAudited
	private IDeliveryTemplate deliveryTemplate;
	
	
	public DeliveryShare(final String name, final IDeliveryTemplate deliveryTemplate, int securityLevel, long expirationPeriod) {
		super(name, securityLevel);
		this.deliveryTemplate = deliveryTemplate;
		this.expirationPeriod = expirationPeriod;
		this.reviewResult = -1;
	}
	
	public DeliveryShare(String name, int securityLevel, long expirationPeriod) {
		super(name, securityLevel);
		this.expirationPeriod = expirationPeriod;
		this.reviewResult = -1;
	}


	@Override
	public void addDelivery(IDelivery delivery) {
		this.deliveries.add(delivery);
	}
	
	@Override
	public void setDeliveryTemplate(IDeliveryTemplate deliveryTemplate) {
		// The template is write-once. Passing null while it is still unset leaves it unset, so a
		// later call can still set it.
		if (this.deliveryTemplate != null) {
			throw new IllegalStateException("Delivery template is already set. Cannot be changed if set once!");
		}
		this.deliveryTemplate = deliveryTemplate;
	}
	
	@Override
	public Class<? extends IEntity> getType() {
		return DeliveryShare.class;
	}
	
	@Override
	public List<Integer> getAllStates() {
		// Each call builds a new immutable list of the state codes in this fixed order, and
		// List.of rejects any add or remove on it.
		return List.of(0,
				20,
				26,
				27,
				28,
				25,
				30);
	}
	
	
}
