/*
 * Forwards review operations to the review manager and adds only method-security rules. Sharing a
 * review and both failure-notification overloads are denied to all callers reaching them through
 * the secured bean. The three lookups that describe or judge a review result need the anonymous
 * role. Arguments and return values pass through untouched, and the manager comes in through the
 * generated constructor.
 */
package com.dravanix.server.service;

import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.server.manager.review.IReviewManager;
import com.dravanix.service.IReviewService;

import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("reviewService")
@AllArgsConstructor
public class ReviewServiceImpl implements IReviewService {

	private IReviewManager reviewManager;


	@Override
	@PreAuthorize("denyAll")
	public void reviewShare(IShare share) {
		reviewManager.reviewShare(share);
	}


	@Override
	@PreAuthorize("denyAll")
	public void sendFailedReviewNotification(List<IRecipient> recipients, String senderAddress, int reviewResult, String uuid) {
		reviewManager.sendFailedReviewNotification(recipients, senderAddress, reviewResult, uuid);
	}


	/**
	 * Variant that identifies the failure by message code and file details instead of a recipient
	 * list and numeric result.
	 */
	@Override
	@PreAuthorize("denyAll")
	public void sendFailedReviewNotification(String senderAddress, String reviewResultMessageCode, String uuid, String fileName,
	        Instant uploadTime) {
		reviewManager.sendFailedReviewNotification(senderAddress, reviewResultMessageCode, uuid, fileName, uploadTime);
	}


	/**
	 * The numeric result is passed on as is; its meaning and the text produced are decided by the
	 * manager.
	 */
	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public String reviewResultToHeading(int reviewResult) {
		return reviewManager.reviewResultToHeading(reviewResult);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean wasReviewSuccessful(IShare share) {
		return reviewManager.wasReviewSuccessful(share);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String reviewResultToDescription(int reviewResult) {
		return reviewManager.reviewResultToDescription(reviewResult);
	}

}
