package com.dravanix.dataroom.domain.filecontent.model;

/**
 * A state of the content of a chunked file as a whole (registerable, registered, downloadable,
 * cleanable, deleted), as opposed to the state of one of its chunks.
 */
public interface ChunkedFileContent {
}
