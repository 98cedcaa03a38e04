package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.Collections;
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

import androidx.appcompat.app.AppCompatActivity;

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
import app.navigation.Navigable;
import app.navigation.Router;
import app.navigator.FragmentNavigator;
import app.scan.DeviceBindingScreen;
import app.scan.NotificationsScreen;
import app.ui2.NetworkHandler;
import app.ui2.ResourceManager;
import camera.ShadowBarcodeView;
import camera.ShadowCameraPreview;
import di.RepositoryModule;
import di.StorageModule;
import dssserver.DssServer;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.registry.ScopeRegistry;
import ru.altatro.mydss.v2.R;
import org.json.JSONObject;
import ru.zaltevio.mydss.sdk.v2.DSSDevice;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;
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
  private AppCompatActivity activity;
  private Router router;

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
    // The program's modules, with the registration view model as di/AppModules declares it (still pending).
    Module module = new Module(false);
    RepositoryModule.INSTANCE.declare(module);
    StorageModule.INSTANCE.declare(module);
    module.indexPrimaryType(new FactoryInstanceFactory<>(new BeanDefinition<>(ScopeRegistry.Companion.getRootScopeQualifier(),
        JvmClassMappingKt.getKotlinClass(DssRegistrationViewModel.class), null,
        (scope, parameters) -> new DssRegistrationViewModel(app, new NetworkHandler(app), new MyDssHolder(MyDss.getInstance()),
            new DssUserHolder(null), scope.get(JvmClassMappingKt.getKotlinClass(Router.class), null, null),
            scope.get(JvmClassMappingKt.getKotlinClass(ResourceManager.class), null, null)),
        Kind.Factory, Collections.emptyList())));
    GlobalContext.INSTANCE.startKoin(koin -> {
      KoinExtKt.androidContext(koin, app);
      koin.modules(module);
      return Unit.INSTANCE;
    });
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    Navigable navigable = GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(Navigable.class), null, null);
    navigable.attach(new FragmentNavigator(activity, android.R.id.content, activity.getSupportFragmentManager()));
    router = GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(Router.class), null, null);
  }

  @After
  public void tearDown() {
    ShadowCameraPreview.frame = null;
    GlobalContext.INSTANCE.stopKoin();
    server.stop();
    MyDss.destroy();
  }

  /**
   * From the notifications screen (where the account and device names lead when notifications are off, here on), "Next"
   * registers with the data the screens gathered; the SDK's registration screen it opens is run to its end.
   */
  private void register(RegistrationType type, BellaTor service) throws InterruptedException {
    router.navigateTo(new NotificationsScreen(new RegistrationData(service, new Credentials("Work", "Phone"), type, null)));
    shadowOf(Looper.getMainLooper()).idle();
    Button next = activity.findViewById(R.id.btn);
    MyDssInitTest.await(() -> next.getText().toString().equals(activity.getString(R.string.forward)));
    next.performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(__ui_activities_DSSRegistrationActivity.class.getName(), intent.getComponent().getClassName());
    Robolectric.buildActivity(__ui_activities_DSSRegistrationActivity.class, intent).setup();
    MyDssInitTest.await(() -> !SyraVoManager.listStorage().isEmpty());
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

  /** Puts a QR code of the text in front of the phone's camera. */
  private static void showToCamera(String text) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
    Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 400; y++) {
      for (int x = 0; x < 400; x++) picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
    }
    ShadowCameraPreview.frame = picture;
  }

  @Test
  public void aScannedKinitCodeRegistersItsAccount() throws Exception {
    showToCamera(server.issueKinit("ivan", null));

    register(RegistrationType.QR, null);

    assertEquals(List.of("Work"), storedNames());
    assertTrue(SyraVoManager.listStorage().get(0).isActivated());
  }

  @Test
  public void theQrCodeOfAnotherDeviceRegistersThisPhoneAsANewDeviceAwaitingApproval() throws Exception {
    Object[] account = new Object[1];
    SyraVoManagerNonQual.createDSSUser("ivan", null, server.serviceUrl(), "tablet", null, new DSSUserCallback() {
      @Override public void success(DSSUser user) { account[0] = user; }
      @Override public void error(DSSError error) { account[0] = error; }
      @Override public void error(DSSNetworkError error) { account[0] = error; }
    });
    MyDssInitTest.await(() -> account[0] != null);
    String uid = ((DSSUser) account[0]).getDSSUserId();
    showToCamera(new JSONObject().put("uid", uid).put("serviceURL", server.serviceUrl()).toString());

    RegistrationData data = new RegistrationData(null, new Credentials("Work", "Phone"), RegistrationType.OTHER_DEVICE, null);
    router.navigateTo(new DeviceBindingScreen(data));
    shadowOf(Looper.getMainLooper()).idle();
    activity.findViewById(R.id.btnScanQr).performClick();
    MyDssInitTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Robolectric.buildActivity(__ui_activities_DSSRegistrationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    MyDssInitTest.await(() -> !SyraVoManager.listStorage().isEmpty());

    DSSUser phone = SyraVoManager.listStorage().get(0);
    assertEquals(uid, phone.getDSSUserId());
    MyDssInitTest.await(() -> phone.getStatus() == DSSDevice.DSSDeviceStatus.ApproveRequired);
    assertEquals(DSSDevice.DSSDeviceStatus.ApproveRequired, phone.getStatus());
  }
}
