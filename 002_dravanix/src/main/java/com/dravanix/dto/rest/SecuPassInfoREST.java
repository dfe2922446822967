/*
 * Reports two boolean flags over REST; equality and hashCode are generated from both fields only,
 * with no superclass involved.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSecuPassInfo;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class SecuPassInfoREST implements DRAVANIXSecuPassInfo {

    private boolean v2Enabled;

    private boolean v3Enabled;
}
