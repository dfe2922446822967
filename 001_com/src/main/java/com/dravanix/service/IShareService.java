/*
 * Declares share operations: counting delivery shares with optional search-pattern and
 * delivery-state filters, finding and deleting one by UUID string, building info views, and expiry
 * and membership checks.
 */
package com.dravanix.service;

import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;

import java.util.List;

public interface IShareService extends IService {

    /**
     * The four count methods differ only in which filters apply, and the delivery state is passed
     * as an int code.
     */
    int countDeliverySharesByLoggedInUser();

    int countDeliverySharesByLoggedInUserAndDeliveryState(int deliveryState);

    int countDeliverySharesByLoggedInUserAndSearchPattern(String searchPattern);

    int countDeliverySharesByLoggedInUserAndSearchPatternAndDeliveryState(String searchPattern, int deliveryState);

    IDeliveryShareInfo createDeliveryShareInfo(final IDeliveryShare deliveryShare);

    void deleteDeliveryShare(String shareUuid);

    IDeliveryShare findDeliveryShare(final String shareUuid);

    List<IShareMembership> findRedistributablePendingE2EShareMemberships();

    IShare findShareByShareMembershipUuid(String token);

    boolean isShareAbleToExpireByDate(String shareUuid);

    boolean isShareExpiredByDate(String shareUuid);

    boolean isShareExpiredByFileNodeState(String shareUuid);

    boolean isShareMemberAutomaticallyGenerated(String shareUuid);

}
