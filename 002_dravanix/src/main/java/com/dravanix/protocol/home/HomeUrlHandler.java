/*
 * URL stream handler whose openConnection answers every request with a new HomeConnection for the
 * given URL.
 */
package com.dravanix.protocol.home;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HomeUrlHandler extends URLStreamHandler {

  @Override
  protected URLConnection openConnection(URL url) throws IOException {
    return new HomeConnection(url);
  }

}
