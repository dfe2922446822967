package com.dravanix.server.manager.delivery;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.transfer.ISegmentSizeManager;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This manager handles methods related to the split up of files
 * in segments.
 */
@Log4j2
@Component
public class SegmentSizeManager implements ISegmentSizeManager {

    //segmenting is done only when the file size is greater than 25MB
    private static final int FILE_SIZE_SEGMENTING_THRESHOLD = 25 * 1024 * 1024;

    //if file is greater than FILE_SIZE_SEGMENTING_THRESHOLD, it is actually divided in 4 segments
    private static final int DEFAULT_NUMBER_OF_SEGMENTS = 4;

    //one block is always 1024Bytes
    private static final long DEFAULT_BLOCK_SIZE = 1024;

    //one segment represents always a minimum of 4 blocks
    private static final int MIN_NUMBER_OF_BLOCKS = 4;

    /**
     * Injected through setConfigManager.
     */
    private IConfigManager configManager;

    /**
     * Converts wished segment size a number of blocks per segment.
     * The returned value is always a multiplier of 4, so for instance if
     * the suggested segment size leads to a blocks per segment number
     * of 5, then the number of blocks per segment will be 8.
     *
     * @param wishedSegmentSize the suggested size of a segment. It is possible that the returned
     *                          segment size does not fit exactly the wished segment size.
     * @return an integer with the block count for a segment.
     */
    private int segmentSizeToBlocksPerSegment(long wishedSegmentSize) {

        //minimum number of blocks per segment is 4,
        //so we have to make sure the segment will contain blocks with multiples of 4
        long blocksPerSegment = wishedSegmentSize / DEFAULT_BLOCK_SIZE;

        // At least 4 blocks, rounded up to a multiple of 4. For example, 3000 bytes gives 2
        // blocks, which becomes 4. 5120 bytes gives 5 blocks, which becomes 8.
        long roundedUpBlockCount = roundUpToNextMultiple(Math.max(MIN_NUMBER_OF_BLOCKS, blocksPerSegment));

        log.debug("Calculated a size of {} blocks by segment", roundedUpBlockCount);

        // Guards the int cast below.
        Assert.isTrue(roundedUpBlockCount <= Integer.MAX_VALUE,
                "calculated blocks per segment " + roundedUpBlockCount
                        + " exceeded the maximum number of " + Integer.MAX_VALUE);

        //the cast is ok, we do the above check
        return (int) roundedUpBlockCount;
    }

    /**
     * rounds up a given parameter to the next multiple of 4
     *
     * @param toBeRounded the value to be rounded.
     * @return the rounded up value, which is always a multiple of 4.
     */
    private long roundUpToNextMultiple(long toBeRounded) {

        if (toBeRounded % MIN_NUMBER_OF_BLOCKS != 0) {
            // Adds the gap to the next multiple, e.g. 5 % 4 = 1, so 5 + 3 = 8.
            return toBeRounded + (MIN_NUMBER_OF_BLOCKS - toBeRounded % MIN_NUMBER_OF_BLOCKS);
        }

        return toBeRounded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMaxSegmentSize() {

        // The configured value is read as megabytes.
        long maxSegSize =
                FileUtil.parseToBytes(configManager.findValueString("dravanix.upload.segmentsize.max")
                        + "MB");

        // A non-positive value means Integer.MAX_VALUE bytes per segment.
        return maxSegSize > 0 ? maxSegSize : Integer.MAX_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int calculateBlocksPerSegment(long length, long maxSegmentSize) {
        int numberOfSegments = calculateRequiredSegments(length, maxSegmentSize);
        // Integer division, then rounding up to whole 4-block groups. Full segments can therefore
        // exceed length / segments, and the last segment gets what remains.
        return numberOfSegments == 0 ? 0 : segmentSizeToBlocksPerSegment(length / numberOfSegments);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int calculateRequiredSegments(long fileSize, long maxSegmentSize) {

        // Empty or negative sizes have no segments.
        if (fileSize <= 0) {
            return 0;
        }

        // Segmenting when requirements below are fulfilled
        //  * file greater FILE_SIZE_SEGMENTING_THRESHOLD
        //  * file segment size   = file size / DEFAULT_NUMBER_OF_SEGMENTS
        if (fileSize <= FILE_SIZE_SEGMENTING_THRESHOLD) {
            // Files of up to 26,214,400 bytes are sent as one segment.
            return 1;
        }

        // Only when a quarter of the file exceeds the maximum: 100 MB with a 20 MB maximum gives
        // ceil(100 / 20) = 5 segments.
        if ((fileSize / DEFAULT_NUMBER_OF_SEGMENTS) > maxSegmentSize) {

            return (int) Math.ceil((double) fileSize / maxSegmentSize);
        }

        return DEFAULT_NUMBER_OF_SEGMENTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long calculateBytesForSegment(long fileSize, int segmentIndex, long maxSegmentSize) {

        int requiredSegments = calculateRequiredSegments(fileSize, maxSegmentSize);

        switch (requiredSegments) {
            case 0:
                return 0;
            case 1:
                return fileSize;
            default:
                // Bytes of every segment but the last.
                long blocksPerSegment = calculateBlocksPerSegment(fileSize, maxSegmentSize) * DEFAULT_BLOCK_SIZE;

                if (segmentIndex < (requiredSegments - 1)) {
                    return blocksPerSegment;
                } else {
                    // The last segment takes the remainder. For 30,000,000 bytes: 4 segments of
                    // 7324 blocks (7,499,776 bytes) each, and the last is 30,000,000 − 22,499,328
                    // = 7,500,672 bytes. segmentIndex is not range-checked, so any index at or
                    // past the last gets this value.
                    return fileSize - (blocksPerSegment * (requiredSegments - 1));
                }
        }
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }
}
