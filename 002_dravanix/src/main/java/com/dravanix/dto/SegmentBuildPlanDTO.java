/*
 * Carries one segment's UUID and its index within a deliverable; SegmentBuildPlanComparator orders
 * segments by that index.
 */
package com.dravanix.dto;

import com.dravanix.model.ISegmentBuildPlan;

public class SegmentBuildPlanDTO extends BaseDTO implements ISegmentBuildPlan {

  private static final long serialVersionUID = -3974262363972173910L;

  private String segmentUuid;

  private int segmentIndex;

  public SegmentBuildPlanDTO() {
    super();
  }

  @Override
  public int getSegmentIndex() {
    return segmentIndex;
  }

  @Override
  public String getSegmentUuid() {
    return segmentUuid;
  }

}
