package com.dravanix.service;

import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;

import java.time.Instant;
import java.util.List;

/**
 * Review results are int codes. The heading and description methods turn the same code into text.
 */
public interface IReviewService {

	/**
	 * Reviews the given share.
	 *
	 * @param share share that should be reviewed
	 */
	void reviewShare(IShare share);

	/**
	 * send the review result to the sender and recipients.
	 *
	 * @param recipients list of recipient which should be notify
	 * @param subject    subject of the share
	 * @param status     review result as error code
	 * @param language   current language
	 */
	void sendFailedReviewNotification(List<IRecipient> recipients, String subject, int status, String language);

	/**
	 * This overload takes prepared strings and an Instant instead of recipients and a status code.
	 */
	void sendFailedReviewNotification(String shareSubject, String mailTemplate, String truncateMessage, String receivedDate, Instant currentInstant);

	/**
	 * Convert given review result to a heading text.
	 *
	 * @param reviewResult review result code
	 * @return review result text
	 */
	String reviewResultToHeading(int reviewResult);

	/**
	 * Convert given review result to a description text.
	 *
	 * @param reviewResult review result code
	 * @return review result text
	 */
	String reviewResultToDescription(int reviewResult);
	
	boolean wasReviewSuccessful(IShare share);

}
