/*
 * Drives the recovery password screen in Robolectric, reached the way the app reaches it: through
 * the Router taken from Koin. Before each test, Koin starts with the repository module, an
 * AppCompatActivity is built, themed and set up, and a FragmentNavigator over its content view is
 * attached to the Navigable from Koin. The test also registers itself on the default EventBus to
 * collect RecoveryPasswordEvent posts. open() routes to the screen and idles the main looper, so
 * the fragment is in place before views are looked up. tearDown unregisters and stops Koin, so the
 * next test's startKoin starts a fresh context.
 */
package app.support;

import start.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.dsl.ModuleDSLKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.navigation.Navigable;
import app.navigation.Router;
import app.navigator.FragmentNavigator;
import app.scan.RecoveryPasswordScreen;
import di.RepositoryModule;
import dsseventmodel.RecoveryPasswordEvent;
import kotlin.Unit;
import ru.altatro.mydss.v2.R;

/** The recovery password screen, opened through the app's router, as a person fills it in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoveryPasswordScreenTest {
  /**
   * Filled by onRecoveryPassword; with the default posting thread mode, delivery happens inside
   * post(), so the tests can read it right after the tap.
   */
  private final List<RecoveryPasswordEvent> events = new ArrayList<>();
  private AppCompatActivity activity;

  /**
   * EventBus finds this method by its annotation once setUp registers this object; the parameter
   * type selects which posts arrive here.
   */
  @Subscribe
  public void onRecoveryPassword(RecoveryPasswordEvent event) {
    events.add(event);
  }

  @Before
  public void setUp() {
    // Must run before Navigable and Router are fetched from Koin below; module(false, ...) leaves
    // createdAtStart off, and the Kotlin lambdas must return Unit.INSTANCE when written in Java.
    DefaultContextExtKt.startKoin(app -> {
      app.modules(ModuleDSLKt.module(false, module -> {
        RepositoryModule.INSTANCE.declare(module);
        return Unit.INSTANCE;
      }));
      return Unit.INSTANCE;
    });
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    activity = controller.get();
    // Set before setup() runs onCreate, so the screen's Material views inflate with the app's
    // theme.
    activity.setTheme(R.style.MainTheme);
    controller.setup();
    KoinJavaComponent.<Navigable>get(Navigable.class).attach(new FragmentNavigator(activity, android.R.id.content, activity.getSupportFragmentManager()));
    EventBus.getDefault().register(this);
  }

  @After
  public void tearDown() {
    EventBus.getDefault().unregister(this);
    DefaultContextExtKt.stopKoin();
  }

  private View open(boolean onlyInput) {
    KoinJavaComponent.<Router>get(Router.class).navigateTo(new RecoveryPasswordScreen(onlyInput, false), true);
    // Robolectric's paused main looper runs the posted fragment transaction only when idled;
    // without this, findViewById would not find the screen's views.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.findViewById(android.R.id.content);
  }

  @Test
  public void aNewPasswordIsTypedTwiceAndGoesToTheScreenThatAsked() {
    View screen = open(false);
    EditText password = screen.findViewById(R.id.etPas);
    EditText repeat = screen.findViewById(R.id.etPas2);
    Button create = screen.findViewById(R.id.btnRecovery);
    TextInputLayout repeatLayout = screen.findViewById(R.id.tilPas2);
    assertEquals(activity.getString(R.string.create_backup), create.getText().toString());
    assertFalse(create.isEnabled());

    // Two different texts keep the button disabled, and the mismatch error is on the repeat
    // field's TextInputLayout, not on the EditText.
    password.setText("secret1");
    repeat.setText("secret2");
    assertFalse(create.isEnabled());
    assertEquals(activity.getString(R.string.recovery_pass_not_match), repeatLayout.getError().toString());

    // Once the texts match, the error is cleared to null rather than to an empty text, and the
    // button enables.
    repeat.setText("secret1");
    assertTrue(create.isEnabled());
    assertNull(repeatLayout.getError());
    AppSession.tap(create);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, events.size());
    assertEquals("secret1", events.get(0).getRecoveryPassword());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aRestoreAsksForThePasswordOnce() {
    View screen = open(true);
    // In the one-field mode the repeat layout is GONE, so only the first field decides the button.
    assertEquals(View.GONE, screen.findViewById(R.id.tilPas2).getVisibility());
    Button restore = screen.findViewById(R.id.btnRecovery);
    assertEquals(activity.getString(R.string.recovery), restore.getText().toString());
    EditText password = screen.findViewById(R.id.etPas);
    // Typing and then deleting checks that the button follows the text back to empty instead of
    // staying enabled after the first character.
    password.setText("a");
    password.setText(""); // the person deletes it
    assertFalse(restore.isEnabled());
    password.setText("abc");
    assertTrue(restore.isEnabled());
    AppSession.tap(restore);
    assertEquals("abc", events.get(0).getRecoveryPassword());
  }
}
