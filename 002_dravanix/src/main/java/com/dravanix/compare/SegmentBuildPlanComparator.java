/*
 * Orders segment build plans by ascending segment index, and is Serializable so a collection
 * holding it as comparator can still be serialized.
 */
package com.dravanix.compare;

import com.dravanix.model.ISegmentBuildPlan;

import java.io.Serializable;
import java.util.Comparator;

public class SegmentBuildPlanComparator implements Comparator<ISegmentBuildPlan>, Serializable {

  private static final long serialVersionUID = -2209991109288201241L;

  @Override
  public int compare(ISegmentBuildPlan o1, ISegmentBuildPlan o2) {
    // Integer.compare returns negative, zero or positive without subtraction; for indices 3 and 1
    // it returns a positive value, putting 1 first.
    return Integer.compare(o1.getSegmentIndex(), o2.getSegmentIndex());
  }

}
