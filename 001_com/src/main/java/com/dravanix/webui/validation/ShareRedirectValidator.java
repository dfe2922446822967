/*
 * Validates a request to redirect a delivery share to another recipient. The share UUID must be
 * present and well formed, then the address must be a non-blank email, and each stage stops on
 * error so the service lookups run only on such input. For a security level above zero, the
 * address must belong to a known user. That user must also already be a recipient of the share's
 * delivery, or else the address must equal the share owner's address.
 */
package com.dravanix.webui.validation;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.service.IDeliveryService;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.form.RecipientFormBean;
import com.dravanix.webui.util.WebUiValidationUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class ShareRedirectValidator implements Validator {

	public static final String ADDRESS_FIELD = "address";

	@Autowired
	private IDeliveryService deliveryService;

	private IUserManager userManager;

	@Autowired
	public void setUserManager(IUserManager userManager) {
		this.userManager = userManager;
	}

	@Override
	public boolean supports(Class<?> aClass) {
		return ReflectionUtil.getRealClass(aClass).equals(RecipientFormBean.class);
	}

	@Override
	public void validate(Object target, Errors errors) {
		RecipientFormBean recipientFormBean = (RecipientFormBean) target;

		ValidationUtils.rejectIfEmpty(errors, "deliveryShareUuid", "required.field");
		if(!ValidationUtil.isValidUUID(recipientFormBean.getDeliveryShareUuid())){
			errors.rejectValue("deliveryShareUuid", "required.field");
		}
		if (errors.hasErrors()) {
			return;
		}

		ValidationUtils.rejectIfEmptyOrWhitespace(errors, ADDRESS_FIELD, "required.email");
		WebUiValidationUtil.rejectIfNotEmail(errors, ADDRESS_FIELD, "email.invalid");
		if(errors.hasErrors()) {
			return;
		}

		IUser recipient = userManager.findUserByEmail(recipientFormBean.getAddress());
		// At security level 0, any well-formed address passes, even one with no user account.
		if (recipient == null && recipientFormBean.getSecurityLevel() > 0) {
			errors.rejectValue(ADDRESS_FIELD, "share.redirect.wrong.recipient.message");
		}
		if(errors.hasErrors()) {
			return;
		}

		//Abfragen, ob wir an den richtigen empfänger weiterschicken
		if (recipientFormBean.getSecurityLevel() > 0 &&
				deliveryService.findDeliveryByDeliveryShareUuidAndRecipient(recipientFormBean.getDeliveryShareUuid(), recipient) == null) {
			// Reached only when the recipient has no delivery for this share, in which case the
			// redirect is still allowed if the address is the owner's own.
			IDeliveryShare share = deliveryService.findDeliveryShareByUuid(recipientFormBean.getDeliveryShareUuid());
			// StringUtils.equals is case-sensitive, so addresses that differ only in letter case
			// are rejected.
			if (!StringUtils.equals(recipientFormBean.getAddress(), share.getOwner().getShareMember().getAddress())) {
				errors.rejectValue(ADDRESS_FIELD, "share.redirect.wrong.recipient.message");
			}
		}
	}
}
