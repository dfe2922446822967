/*
 * Segment file resolver that names each file after the delivery's download ticket and the segment.
 */
package com.dravanix.resolver.buildplan;

import java.nio.file.Path;

public class DefaultSegmentFileResourceResolver
        extends SegmentBuildPlanFileResourceResolver {

    public DefaultSegmentFileResourceResolver(final Path path) {
        super(path);
    }

    @Override
    public String createFileName(final SegmentBuildPlanResourceReference pReference) {
        // Gives "<downloadTicketUuid>-<segmentUuid>.sgmt", so each segment of a delivery maps to
        // its own file in the base folder.
        return pReference.getDeliveryPlan().getDownloadTicketUuid() + "-"
                + pReference.getSegmentPlan().getSegmentUuid() + ".sgmt";
    }
}
