package com.dravanix.service;

import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Shares and deliveries are mostly passed as UUID strings; only a few methods take model objects.
 */
public interface IDeliveryService extends IService {

	/**
	 * Delivers the given share.
	 *
	 * @param shareUuid uuid to deliver
	 * @param isMultiUseLink whether the share is a multi-use link
	 * @return a set of deliveries
	 * @throws Exception any exception that may occur during delivery
	 */
	Set<IDelivery> deliver(String shareUuid, boolean isMultiUseLink) throws Exception;

	/**
	 * Delivers the given share.
	 *
	 * @param share Share to deliver
	 * @param shareProcessTicket process ticket to send to the user
	 *
	 * @return a set of deliveries
	 * @throws Exception any exception that may occur during delivery
	 */
	Set<IDelivery> deliver(String share, String shareProcessTicket) throws Exception;

	IDeliveryShare findDeliveryShareByUuid(String uuid);

	List<IDeliveryInfo> createDeliveryInfos(IDeliveryShare deliveryShare);

	IDeliveryInfo createDeliveryInfo(IDelivery delivery);

	/**
	 * Returns a UUID string rather than the delivery. The user may be either the recipient or the
	 * sender.
	 */
	String findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(String deliveryShareUuid, IUser user);

	IDelivery findDeliveryByDeliveryShareUuidAndRecipient(String deliveryShareUuid, IUser user);


	Set<IDelivery> findRedistributablePendingEncryptedDeliveries();

	/**
	 * This count is a long, while the per-user and pattern counts are int.
	 */
	long countDeliveriesOfShare(String share);

	/**
	 * state is an int code, passed the same way to both counts.
	 */
	int countDeliveriesByLoggedInUser(int state);
	int countDeliveriesBySearchPattern(String pattern, int state);

	void markDeliveryRead(String delivery, boolean keepLastAccessDate);
	boolean isDeliveryAvailable(String delivery);
	IDelivery findDeliveryFromShareByLoggedInUser(String shareUuid);
	int findSecurityLevelOfDeliveryShareByDelivery(String delivery);
	boolean isSenderRecipient(String email, String recipient);
	int findSecurityLevelOfDeliveryShare(String shareUuid);

	/**
	 * Declares Exception, so callers must catch or rethrow any failure.
	 */
	void sendDeliveryNotification(String deliveryUuid) throws Exception;


	/**
	 * Disclaimer key and version are both strings here.
	 */
	void attachDisclaimerInformationToDelivery(String uuid, Date downloadTime, String disclaimerKey, String disclaimerVersion);

	/**
	 * Returns true if given email is a registered user in the app.
	 */
	boolean isRecipientRegistered(String recipient);

	/**
	 * Returns true if given email is an enabled user in the app.
	 */
	boolean isRecipientEnabled(String recipient);


	
}
