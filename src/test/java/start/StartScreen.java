package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import dssserver.DssServer;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSSecurityWarningsActivity;
import org.robolectric.annotation.GraphicsMode;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;

/**
 * The start command (README): the program under Robolectric as Android starts it. Robolectric creates the
 * manifest's application (App), then the activity the launcher intent resolves to is created and shown; the
 * visible screen's texts are printed and its picture is written to target/start-screen.png. Not part of the
 * normal test run (run with -Dtest=StartScreen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

  private static DssServer server;
  private static ActivityController<? extends Activity> controller;

  /**
   * Starts the DSS server stand-in (service list on the port of config_url_api), creates and shows the launcher
   * activity, then runs the main looper until {@code ready} holds (10 s at most).
   */
  public static Activity launch(Predicate<Activity> ready) throws Exception {
    return launch(ready, false);
  }

  /** As {@link #launch(Predicate)}; refuse: the person answers "No" where a warning offers it, then leaves. */
  public static Activity launch(Predicate<Activity> ready, boolean refuse) throws Exception {
    if (server == null) server = startOnListPort();
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
    launcher.setClassName(pkg, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    controller = Robolectric.buildActivity(type, launcher).setup();
    Activity activity = controller.get();
    long end = System.currentTimeMillis() + 20_000;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      goOnPastSecurityWarnings(refuse);
      if (ready.test(activity)) break;
      Thread.sleep(50);
    } while (System.currentTimeMillis() < end);
    return activity;
  }

  /** Ends the launched activity (its screens and their view models), so nothing of it runs on into the next test. */
  public static void destroy() {
    if (controller != null && !controller.get().isDestroyed()) {
      if (!controller.get().isFinishing()) controller.pause().stop();
      controller.destroy();
    }
    controller = null;
  }

  /** The launched activity's lifecycle, as the system drives it (to the background, a new intent). */
  public static ActivityController<? extends Activity> controller() {
    return controller;
  }

  /** The list port is config_url_api's; the tests of another checkout on this machine may hold it a while. */
  private static DssServer startOnListPort() throws Exception {
    long end = System.currentTimeMillis() + 600_000;
    while (true) {
      try {
        return DssServer.start(8790, 0);
      } catch (java.net.BindException e) {
        if (System.currentTimeMillis() > end) throw e;
        Thread.sleep(200);
      }
    }
  }

  public static DssServer server() {
    return server;
  }

  public static void stopServer() {
    if (server != null) server.stop();
    server = null;
  }

  /**
   * The person goes on past each warning of the SDK's security-warnings screen when MyDss.init opens it, or refuses
   * one and leaves the screen that then says the app is blocked by its back button.
   */
  private static void goOnPastSecurityWarnings(boolean refuse) {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    if (next == null || next.getComponent() == null
        || !__ui_activities_DSSSecurityWarningsActivity.class.getName().equals(next.getComponent().getClassName())) return;
    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    ActivityController<__ui_activities_DSSSecurityWarningsActivity> shown =
        Robolectric.buildActivity(__ui_activities_DSSSecurityWarningsActivity.class, next).setup();
    __ui_activities_DSSSecurityWarningsActivity warnings = shown.get();
    for (int i = 0; i < 10 && !warnings.isFinishing(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      DialogFragment dialog = (DialogFragment) warnings.getSupportFragmentManager().findFragmentByTag("dialog_security_warning_fragment_tag");
      View back = warnings.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_back);
      if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
        View answers = dialog.getDialog().getWindow().getDecorView();
        View no = answers.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_no);
        AppSession.tap(refuse && no.isShown() ? no : answers.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_yes));
      } else if (refuse && back.isShown()) {
        AppSession.tap(back);
      }
    }
    // a finished activity goes away as the system takes it down
    if (warnings.isFinishing()) shown.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the views shown on the screen, in layout order. */
  public static List<String> visibleTexts(View view) {
    List<String> texts = new ArrayList<>();
    if (!view.isShown()) return texts;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
    }
    return texts;
  }

  @Test
  public void start() throws Exception {
    Activity activity = launch(a -> !visibleTexts(a.getWindow().getDecorView()).isEmpty());
    View decor = activity.getWindow().getDecorView();
    System.out.println("Screen of " + activity.getClass().getName() + ":");
    for (String text : visibleTexts(decor)) System.out.println("  " + text);

    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture: " + png);
  }
}
