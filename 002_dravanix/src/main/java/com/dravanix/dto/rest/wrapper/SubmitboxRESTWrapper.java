package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SubmitboxREST;
import com.dravanix.dto.rest.SubmitboxSettingsREST;
import com.dravanix.model.rest.wrapper.DRAVANIXSubmitBoxWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A submit box together with the settings that apply to it. The error lists the reasons when the
 * box cannot be used.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SubmitboxRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSubmitBoxWrapper {

	@Getter
	@Setter
	private SubmitboxREST submitbox;

	@Getter
	@Setter
	private SubmitboxSettingsREST settings;
}
