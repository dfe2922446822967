/*
 * Wraps a role's authority string and exposes it as both name and toString. Lombok supplies
 * getters and equality on authority and the two license flags, ignoring inherited state.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IRole;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
public class RoleDTO extends BaseEntityDTO implements Serializable, IRole {

	private static final long serialVersionUID = -5232139281545951596L;

	private String authority;
	private boolean licensed;
	private boolean secuRoomLicensed;

	public RoleDTO(String authority) {
		this.authority = authority;
	}

	@Override
	public String getName() {
		return authority;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return RoleDTO.class;
	}

	@Override
	public String toString() {
		return getName();
	}
}
