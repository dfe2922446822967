/*
 * Read-only view of a body that holds one StorageInfoREST under getStorage; Jackson maps it to and
 * from the concrete class StorageInfoRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.StorageInfoREST;
import com.dravanix.dto.rest.wrapper.StorageInfoRESTWrapper;

@JsonSerialize(as = StorageInfoRESTWrapper.class)
@JsonDeserialize(as = StorageInfoRESTWrapper.class)
public interface DRAVANIXStorageInfoWrapper extends DRAVANIXErrorWrapper {

	public StorageInfoREST getStorage();

}
