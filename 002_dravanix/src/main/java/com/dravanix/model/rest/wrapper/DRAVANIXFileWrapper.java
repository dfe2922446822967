/*
 * Body holding one file of a folder with its plain and transfer lengths, next to the inherited
 * error and meta fields.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFile;

@JsonSerialize(as = FileRESTWrapper.class)
@JsonDeserialize(as = FileRESTWrapper.class)
public interface DRAVANIXFileWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXFile getFile();

}
