package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import androidkeystore.AndroidKeyStoreProvider;
import app.syravo.SyraVoFragment;
import dssserver.DssServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.MyDssInitTest;
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * Tests' way in through the start: the app as {@link StartScreen#launch} starts it (App, Koin, RootActivity,
 * MyDss.init, the users list), accounts registered on the DSS server stand-in as another phone's person would,
 * and an account opened from the users list as its row's tap does. Call {@link #finish()} in the test's @After.
 */
public final class AppSession {
  private AppSession() {}

  /** The password (a PIN, typed on the SDK's keyboard) of the accounts that {@link #register} stores. */
  public static final String PIN = "246810";

  /** The start until the users list shows. */
  public static FragmentActivity launch() throws Exception {
    AndroidKeyStoreProvider.install();
    forgetFileProviderRoots();
    // Android creates the manifest's content providers with the app, Robolectric none: the one that starts Firebase.
    org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
        "ru.altatro.mydss.v2.firebaseinitprovider");
    Predicate<Activity> usersList = a -> shown(a) instanceof SyraVoFragment && shown(a).getView() != null;
    Activity started = StartScreen.launch(usersList);
    if (!usersList.test(started)) throw new AssertionError("the start did not reach the users list");
    return (FragmentActivity) started;
  }

  /** The fragment in RootActivity's container. */
  public static Fragment shown(Activity activity) {
    return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
  }

  public static DssServer server() {
    return StartScreen.server();
  }

  /**
   * Opens the SDK's screen of that class which the app started and enters the password as it asks: on its keyboard
   * (a PIN), or in its text field and "continue"; returns it.
   */
  public static Activity enterSdkPassword(Class<? extends Activity> screen, String password) throws InterruptedException {
    Activity sdk = sdkScreen(screen);
    View keyboard = sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_layout_keyboard);
    View field = sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_password_enter_text);
    await(() -> keyboard.isShown() || field.isShown());
    if (keyboard.isShown()) {
      typeOnSdkKeyboard(sdk, password);
    } else {
      ((TextView) field).setText(password);
      tap(sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_continue));
    }
    return sdk;
  }

  /** The SDK's screen that the app started, shown. */
  public static Activity sdkScreen(Class<? extends Activity> screen) throws InterruptedException {
    Intent[] next = new Intent[1];
    await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
        && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName()));
    return Robolectric.buildActivity(screen, next[0]).setup().get();
  }

  /** Types the digits on the SDK's keyboard once it takes them, and lets the screen take them in. */
  public static void typeOnSdkKeyboard(Activity sdk, String digits) throws InterruptedException {
    String pkg = sdk.getPackageName();
    await(() -> {
      View key = sdk.findViewById(sdk.getResources().getIdentifier("dsssdk_label_keyboard_digit_0", "id", pkg));
      return key != null && key.isShown() && key.isEnabled();
    });
    for (char digit : digits.toCharArray()) {
      tap(sdk.findViewById(sdk.getResources().getIdentifier("dsssdk_label_keyboard_digit_" + digit, "id", pkg)));
    }
    await(() -> true);
  }

  /** A person's tap: only a view that shows and takes taps is tapped; one that the app made unclickable fails the test. */
  public static void tap(View view) {
    if (view == null || !view.isShown() || !view.isClickable() || !view.isEnabled()) {
      throw new AssertionError("a person can't tap " + view);
    }
    view.performClick();
  }

  /** The person taps the toolbar's back arrow, its image button. */
  public static void tapToolbarArrow(android.view.ViewGroup toolbar) {
    View arrow = null;
    for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) arrow = toolbar.getChildAt(i);
    tap(arrow);
  }

  /** The texts that the view and the views in it show. */
  public static java.util.List<String> texts(View view) {
    java.util.List<String> all = new java.util.ArrayList<>();
    if (view instanceof TextView && view.isShown()) all.add(((TextView) view).getText().toString());
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
    }
    return all;
  }

  /** The list's row at the position as the person scrolls to it: its view, or null past the end. */
  public static View rowAt(RecyclerView list, int position) {
    if (list.getAdapter() == null || position >= list.getAdapter().getItemCount()) return null;
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView;
  }

  /** The phone has a network that reaches the internet (Robolectric's has none). */
  public static void online() {
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
  }

  /**
   * Starts the process's lifecycle (ProcessLifecycleOwner, which BaseApp and the SDK follow) from the manifest's
   * provider, which Robolectric declares but does not create; call before launch(). Its owner is one for the whole
   * JVM: it starts as in a new process, no activity counted and stopped, whatever the last test that used it left.
   */
  public static void followProcess() {
    Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
    for (String count : new String[] {"mStartedCounter", "mResumedCounter"}) ReflectionHelpers.setField(owner, count, 0);
    for (String sent : new String[] {"mPauseSent", "mStopSent"}) ReflectionHelpers.setField(owner, sent, true);
    org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class,
        "ru.altatro.mydss.v2.lifecycle-process");
  }

  /** Runs the main looper (its clock too) until the condition holds; fails when it does not within the wait. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    MyDssInitTest.await(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      return condition.getAsBoolean();
    });
  }

  /**
   * Registers and stores an account of this phone on the stand-in (approver null), or a second device of the
   * account {@code approver} that waits for its approval.
   */
  public static DSSUser register(String name, String device, String approver) throws InterruptedException {
    AtomicReference<Object> result = new AtomicReference<>();
    DSSUserCallback callback = new DSSUserCallback() {
      @Override public void success(DSSUser user) { result.set(user); }
      @Override public void error(DSSError error) { result.set(error); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    };
    String url = server().serviceUrl();
    if (approver == null) SyraVoManagerNonQual.createDSSUser("ivan", null, url, device, null, callback);
    else SyraVoManagerNonQual.createDSSUserWithApproval("ivan", null, url, device, null, approver, callback);
    await(() -> result.get() != null);
    if (!(result.get() instanceof DSSUser)) throw new AssertionError(String.valueOf(result.get()));
    DSSUser created = (DSSUser) result.getAndSet(null);
    SyraVoManagerNonQual.store(created, name, PIN, callback);
    await(() -> result.get() != null);
    if (!(result.get() instanceof DSSUser)) throw new AssertionError(String.valueOf(result.get()));
    return (DSSUser) result.get();
  }

  /** The screen is an account's screen that has loaded the account, its service among it, as a person waits to see it. */
  public static boolean accountLoaded(Fragment screen) {
    return screen instanceof app.ui.text.DssUserInfoFragment
        && ((app.ui.text.DssUserInfoFragment) screen).getViewModel().getUserItemLiveData().getValue().getInfo() != null;
  }

  /** Pulls the users list to refresh, then taps the row titled {@code name}; returns the fragment it opens. */
  public static Fragment openAccount(FragmentActivity activity, String name) throws InterruptedException {
    SyraVoFragment list = (SyraVoFragment) shown(activity);
    list.getViewModel().loadUsers();
    RecyclerView rows = list.getBinding().rvSyraVo;
    View[] row = new View[1];
    await(() -> {
      for (int i = 0; i < rows.getChildCount(); i++) {
        TextView title = rows.getChildAt(i).findViewById(R.id.tvTitle);
        if (title != null && name.contentEquals(title.getText())) return (row[0] = rows.getChildAt(i)) != null;
      }
      return false;
    });
    tap(row[0]);
    await(() -> shown(activity) != list && shown(activity) != null && shown(activity).getView() != null);
    return shown(activity);
  }

  /** FileProvider keeps each authority's roots in a static map: the last test's data directory is not this one's. */
  private static void forgetFileProviderRoots() throws ReflectiveOperationException {
    java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
  }

  /** Koin, the SDK and the stand-in outlive a test's application in this JVM: stops them for the next test. */
  public static void finish() {
    close();
    StartScreen.stopServer();
    com.google.firebase.FirebaseApp.clearInstancesForTest();
  }

  /**
   * The app's process ends and starts again, as Android restarts it: its files and the server stay, App.onCreate
   * runs anew (with its activity callbacks registered once), then the start until the users list shows.
   */
  public static FragmentActivity restart() throws Exception {
    close();
    android.app.Application app = RuntimeEnvironment.getApplication();
    java.util.List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
    int before = callbacks.size();
    app.onCreate();
    // The callbacks of App's first onCreate go (those of the classes that it registers again); libraries' stay.
    java.util.Set<Class<?>> again = new java.util.HashSet<>();
    callbacks.subList(before, callbacks.size()).forEach(added -> again.add(added.getClass()));
    callbacks.subList(0, before).removeIf(old -> again.contains(old.getClass()));
    return launch();
  }

  private static void close() {
    // Answers still on their way from the stand-in reach the main looper now, while this test's Koin still stands.
    for (int quiet = 0, i = 0; quiet < 5 && i < 50; i++) {
      quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    StartScreen.destroy();
    org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    MyDss.destroy();
    app.deeplink.DssErrorStore.INSTANCE.setError(null);
  }
}
