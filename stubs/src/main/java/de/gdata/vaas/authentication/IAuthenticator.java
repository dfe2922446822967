/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (VaasConfiguration hands one to DravanixVaas): gives the bearer token that a scan request carries.
 */
package de.gdata.vaas.authentication;

import de.gdata.vaas.exceptions.VaasAuthenticationException;

/**
 * Source of the access token for the scanning service.
 */
public interface IAuthenticator {
    /**
     * @return a valid access token, sent as "Authorization: Bearer &lt;token&gt;"
     * @throws VaasAuthenticationException if no token could be had
     * @throws InterruptedException        if the thread was interrupted while asking for one
     */
    String getToken() throws VaasAuthenticationException, InterruptedException;
}
