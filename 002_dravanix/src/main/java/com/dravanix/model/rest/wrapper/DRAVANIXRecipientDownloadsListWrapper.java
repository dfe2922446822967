/*
 * Read-only view of a body that holds a list of DRAVANIXRecipientDownloads under
 * getRecipientDownloads; Jackson serializes and deserializes it as the concrete class
 * RecipientDownloadsRESTListWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.RecipientDownloadsRESTListWrapper;
import com.dravanix.model.rest.DRAVANIXRecipientDownloads;

import java.util.List;

@JsonSerialize(as = RecipientDownloadsRESTListWrapper.class)
@JsonDeserialize(as = RecipientDownloadsRESTListWrapper.class)
public interface DRAVANIXRecipientDownloadsListWrapper extends DRAVANIXErrorWrapper {

	public List<DRAVANIXRecipientDownloads> getRecipientDownloads();

}
