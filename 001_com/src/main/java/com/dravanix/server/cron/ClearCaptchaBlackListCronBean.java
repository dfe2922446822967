/*
 * Quartz job that clears the captcha manager's lists on each enabled run, using the
 * single-transaction base class with SUPPORTS propagation.
 */
package com.dravanix.server.cron;

import com.dravanix.server.manager.captcha.ICaptchaManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;

/***begin-javadoc***
 * class: com.dravanix.server.cron.ClearCaptchaBlackListCronBean
 * Cron to clear the captcha lists.
 ***end-javadoc***/
@Component
public class ClearCaptchaBlackListCronBean extends AbstractExecuteInOneTransactionCronBean {

	private ICaptchaManager captchaManager;

	@Override
	public void doExecuteInOneTransaction() {
		captchaManager.clearLists();
	}

	/**
	 * Injects the bean qualified as captchaManager; it must be set before the first run, because
	 * doExecuteInOneTransaction uses it without a null check.
	 */
	@Autowired
	public void setCaptchaManager(@Qualifier("captchaManager") ICaptchaManager captchaManager) {
		this.captchaManager = captchaManager;
	}

	@Override
	protected int getJobTransactionDefinition() {
		// SUPPORTS joins a surrounding transaction if one exists and otherwise runs without one,
		// replacing the base default of a new transaction.
		return TransactionDefinition.PROPAGATION_SUPPORTS;
	}
}
