package com.dravanix.server.manager.transfer;

import com.dravanix.service.ISegmentSizeService;

/**
 * A server implementation for determining information about the segment to use for
 * a file. The client is responsible for filling the transfer-hash in each segment.
 * It is obligatory to use the calculated segments to provide a proper transfer service
 * for deliveries.
 *
 */
public interface ISegmentSizeManager extends ISegmentSizeService {

	/**
	 * Calculates the number of blocks for each segment.
	 *
	 * @param filesize the filesize to calculate all required values for the segmentation.
	 * @param blocksPerSegment the blocks per segment.
	 * @return The number of blocks per segment
	 */
	int calculateBlocksPerSegment(long filesize, long blocksPerSegment);

	/**
	 * Calculates the number of remaining bytes for this segment.
	 *
	 * @param filesize         the filesize to calculate all required values for the segmentation.
	 * @param currentSegmentIndex  the segmentindex to perform the calculation for.
	 * @param remainingBlocks  the number of remaining blocks after the currentSegmentIndex has been calculated.
	 * @return the number of blocks for this particular fileSegment.
	 */
	long calculateBytesForSegment(long filesize, int currentSegmentIndex, long remainingBlocks);

	/**
	 * Calculates the number of required segments for the given filesize/blocksizes.
	 *
	 * @param filesize the filesize to calculate all required values for the segmentation.
	 * @param blocksPerSegment the blocks per segment.
	 * @return the number of required segments
	 */
	int calculateRequiredSegments(long filesize, long blocksPerSegment);

	/**
	 * Gets the max allowed segment size in bytes.
	 *
	 * @return the max segment size
	 */
	long getMaxSegmentSize();

}
