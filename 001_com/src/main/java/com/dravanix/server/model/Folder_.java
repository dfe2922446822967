/*
 * Static JPA metamodel for folders, adding only the state attribute to the inherited node
 * attributes.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = Folder.class)
public abstract class Folder_ extends Node_ {
    public final static String	STATE	= "state";
    public static volatile SingularAttribute<Folder, Integer> state;
    public static volatile EntityType<Folder> class_;
}
