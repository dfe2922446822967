/*
 * DeliveryShare subtype that links a shared node to a form and keeps a list of submitters. Its
 * rows are told apart from other DeliveryShare kinds by the discriminator value 6.
 */
package com.dravanix.server.model;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISecuFormShare;
import com.dravanix.server.dao.hibernate.StringListConverter;

import jakarta.persistence.Convert;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToOne;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@DiscriminatorValue("6")
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class SecuFormShare extends DeliveryShare implements ISecuFormShare {
	/**
	 * Holds the same value as the DiscriminatorValue above, and the two must change together.
	 */
	public static final  int TYPE_SECUFORMSHARE = 6;
	private static final long serialVersionUID  = -5508144070743220242L;

	/**
	 * Loaded lazily through the SECUFORM_NODE join table, in which NODE_ID refers to this share
	 * and SECUFORM_ID to the form.
	 */
	@ManyToOne(targetEntity = SecuForm.class, fetch = FetchType.LAZY)
	@JoinTable(name = "SECUFORM_NODE", joinColumns = @JoinColumn(name = "NODE_ID"), inverseJoinColumns = @JoinColumn(name = "SECUFORM_ID"))
	@Getter @Setter
	private ISecuForm secuForm = null;

	/**
	 * StringListConverter turns the whole list into a single column value and back again.
	 */
	@Convert(converter = StringListConverter.class)
	@Getter @Setter private List<String> submitter = null;

	/**
	 * The package-level no-argument constructor exists for JPA. Code outside the package builds
	 * shares through the public constructors.
	 */
	public SecuFormShare(String name, int securityLevel, long expirationPeriod, ISecuForm secuForm) {
		super(name, securityLevel, expirationPeriod);
		this.secuForm = secuForm;
	}

	/**
	 * Leaves secuForm null, so the form has to be attached afterwards with its setter.
	 */
	public SecuFormShare(String name, int securityLevel, long expirationPeriod) {
		super(name, securityLevel, expirationPeriod);
	}
}
