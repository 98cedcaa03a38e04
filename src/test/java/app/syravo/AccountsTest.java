package app.syravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.registry.ScopeRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ad.ApplicationSettings;
import androidkeystore.AndroidKeyStoreProvider;
import app.bellator.ApproveDeviceFragment;
import app.bellator.RejectDeviceFragment;
import app.coroutines2.DssListLoader;
import app.dss.servers.DssServerSource;
import app.lantavel.DeviceStatusBinder;
import app.lantavel.DssUserItem;
import app.navigation.Navigable;
import app.navigation.Router;
import app.navigator.FragmentNavigator;
import app.ui.text.DssUserInfoFragment;
import app.ui.text.DssUserInfoViewModel;
import app.ui2.DownloadState;
import app.ui2.ListItem;
import app.ui2.NetworkErrorMapper;
import app.ui2.NetworkHandler;
import di.RepositoryModule;
import dssserver.DssServer;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.app.DssUserInfo;
import ru.zaltevio.mydss.sdk.v2.DSSDevice;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.MyDssInitTest;
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/** Two accounts on the DSS server stand-in: the users list with their states, and an account's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDSSNativeLibraryWrapper.class)
public class AccountsTest {
  private DssServer server;
  private DSSUser work;
  private DSSUser home;
  private AppCompatActivity activity;
  private DssListLoader loader;
  private final AtomicReference<Object> result = new AtomicReference<>();
  private final DSSUserCallback userCallback = new DSSUserCallback() {
    @Override public void success(DSSUser user) { result.set(user); }
    @Override public void error(DSSError error) { result.set(error); }
    @Override public void error(DSSNetworkError error) { result.set(error); }
  };

  private Object awaitResult() throws InterruptedException {
    await(() -> result.get() != null);
    return result.getAndSet(null);
  }

  /** Waits on the main looper, its clock let run (the approval recheck comes after 3 s). */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    MyDssInitTest.await(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      return condition.getAsBoolean();
    });
  }

  @Before
  public void setUp() throws Exception {
    AndroidKeyStoreProvider.install();
    server = DssServer.start(0, 0);
    MyDssInitTest.startSdk();
    Application app = RuntimeEnvironment.getApplication();
    // "Work": this phone's account, active; "Home": the same person's account as a second device, awaiting approval.
    SyraVoManagerNonQual.createDSSUser("ivan", null, server.serviceUrl(), "phone", null, userCallback);
    SyraVoManagerNonQual.store((DSSUser) awaitResult(), "Work", "secret", userCallback);
    work = (DSSUser) awaitResult();
    SyraVoManagerNonQual.createDSSUserWithApproval("ivan", null, server.serviceUrl(), "tablet", null, work.getDSSUserId(), userCallback);
    SyraVoManagerNonQual.store((DSSUser) awaitResult(), "Home", "secret", userCallback);
    home = (DSSUser) awaitResult();

    Gson gson = new Gson();
    DssServerSource source = new Retrofit.Builder().baseUrl(app.getString(R.string.config_url_api))
        .addConverterFactory(GsonConverterFactory.create(gson)).build().create(DssServerSource.class);
    ApplicationSettings settings = new ApplicationSettings(app, gson);
    loader = new DssListLoader(source, settings, new NetworkErrorMapper(new NetworkHandler(app), gson));
    // The program's modules, with the account screen's view model as di/AppModules declares it (still pending).
    Module module = new Module(false);
    RepositoryModule.INSTANCE.declare(module);
    module.indexPrimaryType(new FactoryInstanceFactory<>(new BeanDefinition<>(ScopeRegistry.Companion.getRootScopeQualifier(),
        JvmClassMappingKt.getKotlinClass(DssUserInfoViewModel.class), null,
        (scope, parameters) -> new DssUserInfoViewModel((DssUserItem) parameters.getValues().get(0),
            (String) parameters.getValues().get(1), (String) parameters.getValues().get(2), loader, settings,
            scope.get(JvmClassMappingKt.getKotlinClass(Router.class), null, null)),
        Kind.Factory, Collections.emptyList())));
    GlobalContext.INSTANCE.startKoin(koin -> {
      KoinExtKt.androidContext(koin, app);
      koin.modules(module);
      return Unit.INSTANCE;
    });
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    activity.setTheme(R.style.MainTheme);
    Navigable navigable = GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(Navigable.class), null, null);
    navigable.attach(new FragmentNavigator(activity, android.R.id.content, activity.getSupportFragmentManager()));
  }

  @After
  public void tearDown() {
    GlobalContext.INSTANCE.stopKoin();
    server.stop();
    MyDss.destroy();
  }

  /** The server decides on the "Home" device, as the "Work" phone would on the devices screen. */
  private void decide(String action) throws Exception {
    DSSDevice device = new DSSDevice();
    device.myDssKeyId = home.getMyDSSKeyID();
    Method method = Class.forName("ru.zaltevio.mydss.sdk.v2.DSSDevicesManagerNonQual").getDeclaredMethod(action, DSSUser.class, DSSDevice.class, DSSNetworkCallback.class);
    method.setAccessible(true);
    method.invoke(null, work, device, new DSSNetworkCallback() {
      @Override public void success() { result.set(true); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    assertEquals(true, awaitResult());
  }

  /** The list's rows, bound by the app's row delegate: "name: state" each. */
  private List<String> rows(SyraVoViewModel viewModel) throws InterruptedException {
    await(() -> viewModel.getEvents().getValue() == DownloadState.Success.INSTANCE);
    RecyclerView list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    ListDelegationAdapter<List<ListItem>> adapter = new ListDelegationAdapter<>(
        DeviceStatusBinder.createDelegate(new ApplicationSettings(activity, new Gson()), item -> Unit.INSTANCE, () -> Unit.INSTANCE));
    adapter.setItems(new ArrayList<>(viewModel.getItems().getValue()));
    list.setAdapter(adapter);
    activity.setContentView(list);
    shadowOf(Looper.getMainLooper()).idle();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText() + ": "
          + ((TextView) list.getChildAt(i).findViewById(R.id.tvStatus)).getText());
    }
    return rows;
  }

  @Test
  public void theListShowsEachAccountWithItsStateAndARefreshShowsTheServersChange() throws Exception {
    SyraVoViewModel viewModel = new SyraVoViewModel(loader);
    assertEquals(List.of("Work: " + activity.getString(R.string.certificate_request_pending),
        "Home: " + activity.getString(R.string.device_approve_required)), rows(viewModel));

    decide("approve");
    viewModel.loadUsers();
    assertEquals(List.of("Work: " + activity.getString(R.string.certificate_request_pending),
        "Home: " + activity.getString(R.string.certificate_request_pending)), rows(viewModel));
  }

  /** Opens the "Home" account through the router, as its row does, and gives the panel that it shows. */
  private Fragment openHome() throws InterruptedException {
    Router router = GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(Router.class), null, null);
    router.navigateTo(new DssUserInfo(new DssUserItem(home, "Home", home.getStatus(), null, null, null, null, home.getMyDSSKeyID()),
        null, null, null), true);
    FrameLayout[] container = new FrameLayout[1];
    await(() -> (container[0] = activity.findViewById(R.id.flContainer)) != null && container[0].getChildCount() > 0);
    assertEquals("Home", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    return panel();
  }

  private Fragment panel() {
    return activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.flContainer);
  }

  @Test
  public void anAccountOpensWithThePanelItsStateCallsFor() throws Exception {
    decide("reject");
    assertTrue(openHome() instanceof RejectDeviceFragment);
  }

  @Test
  public void theApprovalPanelChecksAgainAndLeavesOnceTheDeviceIsApproved() throws Exception {
    Fragment panel = openHome();
    assertTrue(panel instanceof ApproveDeviceFragment);
    decide("approve");
    panel.requireView().findViewById(R.id.btnConfirm).performClick();
    await(() -> panel() == null);
    assertNull(panel());
    DssUserInfoViewModel viewModel = (DssUserInfoViewModel) ((DssUserInfoFragment) activity.getSupportFragmentManager().getFragments().get(0)).getViewModel();
    assertEquals(DSSDevice.DSSDeviceStatus.Active, viewModel.getUserItemLiveData().getValue().getStatus());
  }
}
