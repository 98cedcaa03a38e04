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

  /**
   * Starts the DSS server stand-in (service list on the port of config_url_api), creates and shows the launcher
   * activity, then runs the main looper until {@code ready} holds (10 s at most).
   */
  public static Activity launch(Predicate<Activity> ready) throws Exception {
    if (server == null) server = DssServer.start(8790, 0);
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
    launcher.setClassName(pkg, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    launched = Robolectric.buildActivity(type, launcher).setup();
    Activity activity = launched.get();
    long end = System.currentTimeMillis() + 20_000;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      goOnPastSecurityWarnings();
      if (ready.test(activity)) break;
      Thread.sleep(50);
    } while (System.currentTimeMillis() < end);
    return activity;
  }

  private static org.robolectric.android.controller.ActivityController<? extends Activity> launched;

  /** Ends the launched activity (its screens and their view models), so nothing of it runs on into the next test. */
  public static void destroy() {
    if (launched != null) launched.pause().stop().destroy();
    launched = null;
  }

  public static DssServer server() {
    return server;
  }

  public static void stopServer() {
    if (server != null) server.stop();
    server = null;
  }

  /** The person goes on past each warning of the SDK's security-warnings screen when MyDss.init opens it. */
  private static void goOnPastSecurityWarnings() {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    if (next == null || !__ui_activities_DSSSecurityWarningsActivity.class.getName().equals(next.getComponent().getClassName())) return;
    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    __ui_activities_DSSSecurityWarningsActivity warnings =
        Robolectric.buildActivity(__ui_activities_DSSSecurityWarningsActivity.class, next).setup().get();
    for (int i = 0; i < 10 && !warnings.isFinishing(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      DialogFragment dialog = (DialogFragment) warnings.getSupportFragmentManager().findFragmentByTag("dialog_security_warning_fragment_tag");
      if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
        dialog.getDialog().getWindow().getDecorView().findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_yes).performClick();
      }
    }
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
