package com.dravanix.server.cron;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.review.IReviewManager;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;

import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;

/**
 * Cron job that reviews (virus scans) the delivery shares waiting for review. Each share is
 * reviewed in its own transaction, so a failing share is logged and skipped without stopping the
 * others; it is loaded again in that transaction, so that its new state is stored. A passed share
 * then notifies its recipients, a refused one (state 28) its sender and the review team.
 */
@Component
@DisallowConcurrentExecution
@Log4j2
public class ReviewCronBean extends AbstractExecuteCronBean {

    private IDeliveryManager deliveryManager;

    private IReviewManager reviewManager;

    private IDeliveryShareRepository deliveryShareRepository;

    @Override
    public void doExecute() {
        final List<IDeliveryShare> sharesForReview = deliveryManager.findDeliverySharesForReview();
        if (sharesForReview.isEmpty()) {
            return;
        }
        log.info("Reviewing {} delivery shares", sharesForReview.size());

        for (final IDeliveryShare share : sharesForReview) {
            try {
                executeInTransaction(() -> {
                    final IDeliveryShare reviewedShare = deliveryShareRepository.findByUuid(share.getUuid());
                    reviewManager.reviewShare(reviewedShare);
                    if (reviewManager.wasReviewSuccessful(reviewedShare)) {
                        deliveryManager.checkAndSendDeliveriesNotification(reviewedShare);
                    } else if (reviewedShare.getState() == 28) {
                        reviewManager.sendFailedReviewNotification(reviewedShare.getDeliveries().stream()
                                        .map(IDelivery::getRecipient).filter(Objects::nonNull).toList(),
                                reviewedShare.getOwner().getShareMember().getAddress(), reviewedShare.getReviewResult(),
                                reviewedShare.getUuid());
                    }
                }, TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            } catch (final Exception e) {
                log.error("Could not review delivery share [{}]", share.getUuid(), e);
            }
        }
    }

    @Autowired
    public void setDeliveryManager(@Qualifier("deliveryManager") final IDeliveryManager deliveryManager) {
        this.deliveryManager = deliveryManager;
    }

    @Autowired
    public void setReviewManager(final IReviewManager reviewManager) {
        this.reviewManager = reviewManager;
    }

    @Autowired
    public void setDeliveryShareRepository(final IDeliveryShareRepository deliveryShareRepository) {
        this.deliveryShareRepository = deliveryShareRepository;
    }
}
