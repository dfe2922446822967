/*
 * Static JPA metamodel for SecuFormTranslation. It pairs string attribute names with typed
 * handles, which the JPA provider sets when the persistence unit starts.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("ALL")
@StaticMetamodel(SecuFormTranslation.class)
public abstract class SecuFormTranslation_ extends BaseEntity_ {

	public static final  String                                  CREATED_DATE = "createdDate";
	public static final  String                                  CREATED_BY   = "createdBy";
	/**
	 * Constants and fields are paired by hand. MESSAGES and LANGUAGE both name String attributes,
	 * so swapping them still compiles and only gives wrong query results at run time.
	 */
	public static final  String                                  MESSAGES     = "messages";
	public static final  String                                  LANGUAGE     = "language";
	public static volatile   SingularAttribute<SecuFormTranslation, Long>   createdDate;
	public static volatile   SingularAttribute<SecuFormTranslation, String>   createdBy;
	public static volatile   SingularAttribute<SecuFormTranslation, String>   messages;
	public static volatile   SingularAttribute<SecuFormTranslation, String>   language;
	public static volatile   EntityType<SecuFormTranslation>                  class_;

}
