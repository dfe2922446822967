/*
 * Contract for content that can be checked for existence, named, measured, fingerprinted, read,
 * possibly written and disposed; BaseResource supplies defaults.
 */
package com.dravanix.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IResource {

  void dispose();

  boolean exists();

  String getAbsolutePath();

  String getFingerprint();

  long getLength();

  String getName();

  String getSystemId();

  boolean isReadable();

  boolean isWriteable();

  InputStream openInputStream() throws IOException;

  OutputStream openOutputStream() throws IOException;

}
