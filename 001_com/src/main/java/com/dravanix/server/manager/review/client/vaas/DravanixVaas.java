/*
 * Wraps the VaaS client so that it needs no connection lifecycle and scans one stream at a time.
 * connect, disconnect and close do nothing, and forStream passes the caller's UUID to the parent's
 * stream scan.
 */
package com.dravanix.server.manager.review.client.vaas;

import com.dravanix.server.manager.review.IVaas;

import de.gdata.vaas.Vaas;
import de.gdata.vaas.VaasConfig;
import de.gdata.vaas.authentication.IAuthenticator;
import de.gdata.vaas.exceptions.VaasAuthenticationException;
import de.gdata.vaas.exceptions.VaasClientException;
import de.gdata.vaas.exceptions.VaasServerException;
import de.gdata.vaas.messages.VaasVerdict;
import de.gdata.vaas.options.ForStreamOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.NonNull;

public class DravanixVaas extends Vaas implements IVaas {
	/**
	 * Taken for the whole of each forStream call, so concurrent scans on one instance run one
	 * after another. No other method takes this lock.
	 */
	private final Lock connectLock = new ReentrantLock();

	public DravanixVaas(@NonNull VaasConfig config, @NonNull IAuthenticator authenticator) {
		super(config, authenticator);
	}

	/**
	 * All three lifecycle overrides are empty, so they may be called in any order, or not at all,
	 * before or after scanning.
	 */
	@Override
	public void close() throws Exception {
		// have no open connection
	}

	@Override
	public void connect() throws IOException, InterruptedException, VaasAuthenticationException, TimeoutException {
		// no need to connect
	}

	@Override
	public void disconnect() throws InterruptedException {
		// no op
	}

	@Override
	public VaasVerdict forStream(final InputStream stream, final long length, final UUID uuid)
			throws InterruptedException, VaasClientException, VaasServerException, VaasAuthenticationException {
		// The lock is taken before the try, so the finally block only unlocks a lock this thread
		// holds.
		this.connectLock.lock();

		try {
			// A null uuid throws here, inside the try, so the lock is still released. The options
			// carry the UUID in string form.
			return super.forStream(stream, length, new ForStreamOptions(false, uuid.toString()));
		} finally {
			this.connectLock.unlock();
		}
	}

}
