package com.dravanix.model;

import java.util.List;

/**
 * How to rebuild one file of a delivery from its segments.
 */
public interface IDeliverableBuildPlan {

    String getName();

    String getRelativePath();

    String getAccessKey();

    long getLastModified();

    List<ISegmentBuildPlan> getSegmentBuildPlans();
}
