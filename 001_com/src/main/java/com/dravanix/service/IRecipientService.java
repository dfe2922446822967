/*
 * Single-method lookup of recipient addresses matching a pattern, capped by the limit.
 */
package com.dravanix.service;

import java.util.List;

@FunctionalInterface
public interface IRecipientService extends IService {

	List<String> findRecipientAddressesBySearchPattern(String searchPattern, int limit);

}
