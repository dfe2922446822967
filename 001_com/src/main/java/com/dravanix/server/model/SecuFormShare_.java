/*
 * Static JPA metamodel for SecuFormShare, which adds the share's two own attributes to those
 * inherited from DeliveryShare_.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.List;

@SuppressWarnings("ALL")
@StaticMetamodel(SecuFormShare.class)
public abstract class SecuFormShare_ extends DeliveryShare_ {

	public static final  String                                SUBMITTER = "submitter";
	public static final  String                                SECU_FORM = "secuForm";
	/**
	 * The submitter list is a SingularAttribute, not a collection, because its converter stores it
	 * in one column.
	 */
	public static volatile SingularAttribute<SecuFormShare, List<String>> submitter;
	public static volatile SingularAttribute<SecuFormShare, SecuForm>   secuForm;
	public static volatile EntityType<SecuFormShare>                      class_;

}
