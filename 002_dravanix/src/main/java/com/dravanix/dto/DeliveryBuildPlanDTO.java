/*
 * Carries the deliverable build plans of one delivery together with its download ticket UUID.
 * Unlike the deliverable DTO, the list is returned exactly as stored, with no sorting and no
 * read-only wrapper.
 */
package com.dravanix.dto;

import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IDeliveryBuildPlan;

import java.util.List;

public class DeliveryBuildPlanDTO extends BaseDTO implements IDeliveryBuildPlan {

  private static final long serialVersionUID = 1221481526806116048L;

  private List<IDeliverableBuildPlan> deliverableBuildPlans;

  private String downloadTicketUuid;

  public DeliveryBuildPlanDTO() {
    super();
  }

  @Override
  public List<IDeliverableBuildPlan> getDeliverableBuildPlans() {
    return deliverableBuildPlans;
  }

  @Override
  public String getDownloadTicketUuid() {
    return downloadTicketUuid;
  }


}
