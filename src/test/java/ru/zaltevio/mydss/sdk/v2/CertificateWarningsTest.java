/*
 * Checks that CertificateUtilsKtKt.findCertificateToDisplay picks a certificate until its warning
 * has been recorded in ApplicationSettings. Each of four one-certificate cases first expects that
 * certificate back. After addWarningCertificate records the case's id with its WarningType, it
 * expects null. The certificates come from importFromAPI JSON, and one user and one settings
 * object serve all the cases.
 */
package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ad.ApplicationSettings;
import ad.WarningType;
import app.certificates.CertificateUtilsKtKt;

/**
 * The certificate a users-list row and the account's warning panel point at, until the person closes its
 * warning (in the SDK's package, which makes certificates as the server's answers do).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertificateWarningsTest {
  /**
   * Builds the JSON with ids taken from the state: "hold" gives cid "c-hold" and rid "r-hold".
   * notBefore is one day ago and notAfter is now plus the given seconds, so -86400 yields a
   * certificate that expired a day ago.
   */
  private static DSSCertificate certificate(String type, String state, long notAfterFromNow) {
    long now = System.currentTimeMillis() / 1000;
    return new DSSCertificate().importFromAPI("{\"type\":\"" + type + "\",\"state\":\"" + state + "\",\"cid\":\"c-" + state
        + "\",\"rid\":\"r-" + state + "\",\"content\":\"\",\"notBefore\":" + (now - 86400) + ",\"notAfter\":" + (now + notAfterFromNow) + "}");
  }

  @Test
  public void aClosedWarningIsNoLongerShown() {
    ApplicationSettings settings = new ApplicationSettings(RuntimeEnvironment.getApplication(), new Gson());
    DSSUser user = new DSSUser();
    // Each row holds the certificate, the id under which its warning is closed, and the warning
    // type. The rejected request is closed by its rid and the others by their cid. The "not_valid"
    // certificate still has a year left and is nonetheless closed as Expire.
    Object[][] cases = {
        {certificate("Crt", "active", -86400), "c-active", WarningType.Expire},
        {certificate("Crt", "not_valid", 86400 * 365), "c-not_valid", WarningType.Expire},
        {certificate("Crt", "hold", 86400 * 365), "c-hold", WarningType.Hold},
        {certificate("Req", "rejected", 86400 * 365), "r-rejected", WarningType.Rejected},
    };
    for (Object[] c : cases) {
      DSSCertificate[] certificates = {(DSSCertificate) c[0]};
      // assertSame requires the very object from the array, not an equal copy.
      assertSame(c[0], CertificateUtilsKtKt.findCertificateToDisplay(certificates, user, settings));
      // The ids differ from case to case, so a warning closed in one case does not hide the next
      // case's certificate.
      settings.addWarningCertificate((String) c[1], (WarningType) c[2]);
      assertNull(CertificateUtilsKtKt.findCertificateToDisplay(certificates, user, settings));
    }
  }
}
