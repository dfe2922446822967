/*
 * Exposes a SubmitboxREST and a SubmitboxSettingsREST through two getters, so that both travel in
 * one body; Jackson reads and writes it as the concrete class SubmitboxRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SubmitboxREST;
import com.dravanix.dto.rest.SubmitboxSettingsREST;
import com.dravanix.dto.rest.wrapper.SubmitboxRESTWrapper;

/**
 * A submit box together with the settings that apply to it.
 */
@JsonSerialize(as = SubmitboxRESTWrapper.class)
@JsonDeserialize(as = SubmitboxRESTWrapper.class)
public interface DRAVANIXSubmitBoxWrapper extends DRAVANIXErrorWrapper {

	public SubmitboxREST getSubmitbox();

	public SubmitboxSettingsREST getSettings();

}
