/*
 * Constructing the instance logs the version, then runs the self-test, the random check and
 * resource loading in that order. Any failure is logged as fatal and rethrown as a
 * ProviderException. check takes the instance from StarterInstanceHolder and runs
 * SelfTester_JCP.checkClass on the given class.
 */
package ru.ZalteVio.JCP.tools;

import java.security.ProviderException;

import ru.ZalteVio.JCP.JCP;
import ru.ZalteVio.JCP.Random.CPRandom;
import ru.ZalteVio.JCP.pref.JCPRes;

public final class Starter {
  
  private static final String BEGIN_MSG = 
      "Loading JCP ";
  
  private static final String ERROR_MSG = 
      "ERROR occurred during loading JCP";
  
  private static final String OK_MSG = 
      "JCP has been loaded.";

  
  Starter() {
    
    JCPLogger.info(BEGIN_MSG + 
        JCP.getProductVersion() + "." + JCP.getProductBuild());

    try {
      SelfTester_JCP.check();
      CPRandom.check();
      JCPRes.load();
    } catch (Throwable ex) {
      JCPLogger.fatal(ERROR_MSG, ex);
      // The unchecked ProviderException keeps the original Throwable, even an Error, as its cause
      // through initCause.
      ProviderException e = new ProviderException(ex.getMessage());
      e.initCause(ex);
      throw e;
    }
    JCPLogger.info(OK_MSG);
  }

  public static void check(Class c) {
    getInstance().checkInternal(c);
  }

  private void checkInternal(Class c) {
    SelfTester_JCP.checkClass(c);
  }

  private static Starter getInstance() {
    return StarterInstanceHolder.INSTANCE;
  }
  
}
