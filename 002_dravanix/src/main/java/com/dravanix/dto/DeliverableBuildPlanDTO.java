/*
 * Carries a deliverable's name, access key, relative path, modification time and its segment build
 * plans. The segment list is sorted by segment index on first read and then handed out as a
 * read-only view.
 */
package com.dravanix.dto;

import com.dravanix.compare.SegmentBuildPlanComparator;
import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.ISegmentBuildPlan;

import java.util.Collections;
import java.util.List;

public class DeliverableBuildPlanDTO extends BaseDTO implements IDeliverableBuildPlan {

  private static final long serialVersionUID = -3364352971443131014L;

  private List<ISegmentBuildPlan> segmentBuildPlans;

  private String name;

  private String accessKey;

  private String relativePath;

  private boolean sorted;

  private long lastModified;

  public DeliverableBuildPlanDTO() {
    super();
  }

  @Override
  public String getAccessKey() {
    return accessKey;
  }

  @Override
  public long getLastModified() {
    return lastModified;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getRelativePath() {
    return relativePath;
  }

  @Override
  public List<ISegmentBuildPlan> getSegmentBuildPlans() {
    // sort by segment index once, on first access
    if (!sorted) {
      // Sorts the backing list in place, so the field itself changes order: segment indices 2, 0,
      // 1 become 0, 1, 2.
      Collections.sort(segmentBuildPlans, new SegmentBuildPlanComparator());
    }
    // Set after sorting so that later calls skip the sort.
    sorted = true;
    // The view rejects changes from callers but still shows any later change made to the field
    // itself.
    return Collections.unmodifiableList(segmentBuildPlans);
  }

}
