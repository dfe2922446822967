package com.dravanix.model.rest;

/**
 * Information about a server, as carried by {@code ServerInformationRESTWrapper}.
 */
public interface DRAVANIXServerInformation {

}
