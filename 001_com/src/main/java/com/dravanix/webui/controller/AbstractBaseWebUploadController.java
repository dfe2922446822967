/*
 * A base upload controller that keeps the fully qualified names of eleven exception types. They
 * cover recipient and sender checks, global, transfer and submit quotas, upload size, file type,
 * deliveries without files, body and subject length, and share invitations.
 */
package com.dravanix.webui.controller;

import com.dravanix.exception.DeliveryWithoutFilesNotAllowedException;
import com.dravanix.exception.FileNotAllowedException;
import com.dravanix.exception.GlobalQuotaReachedException;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.SenderNotLicensedException;
import com.dravanix.exception.SubmitQuotaReachedException;
import com.dravanix.exception.transfer.MaxUploadSizeExceededException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.exception.validation.MaxBodyLengthException;
import com.dravanix.exception.validation.MaxSubjectLengthException;

public class AbstractBaseWebUploadController implements IBaseWebUploadController {

	/**
	 * Names come from class literals via getName, so a renamed exception class stays in step. The
	 * array is package-private, visible only within com.dravanix.webui.controller.
	 */
	static final String[] POSSIBLE_EXCEPTION_CLASS_NAMES = new String[] {
			RecipientNotAllowedException.class.getName(),
			SenderNotLicensedException.class.getName(),
			GlobalQuotaReachedException.class.getName(),
			MaxUploadSizeExceededException.class.getName(),
			TransferQuotaExceededException.class.getName(),
			FileNotAllowedException.class.getName(),
			SubmitQuotaReachedException.class.getName(),
			DeliveryWithoutFilesNotAllowedException.class.getName(),
			MaxBodyLengthException.class.getName(),
			MaxSubjectLengthException.class.getName(),
			InviteUserToShareException.class.getName()
	};

}
