/*
 * Privileged action that builds a License through LicenseUtility and runs only its hash check; it
 * returns null, and reflection or license errors propagate.
 */
package ru.ZalteVio.JCP.tools;

import java.lang.reflect.InvocationTargetException;
import java.security.PrivilegedExceptionAction;

final class LicenseHashCheckAction implements PrivilegedExceptionAction {

  @Override
  public Object run() 
      throws IllegalAccessException, InstantiationException, NoSuchMethodException,
          InvocationTargetException, LicenseException {
    LicenseUtility.constructLicenseObject(License.class).checkHashOnly();
    return null;
  }

}
