/*
 * Contract for reading the change history of a form by UUID.
 */
package com.dravanix.server.manager.secuform;

import com.dravanix.server.model.SecuFormHistoryData;

import java.util.List;

public interface ISecuFormHistoryManager {
	List<SecuFormHistoryData> getHistory(String uuid);

}
