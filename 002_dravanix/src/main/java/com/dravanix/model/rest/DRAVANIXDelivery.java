package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A delivery, identified by its uuid only. Written through this interface, so any
 * implementation (also a lambda) gives the single property uuid.
 */
@JsonSerialize(as = DRAVANIXDelivery.class)
public interface DRAVANIXDelivery extends DRAVANIXObject {

}
