package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXObject;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the REST objects that stand for an entity. Only the uuid identifies the entity here;
 * its database id is never exposed, so a REST object mapped back to an entity without a uuid
 * gives a new, detached instance.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class ObjectREST implements DRAVANIXObject, Serializable {

	private static final long serialVersionUID = 3526840329431617307L;

	private String uuid;

}
