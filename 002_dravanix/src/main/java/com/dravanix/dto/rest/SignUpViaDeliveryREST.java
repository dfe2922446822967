package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSignUp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Signs up the recipient of a delivery: the delivery and address of the DAR code request plus
 * the new password, the language and the DAR code (when one is required).
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SignUpViaDeliveryREST extends SendDarCodeViaDeliveryREST implements DRAVANIXSignUp {

	@ToString.Exclude
	private String password;

	private String darCode;

	private String language;

}
