/*
 * Default behaviour for resources: readable but not writeable, length -1 for unknown, no
 * fingerprint (null) and a dispose that only logs.
 */
package com.dravanix.resolver;

import java.io.IOException;
import java.io.OutputStream;

import lombok.extern.log4j.Log4j2;

@Log4j2
public abstract class BaseResource implements IResource {

  @Override
  public void dispose() {
    log.debug("Disposing resource");
  }

  @Override
  public String getFingerprint() {
    return null;
  }

  @Override
  public long getLength() {
    return -1;
  }

  @Override
  public boolean isReadable() {
    return true;
  }

  @Override
  public boolean isWriteable() {
    return false;
  }

  /**
   * Writing is refused here, so subclasses that can write must override this and should also
   * report isWriteable as true.
   */
  @Override
  public OutputStream openOutputStream() throws IOException {
    throw new UnsupportedOperationException("This operation is not implemented @ abstract base class level!");
  }
}
