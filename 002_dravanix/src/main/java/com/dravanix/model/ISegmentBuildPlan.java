package com.dravanix.model;

/**
 * Where one segment goes when a file is rebuilt from its segments.
 */
public interface ISegmentBuildPlan {

    String getSegmentUuid();

    int getSegmentIndex();
}
