/*
 * Privileged action that opens a connection to the stored URL and returns it, letting any
 * IOException propagate to the caller.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

final class UrlConnectionAction implements PrivilegedExceptionAction {

  final URL url;

  UrlConnectionAction(URL url) {
    this.url = url;
  }

  @Override
  public Object run() throws IOException {
    return url.openConnection();
  }

}
