/*
 * Drives the app through AppSession as a person would: launch, go online, register the account
 * "Work", open it from the users list, then wait on the shown fragment and tap views. The tests
 * cover the rejected-request and full panels, a certificate request sent from the request screen,
 * its signing with keys on the phone or on an NFC token reached through RtPcsc's static token, and
 * reading a token's certificates. Every step waits through AppSession.await, because screens and
 * server answers arrive asynchronously. Results are checked both on screen and in the JSON entries
 * the server holds for the account's DSS user id.
 */
package zennero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.bellator.FullBellaTorFragment;
import app.bellator.NeedSignCertificateRequestFragment;
import app.bellator.RejectedCertificateFragment;
import app.certificateinfo.CertificateInfoFragment;
import app.keycreate.KeysSourceIdentifierFragment;
import app.support.NfcAttentionFragment;
import app.support.PukFragment;
import app.ui.text.DssUserInfoFragment;
import app.ui.picker.ListPickerDialog;
import ru.altatro.mydss.v2.R;
import ru.rutoken.rtpcsc.RtPcsc;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSCommonActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;
import ui.binding.CertificateCreationBinding;
import ui.binding.NfcAttentionBinding;

/** Certificate requests from an account: the request screen, a waiting request signed on the phone or on an NFC token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class CertificateRequestsTest {
  private FragmentActivity activity;
  private DSSUser user;

  @After
  public void tearDown() {
    // RtPcsc.token is static and outlives the test, so it is cleared here; otherwise the next test
    // would find a token held to the phone.
    RtPcsc.token = null;
    AppSession.finish();
  }

  /** The start, online (the service's entry from the server), and the account "Work". */
  private void start() throws Exception {
    activity = AppSession.launch();
    AppSession.online();
    // The account's DSSUser is kept because server entries are looked up by its DSS user id.
    user = AppSession.register("Work", "phone", null);
  }

  /** The open account's panel, once it is of that type (and the account's service is loaded); its view. */
  private View panel(Class<? extends Fragment> type) throws InterruptedException {
    // A one-element array lets the await lambda store the fragment it found, which a plain local
    // could not, since the lambda may only read effectively final locals.
    Fragment[] panel = new Fragment[1];
    // The fragment is read again on every poll; one found before the account's service loaded is
    // not accepted, and its view must exist for requireView below.
    AppSession.await(() -> AppSession.accountLoaded(AppSession.shown(activity))
        && type.isInstance(panel[0] = AppSession.shown(activity).getChildFragmentManager().findFragmentById(R.id.flContainer))
        && panel[0].getView() != null);
    return panel[0].requireView();
  }

  /** The account screen's certificates button, and the list once it shows that text. */
  private app.certificates2.CertificatesFragment certificates(String text) throws InterruptedException {
    AppSession.await(() -> AppSession.accountLoaded(AppSession.shown(activity)) && AppSession.shown(activity).getView() != null);
    AppSession.tap(AppSession.shown(activity).requireView().findViewById(R.id.btnCertificates));
    // The list counts as ready only once a row shows the text; an empty or still-loading list
    // gives -1 from position and keeps waiting.
    AppSession.await(() -> AppSession.shown(activity) instanceof app.certificates2.CertificatesFragment
        && AppSession.shown(activity).getView() != null
        && position(((app.certificates2.CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates, text) >= 0);
    return (app.certificates2.CertificatesFragment) AppSession.shown(activity);
  }

  /** The position of the list's row that shows the text, scrolled to as a person scrolls; -1 when none does. */
  private static int position(RecyclerView list, String text) {
    // The adapter is checked on each pass, so a list without one gives -1 instead of failing.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
      View row = AppSession.rowAt(list, i);
      // rowAt may give null for a row it cannot bring on screen; such a row is skipped, not
      // treated as a match.
      if (row != null && AppSession.texts(row).contains(text)) return i;
    }
    return -1;
  }

  /** Taps the list's row that shows the text. */
  private static void tapRow(RecyclerView list, String text) {
    AppSession.tap(AppSession.rowAt(list, position(list, text)));
  }

  /** Taps the release button and waits for the request screen with its fields. */
  private CertificateCreationBinding release(View button) throws Exception {
    AppSession.tap(button);
    // More than one child means the fields past the first have been laid out, so rowAt at
    // positions 1 to 3 finds them.
    AppSession.await(() -> AppSession.shown(activity) instanceof CertificateRequestFragment
        && ((CertificateRequestFragment) AppSession.shown(activity)).getBinding().certificateItemsList.getChildCount() > 1);
    return ((CertificateRequestFragment) AppSession.shown(activity)).getBinding();
  }

  /** The account "Work" opened from the users list, then its certificates list's release button. */
  private CertificateCreationBinding openRequestScreen() throws Exception {
    start();
    AppSession.openAccount(activity, "Work");
    // The list's NFC entry text serves as the sign that the certificates list has loaded before
    // its release button is used.
    return release(certificates(activity.getString(R.string.welcome_nfc)).getBinding().btnCreateCertificate);
  }

  @Test
  public void theRejectedRequestsPanelAndTheFullViewReleaseANewCertificate() throws Exception {
    start();
    // Times go to the server in epoch seconds, hence the division by 1000.
    AppSession.server().addCertificate(user.getDSSUserId(), "Req", "rejected", System.currentTimeMillis() / 1000);
    String home = AppSession.register("Home", "tablet", null).getDSSUserId();
    // The "Home" certificate ends 10 days from now: 10 * 86400 = 864000 seconds past the current
    // time.
    AppSession.server().addCertificate(home, "Crt", "active", System.currentTimeMillis() / 1000 + 10 * 86400);

    AppSession.openAccount(activity, "Work");
    // A rejected request puts RejectedCertificateFragment in the account's panel, and its button
    // must lead to the request screen.
    release(panel(RejectedCertificateFragment.class).findViewById(R.id.btnCreateCertificate));
    // Two backs are needed: the first from the request screen to the account, the second from the
    // account to the users list, before "Home" can be opened.
    activity.getOnBackPressedDispatcher().onBackPressed();
    AppSession.await(() -> AppSession.shown(activity) instanceof DssUserInfoFragment);
    activity.getOnBackPressedDispatcher().onBackPressed();
    AppSession.await(() -> AppSession.shown(activity) instanceof app.syravo.SyraVoFragment);
    AppSession.openAccount(activity, "Home");
    // An active certificate shows FullBellaTorFragment, whose release button has its own id.
    release(panel(FullBellaTorFragment.class).findViewById(R.id.btnReleaseCertificate));
  }

  /** Taps the choose button at the position and, in the list picker it opens, the row at {@code choice}. */
  private void choose(CertificateCreationBinding screen, int position, int choice) throws Exception {
    // The fragment is captured before the tap because the picker is its child and the shown
    // fragment is read again in the lambdas only through this reference.
    Fragment fragment = AppSession.shown(activity);
    AppSession.tap(AppSession.rowAt(screen.certificateItemsList, position).findViewById(R.id.tvText));
    AppSession.await(() -> fragment.getChildFragmentManager().findFragmentByTag("picker") != null);
    ListPickerDialog picker = (ListPickerDialog) fragment.getChildFragmentManager().findFragmentByTag("picker");
    // The picker's rows load after the dialog appears; waiting for more than choice children makes
    // getChildAt(choice) non-null, e.g. choice 1 needs at least two rows.
    AppSession.await(() -> ((RecyclerView) picker.requireDialog().findViewById(R.id.rvItems)).getChildCount() > choice);
    AppSession.tap(((RecyclerView) picker.requireDialog().findViewById(R.id.rvItems)).getChildAt(choice));
    // The picker is gone once the choice has been taken, so the screen's next step sees the
    // updated field.
    AppSession.await(() -> fragment.getChildFragmentManager().findFragmentByTag("picker") == null);
  }

  /**
   * The text is set directly on the row's EditText; this goes through the field's text watchers as
   * typing would.
   */
  private void type(CertificateCreationBinding screen, int position, String text) {
    ((android.widget.EditText) AppSession.rowAt(screen.certificateItemsList, position).findViewById(R.id.editText)).setText(text);
  }

  /**
   * Asks the keys-on-device center for a "Signature and e-mail" certificate, then goes back from the list to the
   * account; answers the request the server holds.
   */
  private JSONObject request() throws Exception {
    CertificateCreationBinding screen = openRequestScreen();
    // Positions 1 and 2 are the two pickers on the request screen, the center and the certificate
    // kind, and position 3 is the name field; changing the screen's field order breaks these
    // indexes.
    choose(screen, 1, 1);
    choose(screen, 2, 1);
    type(screen, 3, "Ivan Petrov");
    AppSession.tap(screen.createButton);
    // Both conditions together: the server holds exactly one entry for the user and the app has
    // returned to the certificates list.
    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 1
        && AppSession.shown(activity) instanceof app.certificates2.CertificatesFragment);
    activity.getOnBackPressedDispatcher().onBackPressed();
    // Entry 0 is the request; issued() later expects the certificate after it at index 1.
    return AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0);
  }

  @Test
  public void aCertificateRequestedFromTheAccountWaitsOnTheServerAndTheAccountOffersToSignIt() throws Exception {
    JSONObject request = request();

    assertEquals("Req", request.getString("type"));
    assertEquals("sign_wait", request.getString("state"));
    assertEquals(2, request.getInt("caId"));
    assertEquals("Ivan Petrov", request.getJSONObject("dn").getString("2.5.4.3"));
    panel(NeedSignCertificateRequestFragment.class);
  }

  @Test
  public void anEmptyRequiredFieldKeepsTheRequestFromBeingSent() throws Exception {
    CertificateCreationBinding screen = openRequestScreen();
    choose(screen, 1, 1);
    // One choice alone leaves the button disabled; the second picker and the text field are still
    // required.
    assertFalse(screen.createButton.isEnabled());
    choose(screen, 2, 0);
    // A whitespace-only name counts as empty, so the check trims the text before testing it.
    type(screen, 3, "   ");
    assertFalse(screen.createButton.isEnabled());
    type(screen, 3, "Ivan Petrov");
    assertTrue(screen.createButton.isEnabled());
    type(screen, 3, "");
    assertFalse(screen.createButton.isEnabled());
    // Comparing with a new JSONArray's length, 0, shows that no request reached the server through
    // any of these states.
    assertEquals(new JSONArray().length(), AppSession.server().certificatesHeld(user.getDSSUserId()).length());
  }

  /** After a request, the account panel's button to sign it, then the keys source at that position. */
  private void signOn(int source) throws Exception {
    request();
    AppSession.tap(panel(NeedSignCertificateRequestFragment.class).findViewById(R.id.btnSignCertificateRequest));
    AppSession.await(() -> AppSession.shown(activity) instanceof KeysSourceIdentifierFragment
        && ((KeysSourceIdentifierFragment) AppSession.shown(activity)).getBinding().recyclerKeysSources.getChildCount() == 2);
    AppSession.tap(((KeysSourceIdentifierFragment) AppSession.shown(activity)).getBinding().recyclerKeysSources.getChildAt(source));
  }

  /** The certificate the server issued for the request, once it has. */
  private JSONObject issued() throws Exception {
    // Two entries mean the request plus the certificate issued for it.
    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 2);
    JSONObject request = AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0);
    JSONObject certificate = AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(1);
    assertEquals("accepted", request.getString("state"));
    assertEquals(request.getString("rid"), certificate.getString("rid"));
    // The issued certificate carries the request's rid and cid, which ties it to the request it
    // answers.
    assertEquals(request.getString("cid"), certificate.getString("cid"));
    return certificate;
  }

  @Test
  public void aWaitingRequestSignedWithKeysOnThePhoneComesBackAsTheIssuedCertificate() throws Exception {
    signOn(0);

    JSONObject certificate = issued();
    assertEquals("Crt", certificate.getString("type"));
    assertEquals("active", certificate.getString("state"));
    listedWithItsCenter(certificate, false);
  }

  /**
   * The issued certificate in the account's certificates list by its name, in the external token's section or above
   * it; its details name its certification center.
   */
  private void listedWithItsCenter(JSONObject certificate, boolean onToken) throws Exception {
    // The row title is built from the cid; a cid of "7" gives "Ivan Petrov (certificate 7)".
    String title = "Ivan Petrov (certificate " + certificate.getString("cid") + ")";
    RecyclerView list = certificates(title).getBinding().rvCertificates;
    // A row counts as on the token when it sits below the external section's row; if that row is
    // missing its position is -1, so any found row compares as on the token.
    assertEquals(onToken, position(list, title) > position(list, activity.getString(R.string.certificates_on_external)));
    tapRow(list, title);
    // The details screen is ready only once its list shows the center's name, which is the check
    // this method makes.
    AppSession.await(() -> AppSession.shown(activity) instanceof CertificateInfoFragment && AppSession.shown(activity).getView() != null
        && position(((CertificateInfoFragment) AppSession.shown(activity)).getBinding().infoList,
            "Stand-in certification center, keys on the device") >= 0);
  }

  /** The phone has NFC on and the token's app; the token is held to the phone. */
  private static void holdToPhone(RtPcsc.Token token) {
    Application app = RuntimeEnvironment.getApplication();
    // NFC needs both the system feature and an enabled adapter; without either, the app's NFC path
    // would not be offered.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    PackageInfo rutoken = new PackageInfo();
    rutoken.packageName = "ru.rutoken";
    rutoken.versionCode = 86;
    rutoken.requestedPermissions = new String[]{"android.permission.NFC"};
    // The token's app package with the NFC permission is installed in the shadow package manager
    // so the app finds it present.
    shadowOf(app.getPackageManager()).installPackage(rutoken);
    // The token is set last, once the phone is ready, and tearDown clears it.
    RtPcsc.token = token;
  }

  /** Confirms the app's "hold the token" screen, then types the token's PIN on the SDK's screen it opens. */
  private void confirmWithPin(Class<? extends android.app.Activity> sdkScreen, String pin) throws Exception {
    AppSession.await(() -> AppSession.shown(activity) instanceof NfcAttentionFragment);
    // getBinding is cast to NfcAttentionBinding to reach its OK button.
    AppSession.tap(((NfcAttentionBinding) ((NfcAttentionFragment) AppSession.shown(activity)).getBinding()).okButton);
    // The PIN is typed on the SDK activity passed in, which differs between signing and reading
    // certificates.
    AppSession.enterSdkPassword(sdkScreen, pin);
  }

  private void signOnToken(RtPcsc.Token token, String pin) throws Exception {
    holdToPhone(token);
    signOn(1);
    // Signing on a token opens the SDK's common activity for the PIN.
    confirmWithPin(__ui_activities_DSSCommonActivity.class, pin);
  }

  @Test
  public void aNewTokenAsksItsPinSignsTheRequestAndShowsThePukItWasGiven() throws Exception {
    RtPcsc.Token token = new RtPcsc.Token("1f2e3d4c", "12345678", null);
    // The PIN typed is the token's second constructor argument, and the test expects it to be
    // accepted.
    signOnToken(token, "12345678");

    JSONObject certificate = issued();
    assertTrue(certificate.getBoolean("isClient"));
    assertEquals(1, token.keys.size());
    AppSession.await(() -> AppSession.shown(activity) instanceof PukFragment);
    assertEquals(token.puk, ((PukFragment) AppSession.shown(activity)).getBinding().tvPuk.getText().toString());
    // The token's puk is expected to hold 8 characters after signing, and the PUK screen must show
    // that same string.
    assertEquals(8, token.puk.length());
    AppSession.tap(((PukFragment) AppSession.shown(activity)).getBinding().btnBack);
    // Leaving the PUK screen returns to the account, where the new certificate must list in the
    // external token's section.
    listedWithItsCenter(certificate, true);
  }

  @Test
  public void aWrongTokenPinIsRefusedWithNoKeysMadeAndTheRequestStillWaiting() throws Exception {
    RtPcsc.Token token = new RtPcsc.Token("1f2e3d4c", "12345678", "87654321");
    // The PIN typed differs from the token's second argument, so the SDK refuses it.
    signOnToken(token, "11111111");

    AppSession.await(() -> AppSession.shown(activity).getChildFragmentManager().findFragmentByTag("failure_dialog") != null);
    // After the refusal the app stays on the "hold the token" screen with failure_dialog shown as
    // its child.
    assertTrue(AppSession.shown(activity) instanceof NfcAttentionFragment);
    assertEquals(0, token.keys.size());
    // The request on the server is still sign_wait, so nothing was signed or issued.
    assertEquals("sign_wait", AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0).getString("state"));
  }

  /**
   * Builds a self-signed EC certificate (issuer equals subject), DER-encoded, whose serial is the
   * current milliseconds.
   */
  private static byte[] certificate(String subject, long days) throws Exception {
    java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("EC");
    java.security.KeyPair pair = generator.generateKeyPair();
    org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name(subject);
    long now = System.currentTimeMillis();
    // Validity starts 400 days back and ends days from now, so -30 gives one that expired 30 days
    // ago and 365 one good for a year; the long literal keeps 86400000 * 400 = 34,560,000,000 from
    // overflowing int.
    return new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(name, java.math.BigInteger.valueOf(now), new java.util.Date(now - 86400000L * 400),
        new java.util.Date(now + 86400000L * days), name, pair.getPublic())
        .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())).getEncoded();
  }

  /**
   * A token with an expired and a current certificate held to the phone; the account's certificates list's "read
   * certificates from an NFC token", and the token's PIN typed.
   */
  private byte[] readTokensCertificates(String pin) throws Exception {
    RtPcsc.Token token = new RtPcsc.Token("1f2e3d4c", "12345678", "87654321");
    byte[] current = certificate("CN=Ivan Petrov,O=Stand-in Works", 365);
    // Container "1" holds the expired certificate and "2" the current one, which sets the order of
    // the rows checked later.
    token.certificates.put(token.containerName("1"), certificate("CN=Ivan Petrov,O=Old Works", -30));
    token.certificates.put(token.containerName("2"), current);
    holdToPhone(token);
    start();
    AppSession.openAccount(activity, "Work");
    String read = activity.getString(R.string.welcome_nfc);
    tapRow(certificates(read).getBinding().rvCertificates, read);
    // Reading certificates opens the SDK's external-certificates activity for the PIN, not the
    // common one.
    confirmWithPin(ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSExternalCertificatesActivity.class, pin);
    return current;
  }

  @Test
  public void aWrongPinOnTheTokensCertificatesScreenIsRefused() throws Exception {
    readTokensCertificates("11111111");

    AppSession.await(() -> AppSession.shown(activity).getChildFragmentManager().findFragmentByTag("failure_dialog") != null);
    // A wrong PIN leaves the app on SybeFenFragment with its failure dialog.
    assertTrue(AppSession.shown(activity) instanceof app.sybefen.SybeFenFragment);
  }

  @Test
  public void theTokensCertificatesAreListedAndTheOneTakenIntoUseGoesToTheServer() throws Exception {
    byte[] current = readTokensCertificates("12345678");

    // Three children: the test binds rows 1 and 2 as the token's two certificates, and row 0 is
    // not bound as a certificate item.
    AppSession.await(() -> AppSession.shown(activity) instanceof app.sybefen.CertificatesFragment
        && ((app.sybefen.CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates.getChildCount() == 3);
    RecyclerView list = ((app.sybefen.CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates;
    ui.binding.ExternalCertificateItemBinding first = ui.binding.ExternalCertificateItemBinding.bind(AppSession.rowAt(list, 1));
    ui.binding.ExternalCertificateItemBinding second = ui.binding.ExternalCertificateItemBinding.bind(AppSession.rowAt(list, 2));
    assertEquals("Ivan Petrov", second.tvCn.getText().toString());
    // Row 1 is the expired certificate, whose use button is hidden.
    assertFalse("the expired one", first.btnUseCertificate.isShown());
    assertEquals("Stand-in Works", second.tvDesc.getText().toString());
    AppSession.tap(second.btnUseCertificate);

    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 1);
    // The server stores the chosen certificate as the Base64 of its DER bytes with no line breaks,
    // so it must match the current certificate exactly.
    assertEquals(android.util.Base64.encodeToString(current, android.util.Base64.NO_WRAP),
        AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0).getString("content"));
    // Taking the certificate into use returns the app to the account's screen.
    AppSession.await(() -> AppSession.shown(activity) instanceof DssUserInfoFragment);
  }
}
