/*
 * Links one share member to one share, with an owner flag and a numeric membership state, and
 * getType reports this class.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;

import lombok.Getter;
import lombok.Setter;

/**
 * The membership of a user in a share.
 */
@Getter
@Setter
public class ShareMembershipDTO extends BasePropertyAwareEntityDTO implements IShareMembership {

	private static final long serialVersionUID = 8219316722436097781L;

	private IShareMember shareMember;
	private IShare share;
	private boolean owner;
	private int state;
	/**
	 * Both start at -1 until a previous state and the time of its change are set.
	 */
	private int oldState = -1;
	private long stateChangedTimestamp = -1;
	private String createdBy;
	private Long createdDate;

	@Override
	public Class<? extends IEntity> getType() {
		return ShareMembershipDTO.class;
	}
}
