package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import androidkeystore.AndroidKeyStoreProvider;
import dssserver.DssServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/** A user's devices, and a new device approved or rejected on the SDK's awaiting-device screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDSSNativeLibraryWrapper.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DSSDevicesManagerTest {
  private DssServer server;
  private DSSUser user;
  private final AtomicReference<Object> result = new AtomicReference<>();
  private final DSSUserCallback userCallback = new DSSUserCallback() {
    @Override public void success(DSSUser user) { result.set(user); }
    @Override public void error(DSSError error) { result.set(error); }
    @Override public void error(DSSNetworkError error) { result.set(error); }
  };

  @Before
  public void setUp() throws Exception {
    AndroidKeyStoreProvider.install();
    server = DssServer.start(0, 0);
    MyDssInitTest.startSdk();
    SyraVoManagerNonQual.createDSSUser("ivan", null, server.serviceUrl(), "phone", null, userCallback);
    user = (DSSUser) awaitResult();
    SyraVoManagerNonQual.store(user, "ivan", "secret", userCallback);
    user = (DSSUser) awaitResult();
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

  /** The user's devices as the server lists them: kid to state. */
  private DSSDevice device(String kid) throws InterruptedException {
    DSSDevicesManager.listDevices(user, new DSSDevicesNetworkCallback() {
      @Override public void success(DSSDevice[] devices) { result.set(devices); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    for (DSSDevice device : (DSSDevice[]) awaitResult()) {
      if (device.myDssKeyId.equals(kid)) return device;
    }
    return null;
  }

  /** A second phone registers to the user's account and shows the QR code that it waits with. */
  private DSSUser newDevice(String name) throws InterruptedException {
    SyraVoManagerNonQual.createDSSUserWithApproval("ivan", null, server.serviceUrl(), name, null, user.getDSSUserId(), userCallback);
    return (DSSUser) awaitResult();
  }

  /** Opens the awaiting-device screen, picks the new device's QR picture and presses approve or reject. */
  private Object decide(DSSUser newDevice, boolean approve) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    DSSDevicesManager.processAwaitingDevice(user, new DSSDeviceApprovalCallback() {
      @Override public void success(DSSDevicesManager.Action action) { result.set(action); }
      @Override public void error(DSSError error) { result.set(error); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
        __ui_activities_DSSAwaitingDeviceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    MyDssInitTest.await(() -> screen.findViewById(R.id.dsssdk_button_pick_qr) != null);
    screen.findViewById(R.id.dsssdk_button_pick_qr).performClick();

    Uri picture = Uri.parse("content://gallery/qr.png");
    shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(Base64.decode(newDevice.qrCode, Base64.DEFAULT)));
    Intent picked = shadowOf(screen).getNextStartedActivityForResult().intent;
    shadowOf(screen).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(picture));
    int button = approve ? R.id.dsssdk_button_confirm_changes : R.id.dsssdk_button_decline_changes;
    MyDssInitTest.await(() -> screen.findViewById(button) != null);
    screen.findViewById(button).performClick();
    return awaitResult();
  }

  @Test
  public void aNewDeviceWaitsForApprovalUntilItIsApproved() throws Exception {
    DSSUser tablet = newDevice("tablet");
    assertEquals(DSSDevice.DSSDeviceStatus.ApproveRequired, device(tablet.myDssKeyId).status);
    assertEquals("tablet", device(tablet.myDssKeyId).deviceName);

    assertEquals(DSSDevicesManager.Action.Approve, decide(tablet, true));
    assertEquals(DSSDevice.DSSDeviceStatus.Active, device(tablet.myDssKeyId).status);
  }

  @Test
  public void aRejectedDeviceStaysRejected() throws Exception {
    DSSUser tablet = newDevice("tablet");
    assertEquals(DSSDevicesManager.Action.Reject, decide(tablet, false));
    assertEquals(DSSDevice.DSSDeviceStatus.Rejected, device(tablet.myDssKeyId).status);
  }
}
