/*
 * Contract for exceptions that expose string key-value details beyond their message.
 */
package com.dravanix.exception;

import java.util.Map;

@FunctionalInterface
public interface IMetadataHoldingException {

	Map<String, String> getMetadata();
}
