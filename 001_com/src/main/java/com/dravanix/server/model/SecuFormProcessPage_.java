/*
 * Static JPA metamodel for SecuFormProcessPage. The string constants name its persistent
 * attributes for queries built from names. The volatile typed fields are filled in by the JPA
 * provider when the persistence unit starts, and serve type-checked Criteria queries.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("ALL")
@StaticMetamodel(SecuFormProcessPage.class)
public abstract class SecuFormProcessPage_ extends BaseEntity_ {

	/**
	 * Each constant must equal the matching field name in SecuFormProcessPage. A wrong value still
	 * compiles and fails only when a query that uses it runs.
	 */
	public static final  String                                 CREATED_DATE           = "createdDate";
	public static final  String                                 CREATED_BY             = "createdBy";
	public static final  String                                 ICON                   = "icon";
	public static final  String                                 TITLE                  = "title";
	public static final  String                                 PROCESS_PAGE_NUMERATION = "processPageNumeration";
	public static volatile SingularAttribute<SecuFormProcessPage, Long>    createdDate;
	public static volatile SingularAttribute<SecuFormProcessPage, String>    createdBy;
	public static volatile SingularAttribute<SecuFormProcessPage, String>    icon;
	public static volatile SingularAttribute<SecuFormProcessPage, String>    title;
	public static volatile EntityType<SecuFormProcessPage>                   class_;
	/**
	 * The handle is typed Integer because the entity's primitive int field is boxed in the
	 * metamodel.
	 */
	public static volatile SingularAttribute<SecuFormProcessPage, Integer> processPageNumeration;

}
