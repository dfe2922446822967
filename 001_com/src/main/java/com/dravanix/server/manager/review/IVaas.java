package com.dravanix.server.manager.review;

import de.gdata.vaas.exceptions.VaasAuthenticationException;
import de.gdata.vaas.exceptions.VaasClientException;
import de.gdata.vaas.exceptions.VaasServerException;
import de.gdata.vaas.messages.VaasVerdict;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * This is the scan client contract. AutoCloseable lets close() throw any Exception and allows
 * try-with-resources. Its TimeoutException is java.util.concurrent's, not the netty one that
 * GDataReviewProvider catches. Passing -1 as fileSize means the length is unknown. DummyVaasClient
 * implements it for the testing stage, with connection methods that do nothing beyond logging and
 * a fixed CLEAN verdict. Callers must handle the full checked exception list of forStream even
 * when using that dummy.
 */
public interface IVaas extends AutoCloseable {
	/**
	 * Establishes a connection to the VaaS backend and authenticate itself at the backend if required.
	 * 
	 * @throws IOException
	 *             If connection to the VaaS backend could not be established as websocket
	 * @throws InterruptedException
	 *             Interrupts the calling thread if it is stopped.
	 * @throws VaasAuthenticationException
	 *             Authentication at the VaaS backend is not possible due invalid credentials or not otherwise set
	 *             account
	 * @throws TimeoutException
	 *             Timeout between connection request an authentication answer is reached
	 */
	void connect() throws IOException, InterruptedException, VaasAuthenticationException, TimeoutException;

	/**
	 * Disconnects from the VaaS backend if connection is established.
	 * 
	 * @throws InterruptedException
	 *             Interrupts the calling thread if it is stopped.
	 */
	void disconnect() throws InterruptedException;	

	/**
	 * Returns a {@link VaasVerdict} from which file decisions can be made one.
	 * 
	 * @param inputStream
	 *            Input stream to the file to analyze
	 * @param fileSize
	 *            The file size of the input stream in bytes. If the file size is unknown use <code>-1</code>.
	 * @param httpCorrelationId
	 *            A UUID which can be used to correlate further processes after the VaaS analyze is done.
	 * @return A {@link VaasVerdict} object with verdict and additional information.
	 * @throws ExecutionException
	 *             When a computation threw an exception
	 * @throws InterruptedException
	 *             Interrupts the calling thread if it is stopped
	 * @throws TimeoutException
	 *             When the timeout will expire before the task is completed
	 * @throws VaasClientException
	 *             If an error occurred on client side.
	 * @throws VaasServerException
	 *             If an error occurred in the VaaS backend.
	 * @throws VaasAuthenticationException
	 *             Authentication at the VaaS backend is not possible due invalid credentials or not otherwise set
	 *             account
	 */
	VaasVerdict forStream(InputStream inputStream, long fileSize, UUID httpCorrelationId)
			throws ExecutionException, InterruptedException, TimeoutException, VaasClientException, VaasServerException, VaasAuthenticationException;
}
