package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.FileREST;

/**
 * A file in a folder. contentLength is the plain size, transferLength the size on the wire.
 */
@JsonSerialize(as = FileREST.class)
@JsonDeserialize(as = FileREST.class)
public interface DRAVANIXFile extends DRAVANIXObject {

	public String getName();

	public long getContentLength();

	public long getTransferLength();

	public long getLastModified();

}
