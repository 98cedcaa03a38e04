/*
 * Drives the app's cold start under Robolectric through the helpers in the start package, then
 * checks what RootActivity shows. It checks three outcomes: the empty users list with its
 * add-account button and a notification request, the DefaultFragment left in place when a security
 * warning is refused, and the activity finishing on back. The helpers keep Koin, the SDK and a
 * DssServer in static state that outlives one test's application. tearDown must therefore call
 * AppSession.finish before the next test's App starts them again.
 */
package ru.altatro.mydss.v2.app.ui.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.deeplink.DssErrorStore;
import app.syravo.SyraVoFragment;
import defaults.DefaultFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.app.App;
import ui.binding.FragmentDssBinding;

/** The start as Android does it: the real App, then RootActivity from the launcher intent, then the users list. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class RootActivityStartTest {

  /**
   * Reads the fragment in RootActivity's container. The cast holds because every launch here
   * yields RootActivity, which the first test checks.
   */
  private static Fragment shown(Activity activity) {
    return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
  }

  /** The app's Koin and SDK outlive a test's application in this JVM: the next test's App starts them again. */
  @org.junit.After
  public void tearDown() {
    start.AppSession.finish();
  }

  /**
   * AppSession.launch throws an AssertionError unless the start reaches SyraVoFragment with its
   * view created, so every test using this begins on the users list.
   */
  private static Activity start() throws Exception {
    return start.AppSession.launch();
  }

  @Test
  public void launcherStartShowsTheEmptyUsersListWithAddAccountAndAsksForNotifications() throws Exception {
    Activity activity = start();

    assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    assertTrue(activity instanceof RootActivity);
    assertTrue(shown(activity) instanceof SyraVoFragment);
    FragmentDssBinding binding = ((SyraVoFragment) shown(activity)).getBinding();
    assertTrue(binding.btnAddAccount.isShown());
    assertEquals(activity.getString(R.string.add_account), binding.btnAddAccount.getText().toString());
    // A freshly started app has stored no accounts, so the list's adapter holds zero rows.
    assertEquals(0, binding.rvSyraVo.getAdapter().getItemCount());
    // Robolectric records permission requests instead of showing them; the first permission of the
    // last request must be the notification one.
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void aRefusedSecurityWarningLeavesTheStartScreenInPlaceOfTheUsersList() throws Exception {
    // The condition waits for DefaultFragment with its view created instead of the users list.
    Activity activity = start.StartScreen.launch(a -> shown(a) instanceof DefaultFragment && shown(a).getView() != null, true);

    // The refusal leaves an error of type 27 in DssErrorStore, the same type MyDssInitTest expects
    // from a refused warning during MyDss.init.
    assertEquals(27, DssErrorStore.INSTANCE.getError().getType());
    assertTrue(shown(activity) instanceof DefaultFragment);
  }

  @Test
  public void backOnTheUsersListLeavesTheApp() throws Exception {
    Activity activity = start();

    ((FragmentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
    // Back handling runs through the main looper, so it is idled before isFinishing is read.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(activity.isFinishing());
  }
}
