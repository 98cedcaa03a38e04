/*
 * Privileged action that expands LocalMutex.PATH with PropertyExpander and passes it with the
 * stored path to ExpandedPathResolver.resolve, returning that result.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

final class ExpandedPathAction implements PrivilegedExceptionAction {

  final String path;

  ExpandedPathAction(String path) {
    this.path = path;
  }

  @Override
  public Object run() throws IOException, ExpandException {
    return ExpandedPathResolver.resolve(PropertyExpander.expand(LocalMutex.PATH), path);
  }

}
