/*
 * Immutable reference bundling the delivery, deliverable and segment plans that together identify
 * one segment file. DefaultSegmentFileResourceResolver reads the delivery and segment plans to
 * form the file name.
 */
package com.dravanix.resolver.buildplan;

import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IDeliveryBuildPlan;
import com.dravanix.model.ISegmentBuildPlan;
import com.dravanix.resolver.IResourceReference;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SegmentBuildPlanResourceReference
        implements
        IResourceReference {

    private static final long serialVersionUID = -2545644255440216902L;
    private IDeliveryBuildPlan deliveryPlan;
    private IDeliverableBuildPlan deliverablePlan;
    private ISegmentBuildPlan segmentPlan;

}
