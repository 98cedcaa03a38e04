/*
 * Exercises the SDK's DSS client through its managers against a local DssServer. setUp starts the
 * server and then a fully started SDK through MyDssInitTest.startSdk, and tearDown stops both.
 * Each test passes a manager call one of the callbacks, which all write into the shared result.
 * awaitResult then polls until something arrives, takes it and clears it, so calls and waits must
 * alternate one to one. Callers cast the result to the type they expect: a value, a DSSError or a
 * DSSNetworkError.
 */
package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dssserver.DssServer;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/** The SDK's DSS client through its managers, against the DSS server stand-in (stubs/dss-server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDSSNativeLibraryWrapper.class)
public class NetworkManagerTest {
  private DssServer server;
  /** What reached the callback last: a result, a DSSError or a DSSNetworkError. */
  private final AtomicReference<Object> result = new AtomicReference<>();

  @Before
  public void setUp() throws Exception {
    // The server starts before the SDK, which MyDssInitTest brings past every security warning.
    server = DssServer.start(0, 0);
    MyDssInitTest.startSdk();
  }

  @After
  public void tearDown() {
    server.stop();
    MyDss.destroy();
  }

  /**
   * getAndSet(null) empties the slot so the next awaitResult waits for a fresh answer rather than
   * returning this one again.
   */
  private Object awaitResult() throws InterruptedException {
    MyDssInitTest.await(() -> result.get() != null);
    return result.getAndSet(null);
  }

  private final DSSPolicyNetworkCallback policyCallback = new DSSPolicyNetworkCallback() {
    @Override public void success(DSSParams params) { result.set(params); }
    @Override public void error(DSSNetworkError error) { result.set(error); }
  };
  /**
   * A user call can fail either as a DSSError or as a DSSNetworkError; both overloads store into
   * the same slot.
   */
  private final DSSUserCallback userCallback = new DSSUserCallback() {
    @Override public void success(DSSUser user) { result.set(user); }
    @Override public void error(DSSError error) { result.set(error); }
    @Override public void error(DSSNetworkError error) { result.set(error); }
  };
  private final DSSCertificatesNetworkCallback certificatesCallback = new DSSCertificatesNetworkCallback() {
    @Override public void success(DSSCertificate[] certificates) { result.set(certificates); }
    @Override public void error(DSSNetworkError error) { result.set(error); }
  };

  @Test
  public void thePolicyIsTheServersAndStopsSelfRegistration() throws Exception {
    // The policy the server answers with: registration disabled, an activation code length of 6
    // and password policy 2.
    server.setPolicy(new JSONObject("{\"selfRegistrationEnabled\":false,\"activationCodeLength\":6,"
        + "\"keyProtectionFlags\":{\"passwordPolicy\":2}}"));
    DSSPolicyManager.getDSSParams(server.serviceUrl(), policyCallback);
    DSSParams policy = (DSSParams) awaitResult();
    // Both values come from the server's JSON, so the SDK parses them into DSSParams fields.
    assertEquals(6, policy.activationCodeLength);
    assertEquals(2, policy.keyProtectionFlags.passwordPolicy);

    // With self-registration disabled on the server, createDSSUser yields network error type 10
    // and no user.
    SyraVoManagerNonQual.createDSSUser("ivan", null, server.serviceUrl(), "phone", null, userCallback);
    assertEquals(10, ((DSSNetworkError) awaitResult()).getType());
  }

  @Test
  public void aRegisteredUserGetsItsCertificatesUntilItsDeviceIsRevoked() throws Exception {
    // Under the server's default policy, registration succeeds and returns an activated user.
    SyraVoManagerNonQual.createDSSUser("ivan", null, server.serviceUrl(), "phone", null, userCallback);
    DSSUser user = (DSSUser) awaitResult();
    assertTrue(user.isActivated());

    // kConf signs the request, kAuth the listing: the server checks both HMACs.
    DSSCertificatesManager.createCertificate(user, 1, "template", Collections.singletonMap("CN", "Ivan"),
        new DSSCertificateNetworkCallback() {
          @Override public void success(DSSCertificate certificate) { result.set(certificate); }
          @Override public void error(DSSNetworkError error) { result.set(error); }
        });
    DSSCertificate created = (DSSCertificate) awaitResult();
    DSSCertificatesManager.listCertificates(user, certificatesCallback);
    DSSCertificate[] listed = (DSSCertificate[]) awaitResult();
    assertEquals(1, listed.length);
    // The listing holds exactly the certificate just created, matched by its DSS id.
    assertEquals(created.dssCertificateId, listed[0].dssCertificateId);
    // The subject given at creation comes back in the listed certificate's subjectDN map under
    // "CN".
    assertEquals("Ivan", listed[0].subjectDN.get("CN"));

    // revoke's success carries no value, so Boolean.TRUE marks it in the slot.
    SyraVoManagerNonQual.revoke(user, new DSSNetworkCallback() {
      @Override public void success() { result.set(Boolean.TRUE); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    assertEquals(Boolean.TRUE, awaitResult());
    DSSCertificatesManager.listCertificates(user, certificatesCallback);
    // Once the device is revoked, listing certificates fails with network error type 7.
    assertEquals(7, ((DSSNetworkError) awaitResult()).getType());
  }

  @Test
  public void anUnreachableServerIsANetworkError() throws Exception {
    // With the server stopped first, its service URL reaches nothing, and the policy request must
    // end in network error type 1.
    server.stop();
    DSSPolicyManager.getDSSParams(server.serviceUrl(), policyCallback);
    Object error = awaitResult();
    // Checked for non-null first, so a missing answer fails here rather than at the cast.
    assertNotNull(error);
    assertEquals(1, ((DSSNetworkError) error).getType());
  }
}
