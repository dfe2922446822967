/*
 * Holds per-recipient download entries as a list of the interface type. It is filled through one
 * copying setter that the constructor also uses.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.RecipientDownloadsREST;
import com.dravanix.model.rest.DRAVANIXRecipientDownloads;
import com.dravanix.model.rest.wrapper.DRAVANIXRecipientDownloadsListWrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The download times of every recipient of a mail.
 */
@NoArgsConstructor
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class RecipientDownloadsRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXRecipientDownloadsListWrapper {

	/**
	 * Never null, because it starts empty and is only ever replaced by a fresh copy.
	 */
	private List<DRAVANIXRecipientDownloads> recipientDownloads = new ArrayList<>();

	public RecipientDownloadsRESTListWrapper(final List<RecipientDownloadsREST> recipientDownloads) {
		// Goes through the setter, so a list passed here is copied too. A null list throws
		// NullPointerException from the ArrayList copy.
		setRecipientDownloads(recipientDownloads);
	}

	/**
	 * Copies the given entries into a list of the interface type.
	 */
	public void setRecipientDownloads(final List<RecipientDownloadsREST> recipientDownloads) {
		// Given three entries, the wrapper keeps three even if the caller later adds a fourth.
		this.recipientDownloads = new ArrayList<>(recipientDownloads);
	}

}
