package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SegmentREST;

/**
 * A committed upload segment: its length and hash as transferred.
 */
@JsonSerialize(as = SegmentREST.class)
@JsonDeserialize(as = SegmentREST.class)
public interface DRAVANIXSegment {

	public long getTransferLength();

	public String getTransferHash();

}
