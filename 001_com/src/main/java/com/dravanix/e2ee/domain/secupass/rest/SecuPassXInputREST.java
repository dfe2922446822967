/*
 * Holds the register request's optional v1 and v2 SecuPass inputs; the register endpoint chooses
 * its service by which ones are null.
 */
package com.dravanix.e2ee.domain.secupass.rest;

import com.dravanix.e2ee.domain.secupass.application.SecuPassInput;
import com.dravanix.e2ee.domain.secupass.application.SecuPassV2Input;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecuPassXInputREST {

    private SecuPassInput secuPassInput;

    private SecuPassV2Input secuPassV2Input;

}
