/*
 * JPA static metamodel for CustomFieldLink, adding attribute handles and name constants for the
 * two button fields on top of the inherited text-default attributes.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldLink.class)
public abstract class CustomFieldLink_ extends CustomFieldDefaultValueText_ {

	public static final String LINK_AS_BUTTON = "linkAsButton";
	public static final String LINK_AS_BUTTON_ICON = "linkAsButtonIcon";


	public static volatile SingularAttribute<CustomFieldLink, Boolean> linkAsButton;
	public static volatile SingularAttribute<CustomFieldLink, String> linkAsButtonIcon;

	public static volatile EntityType<CustomFieldLink> class_;

}
