package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidkeystore.AndroidKeyStoreProvider;
import dssserver.DssServer;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeletePfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSImportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/** A certificate's key pair kept on the server under a recovery password (PFX), against the DSS server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDSSNativeLibraryWrapper.class)
public class CertificateBackupTest {
  private DssServer server;
  private final AtomicReference<Object> result = new AtomicReference<>();

  @Before
  public void setUp() throws Exception {
    AndroidKeyStoreProvider.install();
    server = DssServer.start(0, 0);
    MyDssInitTest.startSdk();
  }

  @After
  public void tearDown() {
    server.stop();
    MyDss.destroy();
  }

  private Object awaitResult() throws InterruptedException {
    MyDssInitTest.await(() -> result.get() != null);
    return result.getAndSet(null);
  }

  /** Each callback puts what it got (a result, Boolean.TRUE for a plain success, or the error) in result. */
  private final class Results implements DSSUserCallback, DSSKeyInfoCallback, DSSCertificateNetworkCallback,
      DSSCertificatesNetworkCallback, DSSExportPfxCallback, DSSImportPfxCallback, DSSDeletePfxCallback {
    @Override public void success(DSSUser user) { result.set(user); }
    @Override public void success(DSSUser user, KeyInfo keyInfo) { result.set(keyInfo); }
    @Override public void success(DSSCertificate certificate) { result.set(certificate); }
    @Override public void success(DSSCertificate[] certificates) { result.set(certificates[0]); }
    @Override public void success() { result.set(Boolean.TRUE); }
    @Override public void error(DSSError error) { result.set(error); }
    @Override public void error(DSSNetworkError error) { result.set(error); }
  }

  private final Results results = new Results();

  private DSSCertificate listed(DSSUser user) throws InterruptedException {
    DSSCertificatesManager.listCertificates(user, (DSSCertificatesNetworkCallback) results);
    return (DSSCertificate) awaitResult();
  }

  @Test
  public void theKeyPairIsSavedRestoredWithTheRecoveryPasswordOnlyAndRemoved() throws Exception {
    SyraVoManagerNonQual.createDSSUser("ivan", null, server.serviceUrl(), "phone", null, (DSSUserCallback) results);
    DSSUser user = (DSSUser) awaitResult();
    // A key pair on this phone, and a certificate issued for the request made with it.
    DSSKeysManagerNonQual.createKeyPair(user, results);
    KeyInfo keyInfo = (KeyInfo) awaitResult();
    DSSCertificatesManager.createCertificate(user, 1, "template", Collections.singletonMap("CN", "Ivan"), results);
    DSSCertificate certificate = (DSSCertificate) awaitResult();
    keyInfo.requestId = certificate.dssCertificateRequestId;
    assertTrue(_StorageManager.getInstance().updateKeyPair(keyInfo));
    assertTrue(DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(user, certificate));
    assertFalse(DSSCertificatesManagerNonQual.isCertificateInstalled(user, certificate));
    DSSCertificatesManagerNonQual.installCertificate(user, certificate, results);
    assertEquals(user, awaitResult());
    assertTrue(DSSCertificatesManagerNonQual.isCertificateInstalled(user, certificate));

    DSSCertificatesManagerNonQual.exportPfx(user, certificate, null, "recovery-1", results);
    assertEquals(Boolean.TRUE, awaitResult());
    assertTrue(listed(user).isArchived());

    DSSCertificatesManagerNonQual.importPfx(user, certificate, null, "recovery-2", results);
    DSSError wrongPassword = (DSSError) awaitResult();
    assertEquals(DSSError.DSS_ERROR_NATIVE_FUNCTION_FAILED, wrongPassword.getType());
    int keysBefore = DSSKeysManagerNonQual.getKeysForUser(user).size();
    DSSCertificatesManagerNonQual.importPfx(user, certificate, null, "recovery-1", results);
    assertEquals(Boolean.TRUE, awaitResult());
    assertEquals(keysBefore + 1, DSSKeysManagerNonQual.getKeysForUser(user).size());

    DSSCertificatesManagerNonQual.deletePfx(user, certificate, results);
    assertEquals(Boolean.TRUE, awaitResult());
    assertFalse(listed(user).isArchived());
    DSSCertificatesManagerNonQual.importPfx(user, certificate, null, "recovery-1", results);
    assertEquals(6, ((DSSNetworkError) awaitResult()).getType());
  }
}
