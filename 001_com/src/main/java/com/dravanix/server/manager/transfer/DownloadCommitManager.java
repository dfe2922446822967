/*
 * Commits the segments held in a transfer cache for a download ticket. commitSegmentTransfer loads
 * the ticket by the cache's ticket UUID. It then compares each cached segment's transfer hash with
 * the hash given for that segment's UUID and commits the matching segments through the cache. Only
 * when no mismatch occurred does it move the ticket's committed deliverable and segment indices up
 * to the current download position. The repository setter must run before any commit.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.MultiSegmentCommitException;
import com.dravanix.exception.transfer.SegmentCommitException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.ISegment;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.dravanix.transfer.ISegmentTransferCache;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DownloadCommitManager implements IDownloadCommitManager {

    private IDownloadTicketRepository downloadTicketRepository;


    @Override
    @Transactional
    public void commitSegmentTransfer(final ISegmentTransferCache cache, Map<String, String> segmentUuidTransferHashMapping)
                                                                                                                            throws TransferException {

        IDownloadTicket transferTicket = downloadTicketRepository.findByUuid(cache.getTransferTicketUuid());

        List<? extends ISegment> segments = cache.getSegmentsInCache();

        List<SegmentCommitException> exceptions = new LinkedList<>();
        List<ISegment> segmentsMatchedWithHashes = new LinkedList<>();
        for (ISegment segment : segments) {

            // Segments without a transfer hash are skipped: they are neither committed nor
            // reported as failures.
            if (StringUtils.isEmpty(segment.getTransferHash())) {
                continue;
            }

            String transferHashFromCacheMetadata = segmentUuidTransferHashMapping.get(segment.getUuid());

            // A UUID missing from the mapping yields null, which never equals the non-empty hash,
            // so that segment is reported as failed.
            if (segment.getTransferHash().equals(transferHashFromCacheMetadata)) {
                segmentsMatchedWithHashes.add(segment);
            } else {
                exceptions.add(new SegmentCommitException("Could not commit segment [" + segment.getUuid() + "]!",
                                                          segment.getDeliverableUuid(),
                                                          segment.getSegmentIndex(),
                                                          segment.getUuid()));
            }
        }

        // commits all segments whose transfer hash matched
        for (ISegment segment : segmentsMatchedWithHashes) {
            // Matching segments are committed even when others failed. For example, three hashed
            // segments with one mismatch commit two and then throw once, wrapping that one
            // failure.
            cache.commitTransferSegment(transferTicket, segment);
        }

        // On any mismatch the committed indices stay as they were, so the ticket never records
        // progress past a failed segment.
        if (!exceptions.isEmpty()) {
            throw new MultiSegmentCommitException(exceptions);
        } else {
            transferTicket.setCurrentCommittedDeliverableIndex(transferTicket.getCurrentDownloadDeliverableIndex());
            transferTicket.setCurrentCommittedSegmentIndex(transferTicket.getCurrentDownloadSegmentIndex());
        }

    }


    @Autowired
    public void setDownloadTicketRepository(IDownloadTicketRepository downloadTicketRepository) {
        this.downloadTicketRepository = downloadTicketRepository;
    }

}
