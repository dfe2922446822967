package com.dravanix.service;

import com.dravanix.model.transfer.IUploadTicket;

/**
 * Service dedicated to upload functions
 */
public interface IUploadService extends IService {

    /**
     * Finds the upload ticket by share uuid
     *
     * @param shareUuid the share uuid
     * @return upload ticket
     */
    IUploadTicket findUploadTicketByShareUuid(String shareUuid);

}
