package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import androidkeystore.AndroidKeyStoreProvider;
import app.deeplink.BellaTor;
import app.deeplink.Credentials;
import app.deeplink.DssUserHolder;
import app.deeplink.MyDssHolder;
import app.deeplink.RegistrationData;
import app.deeplink.RegistrationType;
import app.navigation.Router;
import app.ui2.NetworkHandler;
import app.ui2.ResourceManager;
import camera.ShadowBarcodeView;
import camera.ShadowCameraPreview;
import dssserver.DssServer;
import kotlin.Unit;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.MyDssInitTest;
import ru.zaltevio.mydss.sdk.v2.SyraVoManager;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSRegistrationActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;

/** Registration of an account on the DSS server stand-in through the app's registration and the SDK's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
    shadows = {ShadowDSSNativeLibraryWrapper.class, ShadowCameraPreview.class, ShadowBarcodeView.class})
public class RegistrationTest {
  private DssServer server;
  private Activity activity;
  private DssRegistrationViewModel viewModel;
  private boolean done;

  @Before
  public void setUp() throws Exception {
    AndroidKeyStoreProvider.install();
    server = DssServer.start(0, 0);
    MyDssInitTest.startSdk();
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    viewModel = new DssRegistrationViewModel(app, new NetworkHandler(app), new MyDssHolder(MyDss.getInstance()),
        new DssUserHolder(null), new Router(), new ResourceManager(app));
  }

  @After
  public void tearDown() {
    ShadowCameraPreview.frame = null;
    server.stop();
    MyDss.destroy();
  }

  /** Registers with the data the screens gathered and runs the SDK's registration screen it opens to its end. */
  private void register(RegistrationType type, BellaTor service) throws InterruptedException {
    viewModel.registerUser(activity, new RegistrationData(service, new Credentials("Work", "Phone"), type, null), false,
        () -> { done = true; return Unit.INSTANCE; });
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(__ui_activities_DSSRegistrationActivity.class.getName(), intent.getComponent().getClassName());
    Robolectric.buildActivity(__ui_activities_DSSRegistrationActivity.class, intent).setup();
    MyDssInitTest.await(() -> done);
  }

  private static List<String> storedNames() {
    return SyraVoManager.listStorage().stream().map(DSSUser::getName).collect(Collectors.toList());
  }

  @Test
  public void anOnlineRegistrationStoresTheAccountOnThePhone() throws Exception {
    register(RegistrationType.ONLINE, new BellaTor(null, "DSS", null, server.serviceUrl(), null, null, null, null, null, true));

    assertEquals(List.of("Work"), storedNames());
    DSSUser user = SyraVoManager.listStorage().get(0);
    assertEquals(server.serviceUrl(), user.getServiceUrl());
    assertTrue(user.isActivated());
  }

  @Test
  public void aScannedKinitCodeRegistersItsAccount() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    BitMatrix code = new QRCodeWriter().encode(server.issueKinit("ivan", null), BarcodeFormat.QR_CODE, 400, 400);
    Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 400; y++) {
      for (int x = 0; x < 400; x++) picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
    }
    ShadowCameraPreview.frame = picture;

    register(RegistrationType.QR, null);

    assertEquals(List.of("Work"), storedNames());
    assertTrue(SyraVoManager.listStorage().get(0).isActivated());
  }
}
