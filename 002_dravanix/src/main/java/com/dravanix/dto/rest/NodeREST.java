package com.dravanix.dto.rest;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the REST objects for nodes (folders and files) of a share.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public abstract class NodeREST extends ObjectREST {

	private static final long serialVersionUID = -2861744618233447102L;

	private String name;

	private String parentUuid;

}
