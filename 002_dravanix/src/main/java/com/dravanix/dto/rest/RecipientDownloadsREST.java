/*
 * Carries one recipient address with its list of download timestamps; Lombok generates accessors,
 * equality and both constructors.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXRecipientDownloads;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecipientDownloadsREST implements DRAVANIXRecipientDownloads {
	private String recipientAddress;
	/**
	 * The field order here sets the all-arguments constructor order.
	 */
	private List<Long> downloadTimestamps;
}
