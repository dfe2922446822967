package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXApiInfo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Describes the server to API clients: version and build, the supported API levels and the
 * enabled features (SECUPASS, DATAROOMS, SECURE_MAIL).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class ApiInfoREST implements DRAVANIXApiInfo {

	private String version;

	private String build;

	private List<String> apiLevels;

	private List<String> features;

}
