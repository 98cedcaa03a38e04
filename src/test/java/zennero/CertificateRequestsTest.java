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
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.lantavel.DssUserItem;
import app.keycreate.KeysSourceIdentifierFragment;
import app.navigation.Router;
import app.scan.KeysSourceIdentifierScreen;
import app.support.NfcAttentionFragment;
import app.support.PukFragment;
import app.ui.text.DssUserInfoFragment;
import app.scan.OpenRenewAction;
import app.ui.picker.ListPickerDialog;
import kotlin.jvm.JvmClassMappingKt;
import ru.altatro.mydss.v2.R;
import ru.rutoken.rtpcsc.RtPcsc;
import ru.zaltevio.mydss.sdk.v2.DSSCertificate;
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSCommonActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ui.binding.CertificateCreationBinding;
import ui.binding.NfcAttentionBinding;

/** Certificate requests from an account: the request screen, a waiting request signed on the phone or on an NFC token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class CertificateRequestsTest {
  private FragmentActivity activity;
  private DSSUser user;
  private DssUserItem item;

  @After
  public void tearDown() {
    RtPcsc.token = null;
    AppSession.finish();
  }

  private Router router() {
    return GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(Router.class), null, null);
  }

  /** The account "Work" opened from the users list, then its certificate request screen as its panels open it. */
  private CertificateCreationBinding openRequestScreen() throws Exception {
    activity = AppSession.launch();
    user = AppSession.register("Work", "phone", null);
    Fragment account = AppSession.openAccount(activity, "Work");
    item = account.requireArguments().getParcelable("arg_dss_user");
    router().navigateTo(new OpenRenewAction(item), true);
    AppSession.await(() -> AppSession.shown(activity) instanceof CertificateRequestFragment
        && ((CertificateRequestFragment) AppSession.shown(activity)).getBinding().certificateItemsList.getChildCount() > 1);
    return ((CertificateRequestFragment) AppSession.shown(activity)).getBinding();
  }

  private static View row(RecyclerView list, int position) {
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** Taps the choose button at the position and, in the list picker it opens, the row at {@code choice}. */
  private void choose(CertificateCreationBinding screen, int position, int choice) throws Exception {
    Fragment fragment = AppSession.shown(activity);
    AppSession.tap(row(screen.certificateItemsList, position).findViewById(R.id.tvText));
    AppSession.await(() -> fragment.getChildFragmentManager().findFragmentByTag("picker") != null);
    ListPickerDialog picker = (ListPickerDialog) fragment.getChildFragmentManager().findFragmentByTag("picker");
    AppSession.await(() -> ((RecyclerView) picker.requireDialog().findViewById(R.id.rvItems)).getChildCount() > choice);
    AppSession.tap(((RecyclerView) picker.requireDialog().findViewById(R.id.rvItems)).getChildAt(choice));
    AppSession.await(() -> fragment.getChildFragmentManager().findFragmentByTag("picker") == null);
  }

  private void type(CertificateCreationBinding screen, int position, String text) {
    ((android.widget.EditText) row(screen.certificateItemsList, position).findViewById(R.id.editText)).setText(text);
  }

  /** Asks the keys-on-device center for a "Signature and e-mail" certificate; answers the request the server holds. */
  private JSONObject request() throws Exception {
    CertificateCreationBinding screen = openRequestScreen();
    choose(screen, 1, 1);
    choose(screen, 2, 1);
    type(screen, 3, "Ivan Petrov");
    AppSession.tap(screen.createButton);
    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 1);
    return AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0);
  }

  @Test
  public void aCertificateRequestedFromTheAccountWaitsOnTheServerForItsSignature() throws Exception {
    JSONObject request = request();

    assertEquals("Req", request.getString("type"));
    assertEquals("sign_wait", request.getString("state"));
    assertEquals(2, request.getInt("caId"));
    assertEquals("Ivan Petrov", request.getJSONObject("dn").getString("2.5.4.3"));
    AppSession.await(() -> !(AppSession.shown(activity) instanceof CertificateRequestFragment));
  }

  @Test
  public void anEmptyRequiredFieldKeepsTheRequestFromBeingSent() throws Exception {
    CertificateCreationBinding screen = openRequestScreen();
    choose(screen, 1, 1);
    assertFalse(screen.createButton.isEnabled());
    choose(screen, 2, 0);
    type(screen, 3, "   ");
    assertFalse(screen.createButton.isEnabled());
    type(screen, 3, "Ivan Petrov");
    assertTrue(screen.createButton.isEnabled());
    type(screen, 3, "");
    assertFalse(screen.createButton.isEnabled());
    assertEquals(new JSONArray().length(), AppSession.server().certificatesHeld(user.getDSSUserId()).length());
  }

  /** After a request, the keys source screen of its waiting request (as the account's panel opens it); taps the source. */
  private void signOn(int source) throws Exception {
    request();
    DSSCertificate[] waiting = new DSSCertificate[1];
    DSSCertificatesManager.listCertificates(user, new DSSCertificatesNetworkCallback() {
      @Override public void success(DSSCertificate[] certificates) { waiting[0] = certificates[0]; }
      @Override public void error(DSSNetworkError error) { throw new AssertionError(error.getMessage()); }
    });
    AppSession.await(() -> waiting[0] != null);
    router().navigateTo(new KeysSourceIdentifierScreen(item, waiting[0], null), true);
    AppSession.await(() -> AppSession.shown(activity) instanceof KeysSourceIdentifierFragment
        && ((KeysSourceIdentifierFragment) AppSession.shown(activity)).getBinding().recyclerKeysSources.getChildCount() == 2);
    AppSession.tap(((KeysSourceIdentifierFragment) AppSession.shown(activity)).getBinding().recyclerKeysSources.getChildAt(source));
  }

  /** The certificate the server issued for the request, once it has. */
  private JSONObject issued() throws Exception {
    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 2);
    JSONObject request = AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0);
    JSONObject certificate = AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(1);
    assertEquals("accepted", request.getString("state"));
    assertEquals(request.getString("rid"), certificate.getString("rid"));
    assertEquals(request.getString("cid"), certificate.getString("cid"));
    return certificate;
  }

  @Test
  public void aWaitingRequestSignedWithKeysOnThePhoneComesBackAsTheIssuedCertificate() throws Exception {
    signOn(0);

    JSONObject certificate = issued();
    assertEquals("Crt", certificate.getString("type"));
    assertEquals("active", certificate.getString("state"));
    AppSession.await(() -> AppSession.shown(activity) instanceof DssUserInfoFragment);
  }

  /** The phone has NFC on and the token's app; the token is held to the phone. */
  private static void holdToPhone(RtPcsc.Token token) {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    PackageInfo rutoken = new PackageInfo();
    rutoken.packageName = "ru.rutoken";
    rutoken.versionCode = 86;
    rutoken.requestedPermissions = new String[]{"android.permission.NFC"};
    shadowOf(app.getPackageManager()).installPackage(rutoken);
    RtPcsc.token = token;
  }

  /** Confirms the app's "hold the token" screen, then types the token's PIN on the SDK's screen it opens. */
  private void confirmWithPin(Class<? extends android.app.Activity> sdkScreen, String pin) throws Exception {
    AppSession.await(() -> AppSession.shown(activity) instanceof NfcAttentionFragment);
    AppSession.tap(((NfcAttentionBinding) ((NfcAttentionFragment) AppSession.shown(activity)).getBinding()).okButton);
    AppSession.enterSdkPassword(sdkScreen, pin);
  }

  private void signOnToken(RtPcsc.Token token, String pin) throws Exception {
    holdToPhone(token);
    signOn(1);
    confirmWithPin(__ui_activities_DSSCommonActivity.class, pin);
  }

  @Test
  public void aNewTokenAsksItsPinSignsTheRequestAndShowsThePukItWasGiven() throws Exception {
    RtPcsc.Token token = new RtPcsc.Token("1f2e3d4c", "12345678", null);
    signOnToken(token, "12345678");

    JSONObject certificate = issued();
    assertTrue(certificate.getBoolean("isClient"));
    assertEquals(1, token.keys.size());
    AppSession.await(() -> AppSession.shown(activity) instanceof PukFragment);
    assertEquals(token.puk, ((PukFragment) AppSession.shown(activity)).getBinding().tvPuk.getText().toString());
    assertEquals(8, token.puk.length());
  }

  @Test
  public void aWrongTokenPinIsRefusedWithNoKeysMadeAndTheRequestStillWaiting() throws Exception {
    RtPcsc.Token token = new RtPcsc.Token("1f2e3d4c", "12345678", "87654321");
    signOnToken(token, "11111111");

    AppSession.await(() -> AppSession.shown(activity).getChildFragmentManager().findFragmentByTag("failure_dialog") != null);
    assertTrue(AppSession.shown(activity) instanceof NfcAttentionFragment);
    assertEquals(0, token.keys.size());
    assertEquals("sign_wait", AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0).getString("state"));
  }

  private static byte[] certificate(String subject, long days) throws Exception {
    java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("EC");
    java.security.KeyPair pair = generator.generateKeyPair();
    org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name(subject);
    long now = System.currentTimeMillis();
    return new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(name, java.math.BigInteger.valueOf(now), new java.util.Date(now - 86400000L * 400),
        new java.util.Date(now + 86400000L * days), name, pair.getPublic())
        .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())).getEncoded();
  }

  @Test
  public void theTokensCertificatesAreListedAndTheOneTakenIntoUseGoesToTheServer() throws Exception {
    RtPcsc.Token token = new RtPcsc.Token("1f2e3d4c", "12345678", "87654321");
    byte[] old = certificate("CN=Ivan Petrov,O=Old Works", -30);
    byte[] current = certificate("CN=Ivan Petrov,O=Stand-in Works", 365);
    token.certificates.put(token.containerName("1"), old);
    token.certificates.put(token.containerName("2"), current);
    holdToPhone(token);
    activity = AppSession.launch();
    user = AppSession.register("Work", "phone", null);
    item = AppSession.openAccount(activity, "Work").requireArguments().getParcelable("arg_dss_user");
    router().navigateTo(new app.scan.NfcExternalCertificatesAttentionScreen(item), true);
    confirmWithPin(ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSExternalCertificatesActivity.class, "12345678");

    AppSession.await(() -> AppSession.shown(activity) instanceof app.sybefen.CertificatesFragment
        && ((app.sybefen.CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates.getChildCount() == 3);
    RecyclerView list = ((app.sybefen.CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates;
    ui.binding.ExternalCertificateItemBinding first = ui.binding.ExternalCertificateItemBinding.bind(row(list, 1));
    ui.binding.ExternalCertificateItemBinding second = ui.binding.ExternalCertificateItemBinding.bind(row(list, 2));
    assertEquals("Ivan Petrov", second.tvCn.getText().toString());
    assertFalse("the expired one", first.btnUseCertificate.isShown());
    assertEquals("Stand-in Works", second.tvDesc.getText().toString());
    AppSession.tap(second.btnUseCertificate);

    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 1);
    assertEquals(android.util.Base64.encodeToString(current, android.util.Base64.NO_WRAP),
        AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0).getString("content"));
    AppSession.await(() -> AppSession.shown(activity) instanceof DssUserInfoFragment);
  }
}
