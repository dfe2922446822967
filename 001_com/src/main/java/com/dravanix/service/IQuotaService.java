/*
 * Reports storage used per address and system-wide, and the bytes still available.
 */
package com.dravanix.service;

public interface IQuotaService extends IService {

	Long getCurrentSpaceUsed(String emailAddress);

	Long getCurrentSpaceUsedOnSystem();

	Long getBytesAvailableForUser(String emailAddress);

}
