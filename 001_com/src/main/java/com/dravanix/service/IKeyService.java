/*
 * Service interface with no members beyond those IService declares.
 */
package com.dravanix.service;

public interface IKeyService extends IService {

}
