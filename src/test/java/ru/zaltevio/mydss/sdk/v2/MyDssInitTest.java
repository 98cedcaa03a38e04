/*
 * Runs MyDss.init with the development root and walks the security-warnings activity that init
 * starts. The shared callback writes success into started and an error into failed; tests poll
 * those fields with await, which idles the main looper until a condition holds or 60 s pass.
 * initUntilWarnings starts init and builds the activity from the intent it issued. warning and
 * warningShown look up the dialog by its tag. startSdk reuses the pass-through test to hand other
 * test classes a started SDK, and tearDown's MyDss.destroy resets the SDK between tests.
 */
package ru.zaltevio.mydss.sdk.v2;

import start.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;

/** MyDss.init with the development root, through its security-warnings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDSSNativeLibraryWrapper.class)
public class MyDssInitTest {
  private MyDss started;
  private DSSError failed;
  /**
   * Passed to init. success and error only store what arrived, and the appearance is ignored.
   */
  private final DSSInitCallback callback = new DSSInitCallback() {
    @Override public void success(MyDss myDss) { started = myDss; }
    @Override public void onAppearanceReady(Appearance appearance) { }
    @Override public void error(DSSError error) { failed = error; }
  };

  @After
  public void tearDown() {
    MyDss.destroy();
  }

  /** Runs the main looper until the condition holds; fails when it does not within 60 s. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    // Checks the condition, then the deadline, then idles and sleeps 10 ms. Idling runs only
    // main-looper work, so the sleep gives the SDK's other threads time to post their results.
    for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(10)) {
      if (System.currentTimeMillis() >= end) throw new AssertionError("still waiting after 60 s");
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Starts MyDss.init and opens the warnings screen it asks for. */
  private ActivityController<__ui_activities_DSSSecurityWarningsActivity> initUntilWarnings() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    MyDss.init(app, MyDss.RootCertificateType.Development, MyDss.DSS_LOG_DEBUG, callback);
    Intent[] intent = new Intent[1];
    // The one-element array lets the lambda keep the intent. Stopping on failed as well means an
    // init error surfaces at assertNull instead of as a 60 s timeout.
    await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null || failed != null);
    assertNull(failed);
    assertEquals(__ui_activities_DSSSecurityWarningsActivity.class.getName(), intent[0].getComponent().getClassName());
    // Robolectric only records started activities, so the warnings screen is built from that
    // intent and taken through setup to be shown.
    return Robolectric.buildActivity(__ui_activities_DSSSecurityWarningsActivity.class, intent[0]).setup();
  }

  private static View warning(ActivityController<__ui_activities_DSSSecurityWarningsActivity> controller) {
    // Idling first commits any pending transaction that adds the dialog fragment; the lookup that
    // follows assumes the dialog exists.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
        .findFragmentByTag("dialog_security_warning_fragment_tag");
    // The dialog's views live in its own window, not the activity's, so they are searched from its
    // decor view.
    return dialog.getDialog().getWindow().getDecorView();
  }

  /**
   * Unlike warning, it neither idles nor assumes the dialog exists, so it can be polled inside
   * await.
   */
  private static boolean warningShown(ActivityController<__ui_activities_DSSSecurityWarningsActivity> controller) {
    DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
        .findFragmentByTag("dialog_security_warning_fragment_tag");
    return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Starts the SDK as the app does, going on past every warning (for the tests of what needs a started SDK). */
  public static MyDss startSdk() throws InterruptedException {
    // The test method runs on a new instance outside JUnit, so its tearDown does not run. The SDK
    // stays started, and the caller must call MyDss.destroy itself, as NetworkManagerTest does.
    MyDssInitTest test = new MyDssInitTest();
    test.goingOnPastEveryWarningStartsTheSdk();
    return test.started;
  }

  @Test
  public void goingOnPastEveryWarningStartsTheSdk() throws InterruptedException {
    ActivityController<__ui_activities_DSSSecurityWarningsActivity> controller = initUntilWarnings();
    Application app = RuntimeEnvironment.getApplication();

    // The development root always warns first, and can only be acknowledged.
    View developmentMode = warning(controller);
    assertEquals(app.getString(R.string.dsssdk_title_development_mode), text(developmentMode, R.id.dsssdk_label_warning_title));
    assertEquals(app.getString(R.string.dsssdk_message_development_mode), text(developmentMode, R.id.dsssdk_label_warning_message));
    // The development-mode warning hides its "no" button, so it can only be acknowledged.
    assertEquals(View.GONE, developmentMode.findViewById(R.id.dsssdk_button_no).getVisibility());
    AppSession.tap(developmentMode.findViewById(R.id.dsssdk_button_yes));
    // Then what this machine shows (no antivirus; root depends on the host), each gone past.
    for (int i = 0; i < 3 && started == null && failed == null; i++) {
      // At most three further warnings are tapped through. The loop stops as soon as init has
      // reported either way.
      AppSession.tap(warning(controller).findViewById(R.id.dsssdk_button_yes));
      // Waits for the next state: a result from init or another warning dialog on screen.
      await(() -> started != null || failed != null || warningShown(controller));
    }

    assertNull(failed);
    assertNotNull(started);
    // The instance handed to success is the one that getInstance returns afterwards.
    assertSame(started, MyDss.getInstance());
  }

  @Test
  public void refusingAWarningBlocksTheSdk() throws InterruptedException {
    ActivityController<__ui_activities_DSSSecurityWarningsActivity> controller = initUntilWarnings();
    Application app = RuntimeEnvironment.getApplication();
    AppSession.tap(warning(controller).findViewById(R.id.dsssdk_button_yes));
    View refused = warning(controller);
    // The warning after development mode depends on the host, root detection or no antivirus. The
    // title is recorded so that the blocking message checked below matches it.
    boolean root = text(refused, R.id.dsssdk_label_warning_title).equals(app.getString(R.string.dsssdk_title_root_detected));
    AppSession.tap(refused.findViewById(R.id.dsssdk_button_no));
    await(() -> failed != null);

    // Refusing a warning reports error type 27 through the callback, and success is never called.
    assertEquals(27, failed.getType());
    assertNull(started);
    // After the refusal, the blocking reason appears in the activity's own window, not in a
    // dialog.
    assertEquals(app.getString(root ? R.string.dsssdk_message_blocked_due_root_detected : R.string.dsssdk_message_blocked_due_no_antivirus),
        text(controller.get().getWindow().getDecorView(), R.id.dsssdk_label_blocking_reason));
  }

  @Test
  public void aSecondInitWhileOneRunsIsRefused() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    // This first init is not awaited, so it is still running when the second call arrives.
    MyDss.init(app, MyDss.RootCertificateType.Development, MyDss.DSS_LOG_DEBUG, callback);
    DSSError[] second = new DSSError[1];
    MyDss.init(app, MyDss.RootCertificateType.Development, MyDss.DSS_LOG_DEBUG, new DSSInitCallback() {
      @Override public void success(MyDss myDss) { }
      @Override public void onAppearanceReady(Appearance appearance) { }
      @Override public void error(DSSError error) { second[0] = error; }
    });
    // Read without waiting, so the second callback's error, of type 28, must be delivered before
    // the second init returns.
    assertEquals(28, second[0].getType());
  }
}
