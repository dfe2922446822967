/*
 * Declares submit-box operations: creating an upload ticket for a box UUID with uploader details
 * and two flags, finding a box by name, and checking usability.
 */
package com.dravanix.service;

import com.dravanix.model.ISubmitBox;
import com.dravanix.model.transfer.IUploadTicket;

import java.util.Collection;

public interface ISubmitService extends IService {

    IUploadTicket createSubmitTicket(String submitBoxUuid, String uploader, String email, String note, boolean sendReceipt,
                                     boolean clientEncryption);

    ISubmitBox findSubmitBoxAndCheckRoleByName(String name);

    Collection<String> checkSubmitBoxIsUsable(ISubmitBox submitBox);

}
