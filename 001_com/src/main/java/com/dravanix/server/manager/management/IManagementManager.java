/*
 * Extends the management service contract unchanged, giving it a type in this server manager
 * package.
 */
package com.dravanix.server.manager.management;

import com.dravanix.service.IManagementService;

public interface IManagementManager extends IManagementService {
}
