/*
 * Quartz job that clears the two-factor authenticator's lists on each enabled run, using the
 * single-transaction base class with SUPPORTS propagation.
 */
package com.dravanix.server.cron;

import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;

/***begin-javadoc***
 * class: com.dravanix.server.cron.ClearTfaFailuresCronBean
 * Cron to clear list of tfa failures.
 ***end-javadoc***/
@Component
public class ClearTfaFailuresCronBean extends AbstractExecuteInOneTransactionCronBean {

	private TwoFactorAuthenticator twoFactorAuthenticator;

	@Override
	public void doExecuteInOneTransaction() {
		twoFactorAuthenticator.clearLists();
	}

	/**
	 * Must be injected before the first run, because doExecuteInOneTransaction calls the
	 * authenticator without a null check.
	 */
	@Autowired
	public void setTwoFactorAuthenticator(TwoFactorAuthenticator twoFactorAuthenticator) {
		this.twoFactorAuthenticator = twoFactorAuthenticator;
	}

	@Override
	protected int getJobTransactionDefinition() {
		// Overrides the base default of a new transaction: the run joins a surrounding transaction
		// if one exists and otherwise runs without one.
		return TransactionDefinition.PROPAGATION_SUPPORTS;
	}
}
