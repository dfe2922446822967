package com.dravanix.server.rest;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The annotation lets Jackson write this property-less class instead of failing on an empty bean.
 */
@JsonSerialize
@SuppressWarnings("java:S2094")
public class EmptyJsonResponse {

    // Empty body serialized as an empty JSON object

}
