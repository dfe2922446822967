package com.dravanix.model;

import java.util.List;

/**
 * How to rebuild the files of a delivery downloaded with a download ticket.
 */
public interface IDeliveryBuildPlan {

    String getDownloadTicketUuid();

    List<IDeliverableBuildPlan> getDeliverableBuildPlans();
}
