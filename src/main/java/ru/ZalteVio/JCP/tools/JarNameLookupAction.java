/*
 * Privileged action that loads the named class, asks JarChecker.getJAR for its JAR and returns
 * that JAR's name. It returns null on any failure or when no JAR is found.
 */
package ru.ZalteVio.JCP.tools;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.jar.JarFile;

final class JarNameLookupAction implements PrivilegedAction {

  final String className;
  final boolean stripDirectories;

  JarNameLookupAction(String className, boolean stripDirectories) {
    this.className = className;
    this.stripDirectories = stripDirectories;
  }

  @Override
  public Object run() {
    String jarName = null;
    JarFile jar = null;
    try {
      // Find the JAR the class was loaded from
      jar = JarChecker.getJAR(Class.forName(className));
      if (jar != null) {
        // Extract the JAR's name
        jarName = jar.getName();
        if (stripDirectories) {
          int lastIndexOfSeparator = jarName.lastIndexOf(File.separatorChar);
          // For "/lib/a.jar" on a '/' platform this yields "a.jar"; a name without a separator
          // stays whole.
          if (lastIndexOfSeparator != -1)
            jarName = jarName.substring(lastIndexOfSeparator + 1);
        }
      }
    } catch (NoClassDefFoundError | Exception ignore) {
    }
    // This runs outside the try, so a JAR that was obtained is closed even when a later step
    // failed.
    if (jar != null)
      try { jar.close(); } catch (IOException ignore) { }
    return jarName;
  }

}
