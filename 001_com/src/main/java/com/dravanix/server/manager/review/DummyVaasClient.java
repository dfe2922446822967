package com.dravanix.server.manager.review;

import de.gdata.vaas.messages.UrlReport;
import de.gdata.vaas.messages.VaasVerdict;

import java.io.InputStream;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * This bean exists only when dravanix.stage is "testing". Every scan then reports CLEAN without
 * reading the stream, so nothing is really checked at that stage.
 */
@Log4j2
@ConditionalOnProperty(value = "dravanix.stage", havingValue = "testing")
@Component
public class DummyVaasClient implements IVaas {

  @Override
  public void close() throws Exception {

  }

  @Override
  public void connect() {
    log.warn("#####################################################");
    log.warn("Using dummy Vaas client, this should not be used in production");
    log.warn("#####################################################");
  }

  @Override
  public void disconnect() {

  }

  @Override
  public VaasVerdict forStream(final InputStream stream, final long contentLength, final UUID guid) {
    log.info("Using dummy Vaas client, returning CLEAN verdict");
    // The verdict comes from a fixed JSON report, so the stream, length and guid are all ignored.
    return new VaasVerdict(UrlReport.fromJson("{\"verdict\":\"CLEAN\", \"mime_type\":\"application/pdf\"}"));
  }
}
