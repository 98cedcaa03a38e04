/*
 * Walks through adding an account the way a person does: the users list's add button, the method
 * choice, the service choice, the name screen and the notifications screen. It then enters the
 * SDK's registration activity, which is built here from the intent the app started, and returns to
 * the users list. Tests vary the way in: online registration under a server policy, a QR code
 * painted into the camera shadow's frame, a register deep link, binding to another device's code,
 * and an account that already exists. Each test launches online in start and clears the camera
 * frame in tearDown.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.choosemethod.ChooseMethodFragment;
import app.credentials.CredentialsFragment;
import app.deeplink.DeeplinkTarget;
import app.syravo.SyraVoFragment;
import bellator.BellaTorFragment;
import camera.ShadowBarcodeView;
import camera.ShadowCameraPreview;
import devices.binding.DeviceBindingFragment;
import jaltazo.JaltaZoFragment;
import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.app.ui.root.RootActivity;
import ru.zaltevio.mydss.sdk.v2.DSSDevice;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.SyraVoManager;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSRegistrationActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;
import syravo.DssExistFragment;

/** Adding an account from the app's start, as a person goes through the app's and the SDK's registration screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDSSNativeLibraryWrapper.class, ShadowCameraPreview.class, ShadowBarcodeView.class}, qualifiers = "port")
public class RegistrationTest {
  private FragmentActivity activity;

  @Before
  public void start() throws Exception {
    activity = AppSession.launch();
    AppSession.online();
  }

  @After
  public void tearDown() {
    // The frame is static and outlives the test. Clearing it keeps a later test's camera from
    // reading an old QR code.
    ShadowCameraPreview.frame = null;
    AppSession.finish();
  }

  private void await(Class<?> screen) throws InterruptedException {
    AppSession.await(() -> screen.isInstance(AppSession.shown(activity)) && AppSession.shown(activity).getView() != null);
    // The message names the fragment actually shown if it is not the expected screen.
    assertTrue(String.valueOf(AppSession.shown(activity)), screen.isInstance(AppSession.shown(activity)));
  }

  private static View find(View view, String text) {
    // Depth-first search for a shown TextView whose text equals the given one. The loop condition
    // stops at views that are not groups, which ends the recursion, and null means nothing
    // matched.
    if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /** Users list: "Add an account", then the way chosen; online and as another device: the stand-in's service. */
  private void addAccount(int way) throws InterruptedException {
    AppSession.tap(activity.findViewById(R.id.btnAddAccount));
    await(ChooseMethodFragment.class);
    AppSession.tap(activity.findViewById(way));
    // The QR way returns here and goes on to the name screen. The other ways pick the service from
    // the list first.
    if (way == R.id.btnRegisterQr) return;
    await(JaltaZoFragment.class);
    AppSession.await(() -> find(activity.findViewById(R.id.rvDss), "DSS stand-in") != null);
    // Taps the parent of the matched text, the row container, instead of the text itself.
    AppSession.tap(((View) find(activity.findViewById(R.id.rvDss), "DSS stand-in").getParent()));
    await(BellaTorFragment.class);
    AppSession.tap(activity.findViewById(R.id.btnSelect));
  }

  /** The names screen: the account's name typed, then Next. */
  private void name(String account) throws InterruptedException {
    await(CredentialsFragment.class);
    ((TextView) activity.findViewById(R.id.etAccName)).setText(account);
    AppSession.tap(activity.findViewById(R.id.btnForward));
  }

  /** The SDK's registration screen that the app opened. */
  private __ui_activities_DSSRegistrationActivity sdkScreen() throws InterruptedException {
    // The SDK screen is only requested by intent. The test checks its class and then builds and
    // sets up the activity from that intent itself.
    AppSession.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(__ui_activities_DSSRegistrationActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(__ui_activities_DSSRegistrationActivity.class, intent).setup().get();
  }

  /** The users list the person comes back to shows the account. */
  private DSSUser awaitAccount(String name) throws InterruptedException {
    AppSession.await(() -> AppSession.shown(activity) instanceof SyraVoFragment && find(activity.findViewById(R.id.rvSyraVo), name) != null);
    assertTrue(AppSession.shown(activity) instanceof SyraVoFragment);
    assertTrue(find(activity.findViewById(R.id.rvSyraVo), name) != null);
    // The stored user is found by name; get throws if no stored user has that name.
    return SyraVoManager.listStorage().stream().filter(u -> name.equals(u.getName())).findFirst().get();
  }

  @Test
  public void anAccountRegisteredOnlineStandsInTheUsersList() throws Exception {
    // The server's policy is set before the add-account flow reads it.
    AppSession.server().setPolicy(new JSONObject("{\"selfRegistrationEnabled\":true,\"activationCodeLength\":8,"
        + "\"keyProtectionFlags\":{\"passwordPolicy\":1}}"));
    addAccount(R.id.btnRegisterOnline);
    NotificationManager notifications = activity.getSystemService(NotificationManager.class);
    // With notifications off, the button asks the person to enable them in settings. Turning them
    // on switches it to forward, so the screen follows the setting while it is open.
    shadowOf(notifications).setNotificationsEnabled(false);
    name("Work");
    await(NotificationsFragment.class);
    TextView next = activity.findViewById(R.id.btn);
    AppSession.await(() -> next.getText().toString().equals(activity.getString(R.string.enable_notifications_in_settings)));
    shadowOf(notifications).setNotificationsEnabled(true); // the person turns them on in the settings
    AppSession.await(() -> next.getText().toString().equals(activity.getString(R.string.forward)));
    AppSession.tap(next);

    // a phone with no fingerprint: the SDK offers none after the PIN
    ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
    __ui_activities_DSSRegistrationActivity sdk = sdkScreen();
    AppSession.typeOnSdkKeyboard(sdk, "135790"); // a new PIN
    AppSession.typeOnSdkKeyboard(sdk, "135790"); // again
    DSSUser account = awaitAccount("Work");

    assertEquals(AppSession.server().serviceUrl(), account.getServiceUrl());
    assertTrue(account.isActivated());
  }

  /** Puts a QR code of the text in front of the phone's camera. */
  private static void showToCamera(String text) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // Each of the 400 by 400 modules becomes an opaque black or white pixel, and the bitmap is
    // stored as the camera preview's frame.
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
    Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 400; y++) {
      for (int x = 0; x < 400; x++) picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
    }
    ShadowCameraPreview.frame = picture;
  }

  @Test
  public void aScannedKinitCodeWithItsActivationCodeRegistersItsAccount() throws Exception {
    // The kinit code identifies the account; the same activation code must then be typed on the
    // SDK keyboard after the scan.
    showToCamera(AppSession.server().issueKinit("ivan", "24681357"));
    addAccount(R.id.btnRegisterQr);
    name("Work");

    AppSession.typeOnSdkKeyboard(sdkScreen(), "24681357"); // the activation code the operator gave
    DSSUser account = awaitAccount("Work");

    assertEquals(AppSession.server().serviceUrl(), account.getServiceUrl());
    assertTrue(account.isActivated());
  }

  @Test
  public void aRegisterDeepLinkRegistersWithItsKinitCodeOnce() throws Exception {
    String kinit = AppSession.server().issueKinit("ivan", null);
    Uri link = Uri.parse("mydss://register").buildUpon().appendQueryParameter("qr", kinit)
        .appendQueryParameter("buttonLabel", "Back to the bank").appendQueryParameter("callback", "https://bank.test/done").build();
    // Delivers the link as a new intent to the running activity, as when the app is already open.
    new android.app.Instrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, link));

    name("Work");
    sdkScreen(); // nothing in front of the camera: the link's code is used
    DSSUser account = awaitAccount("Work");

    // The account's id must equal data.uid from the link's kinit JSON. isQrUsed shows the link's
    // code is marked as used, so the link registers only once.
    assertEquals(new JSONObject(kinit).getJSONObject("data").getString("uid"), account.getDSSUserId());
    assertTrue(((DeeplinkTarget.Register) ((RootActivity) activity).getLastPush()).isQrUsed());
  }

  @Test
  public void anotherDevicesCodeRegistersThisPhoneAwaitingApproval() throws Exception {
    // Registering and then deleting the user on the phone leaves the account with a device on the
    // server but no stored user here.
    DSSUser tablet = AppSession.register("Tablet", "tablet", null); // the account's first device
    SyraVoManager.delete(tablet);
    addAccount(R.id.btnBindDevice);
    name("Work");
    await(DeviceBindingFragment.class);
    showToCamera(new JSONObject().put("uid", tablet.getDSSUserId()).put("serviceURL", tablet.getServiceUrl()).toString());
    AppSession.tap(activity.findViewById(R.id.btnScanQr));

    __ui_activities_DSSRegistrationActivity sdk = sdkScreen();
    // The postpone button appears once the SDK has sent the binding. Tapping it leaves the
    // approval pending.
    AppSession.await(() -> sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_postpone_checking_status) != null);
    AppSession.tap(sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_postpone_checking_status)); // check later
    DSSUser phone = awaitAccount("Work");

    assertEquals(tablet.getDSSUserId(), phone.getDSSUserId());
    // The phone joins the same account id, and its status waits for approval.
    assertEquals(DSSDevice.DSSDeviceStatus.ApproveRequired, phone.getStatus());
  }

  @Test
  public void anAccountOnTheServiceAlreadyAndAnEmptyNameAreStopped() throws Exception {
    AppSession.register("Home", "phone", null);
    addAccount(R.id.btnRegisterOnline);
    // Since the phone already has an account on this service, choosing the service shows the
    // exists screen instead of the names screen.
    await(DssExistFragment.class);
    // under the service's logo: the service's name
    assertEquals("DSS stand-in", ((TextView) activity.findViewById(R.id.tv_dss_name)).getText().toString());
    AppSession.tap(activity.findViewById(R.id.tvGetNewCertToOther)); // another account on the same service
    await(CredentialsFragment.class);
    TextView account = activity.findViewById(R.id.etAccName);
    View next = activity.findViewById(R.id.btnForward);

    account.setText("");
    // Next stays disabled for an empty name and for the existing account's name, and becomes
    // enabled for a new name.
    assertFalse(next.isEnabled());
    account.setText("Home");
    assertFalse(next.isEnabled());
    account.setText("Work");
    assertTrue(next.isEnabled());
  }
}
