/*
 * Forms the top-level register request body and inherits ErrorRESTWrapper's fields, which also
 * count in equals and hashCode.
 */
package com.dravanix.e2ee.domain.secupass.rest;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SecuPassXInputRESTWrapper extends ErrorRESTWrapper {

    private SecuPassXInputREST secuPassXInput;

}
