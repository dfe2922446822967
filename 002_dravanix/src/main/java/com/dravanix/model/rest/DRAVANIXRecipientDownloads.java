package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.RecipientDownloadsREST;

/**
 * The download times of one recipient of a mail.
 */
@JsonSerialize(as = RecipientDownloadsREST.class)
@JsonDeserialize(as = RecipientDownloadsREST.class)
public interface DRAVANIXRecipientDownloads {

}
