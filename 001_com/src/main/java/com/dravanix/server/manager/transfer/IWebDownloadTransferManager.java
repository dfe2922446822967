package com.dravanix.server.manager.transfer;

/**
 * A special extension of the download transfer manager interface.
 */
public interface IWebDownloadTransferManager extends IDownloadTransferManager {

}
