/*
 * Opens the devices screen of a freshly registered account through the app's own navigation and
 * keeps its DevicesFragment view model for the tests to drive. Second devices register through the
 * SDK manager against the same server. Their results go through one shared callback into an
 * AtomicReference that awaitUser takes and clears, so each registration sees only its own user.
 * Before a reload the tests set the devices LiveData to null, so listed() waits for the new list
 * rather than reading the old one. The binding QR is drawn under native graphics and decoded with
 * ZXing.
 */
package devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateHandle;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import app.deviceinfo.DeviceDetailsViewModel;
import app.lantavel.DssUserItem;
import app.navigation.Router;
import app.ui2.ResourceManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import dssserver.DssServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.AppSession;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.zaltevio.mydss.sdk.v2.DSSDevice;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.MyDssInitTest;
import ru.zaltevio.mydss.sdk.v2.R;
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSAwaitingDeviceActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/** An account's devices: listed, a waiting one approved or rejected on the SDK's screens, one deleted; the binding QR. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private DssServer server;
  private FragmentActivity activity;
  private DssUserItem account;
  private DevicesViewModel viewModel;
  private final AtomicReference<DSSUser> registered = new AtomicReference<>();
  /**
   * Shared by every registration; any error fails the test with its message.
   */
  private final DSSUserCallback userCallback = new DSSUserCallback() {
    @Override public void success(DSSUser user) { registered.set(user); }
    @Override public void error(DSSError error) { throw new AssertionError(error.getMessage()); }
    @Override public void error(DSSNetworkError error) { throw new AssertionError(error.getMessage()); }
  };

  private DSSUser awaitUser() throws InterruptedException {
    MyDssInitTest.await(() -> registered.get() != null);
    // Clearing after the read lets the next newDevice call wait for its own user.
    return registered.getAndSet(null);
  }

  @Before
  public void setUp() throws Exception {
    // From the start: the account's screen, then its devices button.
    activity = AppSession.launch();
    server = AppSession.server();
    DSSUser user = AppSession.register("ivan", "phone", null);
    // The account item is built from the user's own fields, with nulls for the rest; it is later
    // used for the registration parent, the details view model and the QR check.
    account = new DssUserItem(user, user.getName(), user.getStatus(), null, null, null, null, user.getMyDSSKeyID());
    AppSession.tap(AppSession.openAccount(activity, "ivan").requireView().findViewById(ru.altatro.mydss.v2.R.id.btnDevices));
    AppSession.await(() -> AppSession.shown(activity) instanceof DevicesFragment && AppSession.shown(activity).getView() != null);
    viewModel = ((DevicesFragment) AppSession.shown(activity)).getViewModel();
    // Waits for the first load, so setUp ends with a list in place.
    AppSession.await(() -> viewModel.getDevices().getValue() != null);
  }

  @After
  public void tearDown() {
    AppSession.finish();
  }

  /** A second phone registers to the account and waits, showing its QR code. */
  private DSSUser newDevice(String name) throws InterruptedException {
    // Passing the account's user id as the last id makes this a device of that account waiting for
    // approval; the service URL is the server's.
    SyraVoManagerNonQual.createDSSUserWithApproval("ivan", null, server.serviceUrl(), name, null, account.getUser().getDSSUserId(), userCallback);
    return awaitUser();
  }

  /** The list after it has loaded again: the device with that key id. */
  private DSSDevice listed(String kid) throws InterruptedException {
    // Waits only for a non-null value, so callers must clear the LiveData before a reload or this
    // reads the stale list. It returns null when no device has that key id.
    AppSession.await(() -> viewModel.getDevices().getValue() != null);
    for (DSSDevice device : viewModel.getDevices().getValue()) {
      if (device.myDssKeyId.equals(kid)) return device;
    }
    return null;
  }

  /** Process: the SDK's awaiting-device screen, the new device's QR picked from the gallery, approve or reject. */
  private void process(DSSDevice waiting, boolean approve) throws Exception {
    // CAMERA is granted before the SDK screen starts, so a permission check there passes.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    // Cleared so that listed() after the decision waits for the reload.
    viewModel.getDevices().setValue(null);
    viewModel.startApproval();
    FragmentActivity screen = (FragmentActivity) AppSession.sdkScreen(__ui_activities_DSSAwaitingDeviceActivity.class);
    MyDssInitTest.await(() -> screen.findViewById(R.id.dsssdk_button_pick_qr) != null);
    AppSession.tap(screen.findViewById(R.id.dsssdk_button_pick_qr));
    Uri picture = Uri.parse("content://gallery/qr.png");
    // The image bytes come from the waiting device's base64 qrCode. They are registered under the
    // URI before the result is delivered, so the screen can open the stream when it reads the
    // pick.
    shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(Base64.decode(waiting.qrCode, Base64.DEFAULT)));
    Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
    // Answers the pick request the screen started with RESULT_OK and the picture's URI.
    shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    int button = approve ? R.id.dsssdk_button_confirm_changes : R.id.dsssdk_button_decline_changes;
    MyDssInitTest.await(() -> screen.findViewById(button) != null);
    AppSession.tap(screen.findViewById(button));
  }

  @Test
  public void aSecondDeviceWaitsInTheListUntilItIsApproved() throws Exception {
    DSSUser tablet = newDevice("tablet");
    viewModel.getDevices().setValue(null);
    viewModel.loadDevices();
    DSSDevice waiting = listed(tablet.getMyDSSKeyID());
    assertEquals(DSSDevice.DSSDeviceStatus.ApproveRequired, waiting.status);

    process(waiting, true);
    assertEquals(DSSDevice.DSSDeviceStatus.Active, listed(tablet.getMyDSSKeyID()).status);
  }

  @Test
  public void aRejectedDeviceIsRejectedAndADeletedOneLosesAccess() throws Exception {
    DSSUser tablet = newDevice("tablet");
    viewModel.getDevices().setValue(null);
    viewModel.loadDevices();
    process(listed(tablet.getMyDSSKeyID()), false);
    assertEquals(DSSDevice.DSSDeviceStatus.Rejected, listed(tablet.getMyDSSKeyID()).status);

    DSSUser laptop = newDevice("laptop");
    viewModel.getDevices().setValue(null);
    viewModel.loadDevices();
    // The details view model is built directly with the account and the listed device, and
    // revoking goes to the server from there.
    new DeviceDetailsViewModel(new SavedStateHandle(), account, listed(laptop.getMyDSSKeyID()), new ResourceManager(app), new Router())
        .onRevokeClick();
    // The deletion's event reloads the open list.
    AppSession.await(() -> viewModel.getDevices().getValue() != null && viewModel.getDevices().getValue().stream()
        .anyMatch(d -> d.myDssKeyId.equals(laptop.getMyDSSKeyID()) && d.status == DSSDevice.DSSDeviceStatus.Inactive));
    assertEquals(DSSDevice.DSSDeviceStatus.Inactive, listed(laptop.getMyDSSKeyID()).status);
  }

  @Test
  public void theBindingQrCodeHoldsTheAccountsUidAndServiceUrl() throws Exception {
    viewModel.generateQrCode();
    Bitmap qr = viewModel.getQrBitmap().getValue();
    // Copies the bitmap's ARGB pixels row by row for ZXing; NATIVE graphics mode makes the bitmap
    // hold real drawn pixels.
    int[] pixels = new int[qr.getWidth() * qr.getHeight()];
    qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
    String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    // The decoded text is JSON whose "uid" and "serviceURL" must match the account's user id and
    // the server's URL.
    JSONObject json = new JSONObject(text);
    assertEquals(account.getUser().getDSSUserId(), json.getString("uid"));
    assertEquals(server.serviceUrl(), json.getString("serviceURL"));
  }
}
