/*
 * Returns a delivery, or its delivery share, to callers who pass sender, recipient or submitter
 * permission checks. Data is read through IDeliveryNoCycleManager and returned as DTOs built by
 * DTOAssembler.
 */
package com.dravanix.server.service;

import com.dravanix.dto.DeliveryDTO;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.service.IDeliveryNoCycleService;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
@Component("deliveryNoCycleService")
public class DeliveryNoCycleServiceImpl implements IDeliveryNoCycleService {

    private final IDeliveryNoCycleManager deliveryNoCycleManager;

    private final DTOAssembler assembler;

    @Override
    @PreAuthorize("checkParam('senderAccessDeliveryPermissionChecker') or checkParam('recipientAccessDeliveryPermissionChecker') or  checkParam('submitterAccessDeliveryPermissionChecker')")
    @Transactional
    public IDeliveryShare findDeliveryShareByDelivery(final String deliveryUuid) {
        final IDeliveryShare deliveryShare = deliveryNoCycleManager.findDeliveryShareByDelivery(deliveryUuid);
        // mapToDTO chooses the DTO type itself, and the result is cast back to IDeliveryShare.
        return (IDeliveryShare) this.assembler.mapToDTO(deliveryShare);
    }

    @Override
    @PreAuthorize("(hasRole('ROLE_RECEIVER_ANONYMOUS') or hasRole('ROLE_ANONYMOUS')) and (checkParam('recipientAccessDeliveryPermissionChecker') or checkParam('senderAccessDeliveryPermissionChecker'))")
    @Transactional
    public IDelivery findDeliveryByUuid(String uuid) {
        final IDelivery delivery = this.deliveryNoCycleManager.findDeliveryByUuid(uuid);
        return assembler.map(delivery, DeliveryDTO.class);
    }

}
