/*
 * Share and delivery-share operations guarded by method security and delegated to the share
 * manager. Methods that return model objects map the manager's entities to DTOs with the assembler
 * inherited from the base service. createDeliveryShareInfo also maps its incoming DTO to an entity
 * first. Counts, deletes and expiry checks return the manager's answer directly. Several lookups
 * are transactional, so their mapping runs inside the same transaction as the manager's read.
 */
package com.dravanix.server.service;

import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.dto.DeliveryShareInfoDTO;
import com.dravanix.dto.ShareDTO;
import com.dravanix.dto.ShareMembershipDTO;
import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.service.IShareService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("shareService")
public class ShareServiceImpl extends BaseService implements IShareService {

	/**
	 * Set through the autowired setter; every public method depends on it, so the bean cannot
	 * serve calls until injection completes.
	 */
	private IShareManager shareManager;


	/**
	 * The four counting methods forward their filters unchanged and share the same UI user role
	 * check.
	 */
	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public int countDeliverySharesByLoggedInUser() {
		return shareManager.countDeliverySharesByLoggedInUser();
	}


	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public int countDeliverySharesByLoggedInUserAndDeliveryState(int deliveryState) {
		return shareManager.countDeliverySharesByLoggedInUserAndDeliveryState(deliveryState);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public int countDeliverySharesByLoggedInUserAndSearchPattern(String searchPattern) {
		return shareManager.countDeliverySharesByLoggedInUserAndSearchPattern(searchPattern);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public int countDeliverySharesByLoggedInUserAndSearchPatternAndDeliveryState(String searchPattern, int deliveryState) {
		return shareManager.countDeliverySharesByLoggedInUserAndSearchPatternAndDeliveryState(searchPattern, deliveryState);
	}


	@Override
	@Transactional
	@PreAuthorize("hasRole('ROLE_USER_ADMIN') or (hasRole('ROLE_UI_USER') and checkParam('accessNodePermissionChecker'))")
	public IDeliveryShareInfo createDeliveryShareInfo(IDeliveryShare deliveryShare) {
		// A null share returns null at once, before any mapping or manager call.
		if (deliveryShare == null) {
			return null;
		}

		// map
		deliveryShare = (IDeliveryShare) dtoAssembler.map(deliveryShare, DeliveryShare.class);
		IDeliveryShareInfo result = shareManager.createDeliveryShareInfo(deliveryShare);
		// return
		return (IDeliveryShareInfo) dtoAssembler.map(result, DeliveryShareInfoDTO.class);
	}


	@Override
	@PreAuthorize("checkParam('ownerAccessSharePermissionChecker')")
	public void deleteDeliveryShare(String deliveryShareUuid) {
		shareManager.deleteDeliveryShare(deliveryShareUuid);
	}


	@Override
	@Transactional
	@PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('accessNodePermissionChecker')")
	public IDeliveryShare findDeliveryShare(String uuid) {
		IDeliveryShare entity = shareManager.findDeliveryShare(uuid);

		// map
		return (IDeliveryShare) dtoAssembler.map(entity, DeliveryShareDTO.class);
	}


	@Override
	@Transactional
	@PreAuthorize("hasRole('config.group.secupass')")
	public List<IShareMembership> findRedistributablePendingE2EShareMemberships() {
		List<IShareMembership> memberships = shareManager.findRedistributablePendingE2EShareMemberships();
		// The mapped memberships are copied into a new ArrayList so the method can return a List
		// of IShareMembership whatever collection type the assembler produces.
		return new ArrayList<IShareMembership>(dtoAssembler.mapCollection(memberships, ShareMembershipDTO.class));
	}


	@Override
	@Transactional
	@PreAuthorize("hasAnyRole('ROLE_UI_USER', 'config.group.datarooms') and checkParam('grantAccessToShareMembershipPermissionChecker')")
	public IShare findShareByShareMembershipUuid(String uuid) {
		IShare entity = shareManager.findShareByShareMembershipUuid(uuid);

		// map
		return (IShare) dtoAssembler.map(entity, ShareDTO.class);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isShareAbleToExpireByDate(String shareUuid) {
		return shareManager.isShareAbleToExpireByDate(shareUuid);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isShareExpiredByDate(String shareUuid) {
		return shareManager.isShareExpiredByDate(shareUuid);
	}


	/**
	 * Unlike the two date-based checks, this one requires a UI user and the node checker.
	 */
	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('accessNodePermissionChecker')")
	public boolean isShareExpiredByFileNodeState(String shareUuid) {
		return shareManager.isShareExpiredByFileNodeState(shareUuid);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isShareMemberAutomaticallyGenerated(String uuid) {
	    return shareManager.isShareMemberAutomaticallyGenerated(uuid);
    }

	@Autowired
	@PreAuthorize("denyAll")
	public void setShareManager(IShareManager shareManager) {
		this.shareManager = shareManager;
	}

}
