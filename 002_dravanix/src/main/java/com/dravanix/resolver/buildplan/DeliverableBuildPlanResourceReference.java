/*
 * Immutable reference to one deliverable build plan, which DeliverableBuildPlanResourceResolver
 * turns into a target file under its base folder.
 */
package com.dravanix.resolver.buildplan;

import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.resolver.IResourceReference;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DeliverableBuildPlanResourceReference
        implements
        IResourceReference {

    private static final long serialVersionUID = -5475969654403602238L;
    private IDeliverableBuildPlan deliverableBuildPlan;

}
