/*
 * Requires the three values produced during key generation to be non-empty: the PEM public key,
 * the encrypted private key and the salt. Each missing one is rejected with the same generation
 * error code. The fields are checked independently, so all three can be reported at once.
 */
package com.dravanix.webui.validation;

import com.dravanix.service.IAccountService;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.form.SecuPassFormBean;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class SetSecuPassValidator implements Validator {

	protected static final String SET_SECU_GENERATION_ERROR = "set.secupass.generation.error";

	@Autowired
	protected IAccountService accountService;

	@Override
	public boolean supports(Class<?> aClass) {
		// Matches when the unwrapped class is SecuPassFormBean or one of its supertypes.
		return ReflectionUtil.getRealClass(aClass).isAssignableFrom(SecuPassFormBean.class);
	}

	@Override
	public void validate(Object target, Errors errors) {
		SecuPassFormBean secupassFormBean = (SecuPassFormBean) target;

		// StringUtils.isEmpty treats both null and "" as missing, but a whitespace-only value
		// passes.
		if (StringUtils.isEmpty(secupassFormBean.getPemFormattedPublicKey())) {
			errors.rejectValue("pemFormattedPublicKey", SET_SECU_GENERATION_ERROR);
		}

		if (StringUtils.isEmpty(secupassFormBean.getEncryptedPrivateKey())) {
			errors.rejectValue("encryptedPrivateKey", SET_SECU_GENERATION_ERROR);
		}

		if (StringUtils.isEmpty(secupassFormBean.getSalt())) {
			errors.rejectValue("salt", SET_SECU_GENERATION_ERROR);
		}
	}

}
