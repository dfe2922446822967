package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSecuFormProcessPage;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A process page of a SecuForm, i.e. one step of a form filled out in several steps.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SecuFormProcessPageREST extends ObjectREST implements DRAVANIXSecuFormProcessPage {

	private static final long serialVersionUID = 4820157390642260319L;

	private String title;

	private String icon;

	private int processPageNumeration;

}
