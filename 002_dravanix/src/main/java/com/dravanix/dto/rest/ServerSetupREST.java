/*
 * Carries initial server setup inputs over REST: admin email, password and password salt, base URL
 * and license key.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXServerSetup;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Generated toString, equals and hashCode use all five fields, and the all-args constructor
 * follows their declared order.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ServerSetupREST implements DRAVANIXServerSetup {

    private String adminEmailAddress;

    private String adminPassword;

    private String adminPasswordGenerationSalt;

    private String baseURL;

    private String licenseKey;
}
