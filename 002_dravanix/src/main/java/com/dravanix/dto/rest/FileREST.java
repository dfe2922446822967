package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXFile;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A file node. When a file is created the client gives its name, lastModified and either the
 * plain contentLength or, if that is not known, the transferLength.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FileREST extends NodeREST implements DRAVANIXFile {

	private static final long serialVersionUID = -1064373866431874610L;

	private long contentLength;

	private long transferLength;

	private long lastModified;

	/**
	 * 3 marks a completely uploaded file.
	 */
	private int state;

	private int totalSegments;

	private long bytesCommitted;

	private Long createdDate;

}
