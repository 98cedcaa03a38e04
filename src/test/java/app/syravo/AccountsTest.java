/*
 * Runs the whole app from its start screen through AppSession, with the SDK's native layer
 * replaced by a Robolectric shadow, against a server the tests change directly. Each test
 * registers accounts, adds certificates or operations, or decides on a device, then waits through
 * AppSession.await until the UI shows the result. Those UIs are the users list, an account
 * screen's child panel, or the SDK's operation screen. Device decisions are made by calling an SDK
 * manager method by reflection, as another phone would. Operations are answered by tapping their
 * row and the SDK's buttons. AppSession.finish runs after each test.
 */
package app.syravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.bellator.ApproveDeviceFragment;
import app.bellator.CertificateExpireFragment;
import app.bellator.FullBellaTorFragment;
import app.bellator.HoldCertificateFragment;
import app.bellator.NeedCertificatesFragment;
import app.bellator.RejectDeviceFragment;
import app.bellator.RejectedCertificateFragment;
import app.operations.adapter.DssOperationItem;
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;
import com.google.firebase.messaging.RemoteMessage;
import app.ui2.DownloadState;
import app.ui.text.DssUserInfoFragment;
import app.ui.text.DssUserInfoViewModel;
import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.app.BaseApp;
import ru.altatro.mydss.v2.app.services.FirebaseMsgService;
import ru.zaltevio.mydss.sdk.v2.DSSDevice;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSOperationActivity;
import ru.zaltevio.mydss.sdk.v2.__ui_viewmodels_DSSOperationViewModel;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import start.AppSession;
import start.StartScreen;

/** Accounts on the DSS server stand-in, from the start: the users list with their states, an account's screen and panels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class AccountsTest {
  /**
   * One year in seconds (365 × 86,400 = 31,536,000), the same unit as now(); certificates made
   * with now() + YEAR stay unexpired for the whole test.
   */
  private static final long YEAR = 365L * 86400;
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    AppSession.finish();
  }

  private static long now() {
    // Epoch seconds; integer division drops the milliseconds.
    return System.currentTimeMillis() / 1000;
  }

  /** The server decides on the device {@code device}, as the account's other phone would on its devices screen. */
  private static void decide(DSSUser approver, DSSUser device, String action) throws Exception {
    // Only the key id is copied from the device's user; the other fields keep their defaults.
    DSSDevice target = new DSSDevice();
    target.myDssKeyId = device.getMyDSSKeyID();
    // Stays null until the callback fires, then holds true or the DSSNetworkError, which is why
    // await polls for non-null.
    AtomicReference<Object> result = new AtomicReference<>();
    // action names a static method taking (DSSUser, DSSDevice, DSSNetworkCallback): "approve" and
    // "reject" here. Any other name throws NoSuchMethodException, and invoke takes null as the
    // receiver because the method is static.
    Method method = Class.forName("ru.zaltevio.mydss.sdk.v2.DSSDevicesManagerNonQual").getDeclaredMethod(action, DSSUser.class, DSSDevice.class, DSSNetworkCallback.class);
    method.setAccessible(true);
    method.invoke(null, approver, target, new DSSNetworkCallback() {
      @Override public void success() { result.set(true); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    AppSession.await(() -> result.get() != null);
    // On an error, the assertion fails with the DSSNetworkError shown as the actual value.
    assertEquals(true, result.get());
  }

  /** The users list's rows, "name: state" each, once every account has been asked for and they read as expected. */
  private static void assertRows(FragmentActivity activity, List<String> expected) throws InterruptedException {
    // The cast requires the list to be the fragment shown; any other screen fails with
    // ClassCastException.
    SyraVoFragment list = (SyraVoFragment) AppSession.shown(activity);
    RecyclerView rows = list.getBinding().rvSyraVo;
    // Reads only the RecyclerView's attached children, so rows scrolled out of view are missing.
    // Each row reads as title + ": " + status, e.g. "Work: " followed by the pending-request text.
    Supplier<List<String>> shown = () -> {
      List<String> read = new ArrayList<>();
      for (int i = 0; i < rows.getChildCount(); i++) {
        read.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText() + ": "
            + ((TextView) rows.getChildAt(i).findViewById(R.id.tvStatus)).getText());
      }
      return read;
    };
    try {
      // Both conditions must hold at once: loading reached Success and the rows equal the expected
      // list in order.
      AppSession.await(() -> list.getViewModel().getEvents().getValue() == DownloadState.Success.INSTANCE
          && expected.equals(shown.get()));
    } catch (AssertionError timedOut) {
      assertEquals(expected, shown.get());
      throw timedOut;
    }
  }

  @Test
  public void theListShowsEachAccountWithItsStateAndFollowsTheServerOnPullAndOnAPush() throws Exception {
    FragmentActivity activity = AppSession.launch();
    DSSUser work = AppSession.register("Work", "phone", null);
    // Home is registered with Work's user id, so it is a second device of Work's account that
    // needs approval.
    DSSUser home = AppSession.register("Home", "tablet", work.getDSSUserId());
    ((SyraVoFragment) AppSession.shown(activity)).onRetryRequested();
    assertRows(activity, List.of("Work: " + app.getString(R.string.certificate_request_pending),
        "Home: " + app.getString(R.string.device_approve_required)));

    // Approves the device on the server and adds a certificate, but nothing tells the app yet;
    // only the push below does.
    decide(work, home, "approve");
    AppSession.server().addCertificate(work.getDSSUserId(), "Crt", "hold", now() + YEAR);
    // The server tells the approved device of its state, as Firebase hands its push to the app in front.
    android.os.Bundle push = new android.os.Bundle();
    push.putString("app-event-type", "users.state.changed");
    push.putString("userID", home.getDSSUserId());
    // The service is created through its lifecycle, and onMessageReceived is called directly with
    // the bundle as the message's data.
    Robolectric.setupService(FirebaseMsgService.class).onMessageReceived(new RemoteMessage(push));
    // Both are devices of one account: the server's new certificate shows on each.
    assertRows(activity, List.of("Work: " + app.getString(R.string.certificate_hold),
        "Home: " + app.getString(R.string.certificate_hold)));
  }

  /** Opens the account from the users list; gives the panel its state calls for, once one shows. */
  private static Fragment panel(FragmentActivity activity, String name) throws InterruptedException {
    Fragment screen = AppSession.openAccount(activity, name);
    assertEquals(name, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    // One-element array so the lambda, which may only capture effectively final locals, can hand
    // the found panel out.
    Fragment[] panel = new Fragment[1];
    // The panel sits in the account screen's child fragment manager under flContainer. It is
    // waited for until its view exists, since it can appear after the screen.
    AppSession.await(() -> (panel[0] = screen.getChildFragmentManager().findFragmentById(R.id.flContainer)) != null
        && panel[0].getView() != null);
    return panel[0];
  }

  private static void back(FragmentActivity activity) throws InterruptedException {
    // Waits until the list is shown again, so the next panel() call opens the account from the
    // list.
    activity.getOnBackPressedDispatcher().onBackPressed();
    AppSession.await(() -> AppSession.shown(activity) instanceof SyraVoFragment);
  }

  @Test
  public void eachAccountOpensWithThePanelItsStateCallsFor() throws Exception {
    FragmentActivity activity = AppSession.launch();
    DSSUser work = AppSession.register("Work", "phone", null);
    decide(work, AppSession.register("Home", "tablet", work.getDSSUserId()), "reject");
    assertEquals(RejectDeviceFragment.class, panel(activity, "Home").getClass());
    back(activity);
    // Each certificate the server adds changes the account's state: none, all on hold, none valid, the request
    // rejected, one active.
    String[][] added = {{}, {"Crt", "hold"}, {"Crt", "not_valid"}, {"Req", "rejected"}, {"Crt", "active"}};
    Class<?>[] expected = {NeedCertificatesFragment.class, HoldCertificateFragment.class, CertificateExpireFragment.class,
        RejectedCertificateFragment.class, FullBellaTorFragment.class};
    for (int i = 0; i < added.length; i++) {
      if (added[i].length > 0) AppSession.server().addCertificate(work.getDSSUserId(), added[i][0], added[i][1], now() + YEAR);
      // The message is the step's pair joined, e.g. "Req rejected", which tells the failing step;
      // the first step's message is empty.
      assertEquals(String.join(" ", added[i]), expected[i], panel(activity, "Work").getClass());
      back(activity);
    }
  }

  @Test
  public void theApprovalPanelChecksAgainAndShowsTheAccountOnceTheDeviceIsApproved() throws Exception {
    FragmentActivity activity = AppSession.launch();
    DSSUser work = AppSession.register("Work", "phone", null);
    DSSUser home = AppSession.register("Home", "tablet", work.getDSSUserId());
    Fragment approve = panel(activity, "Home");
    assertTrue(approve instanceof ApproveDeviceFragment);
    // The decision is made on the server before the confirm tap, so the panel's check finds the
    // device approved. With no certificates added, the account screen then shows
    // NeedCertificatesFragment.
    decide(work, home, "approve");
    AppSession.tap(approve.requireView().findViewById(R.id.btnConfirm));
    DssUserInfoFragment screen = (DssUserInfoFragment) AppSession.shown(activity);
    AppSession.await(() -> screen.getChildFragmentManager().findFragmentById(R.id.flContainer) instanceof NeedCertificatesFragment);
    assertEquals(DSSDevice.DSSDeviceStatus.Active, ((DssUserInfoViewModel) screen.getViewModel()).getUserItemLiveData().getValue().getStatus());
  }

  /** Taps the operation's row in the full view once it shows, and answers on the SDK's operation screen; returns that screen. */
  private FragmentActivity answer(FullBellaTorFragment panel, String operation, boolean confirm) throws InterruptedException {
    // Holder array for the lambda, as in panel().
    View[] row = new View[1];
    AppSession.await(() -> (row[0] = row(panel, operation)) != null);
    AppSession.tap(row[0]);
    FragmentActivity screen = (FragmentActivity) AppSession.sdkScreen(__ui_activities_DSSOperationActivity.class);
    int button = confirm ? ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_confirm_operation : ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_decline_operation;
    AppSession.await(() -> screen.findViewById(button) != null);
    AppSession.tap(screen.findViewById(button));
    // Declining opens a confirmation dialog under a known tag; its primary action is the yes
    // answer.
    if (!confirm) {
      // The SDK asks once more before it declines: the person answers yes.
      AppSession.await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_message_fragment_tag") != null);
      AppSession.tap(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_message_fragment_tag"))
          .getDialog().findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_primary_action));
    }
    return screen;
  }

  /** The operation's row in the full view's list, or null. */
  private static View row(FullBellaTorFragment panel, String operation) {
    RecyclerView list = panel.requireView().findViewById(R.id.rvFullInfo);
    for (int i = 0; i < list.getChildCount(); i++) {
      // Children with no adapter position (-1) are skipped. Rows that are not DssOperationItem are
      // passed over, and the match is on the id the server returned for the operation.
      int position = list.getChildAdapterPosition(list.getChildAt(i));
      Object item = position < 0 ? null : ((AsyncListDifferDelegationAdapter<?>) list.getAdapter()).getItems().get(position);
      if (item instanceof DssOperationItem && ((DssOperationItem) item).getItemId().equals(operation)) return list.getChildAt(i);
    }
    return null;
  }

  @Test
  public void anOperationConfirmedAndOneDeclinedOnTheAccountScreenReachTheServer() throws Exception {
    FragmentActivity activity = AppSession.launch();
    String uid = AppSession.register("Work", "phone", null).getDSSUserId();
    AppSession.server().addCertificate(uid, "Crt", "active", now() + YEAR);
    // A few bytes starting with a PDF header; ISO-8859-1 keeps one byte per character. Both
    // operations share them.
    byte[] pdf = "%PDF-1.4 /Type /Page >>".getBytes(StandardCharsets.ISO_8859_1);
    String contract = AppSession.server().addOperation(uid, "Contract", "contract.pdf", pdf);
    String invoice = AppSession.server().addOperation(uid, "Invoice", "invoice.pdf", pdf);
    FullBellaTorFragment panel = (FullBellaTorFragment) panel(activity, "Work");
    // answer() runs once, and await then polls the returned screen's isFinishing until it closes.
    AppSession.await(answer(panel, contract, true)::isFinishing);
    AppSession.await(() -> "Completed".equals(AppSession.server().operationState(contract)));

    AppSession.await(answer(panel, invoice, false)::isFinishing);
    AppSession.await(() -> "Declined".equals(AppSession.server().operationState(invoice)));
    // Declining the invoice leaves the contract's server state as it was.
    assertEquals("Completed", AppSession.server().operationState(contract));
    // The account's list follows: neither answered operation is left in it.
    AppSession.await(() -> ((AsyncListDifferDelegationAdapter<?>) ((RecyclerView) panel.requireView().findViewById(R.id.rvFullInfo))
        .getAdapter()).getItems().stream().noneMatch(item -> item instanceof DssOperationItem));
  }

  @Test
  public void aWrongPinOnTheSdkScreenIsRefusedAndTheOperationStaysUnanswered() throws Exception {
    AppSession.followProcess();
    FragmentActivity activity = AppSession.launch();
    DSSUser work = AppSession.register("Work", "phone", null);
    AppSession.server().addCertificate(work.getDSSUserId(), "Crt", "active", now() + YEAR);
    String contract = AppSession.server().addOperation(work.getDSSUserId(), "Contract", "contract.pdf", "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1));
    FullBellaTorFragment panel = (FullBellaTorFragment) panel(activity, "Work");
    // The person leaves the app for longer than the SDK keeps the keys that the password opened (set short here) and
    // comes back: the process's lifecycle, which the SDK follows, goes to the background and back with RootActivity.
    MyDss.getInstance().setHandlesBackgroundTimeout(1);
    StartScreen.controller().pause().stop();
    AppSession.await(() -> BaseApp.Companion.getInstance().getInBackground());
    Thread.sleep(10);
    StartScreen.controller().restart().resume();
    // After coming back, the keys are locked again, so the confirmation has to ask for the PIN.
    assertFalse(work.isReadyToSign());

    // The confirmation asks for the PIN on the SDK's keyboard; a wrong one is refused there.
    FragmentActivity screen = answer(panel, contract, true);
    AppSession.await(() -> screen.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_layout_keyboard) != null);
    // Enters 111111, which the server is expected to refuse.
    for (int i = 0; i < 6; i++) AppSession.tap(screen.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_label_keyboard_digit_1));
    TextView error = screen.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_label_password_error);
    AppSession.await(error::isShown);
    assertEquals(app.getString(ru.zaltevio.mydss.sdk.v2.R.string.dsssdk_net_error_invalid_pin), error.getText().toString());
    // ViewModelProvider on the same activity returns that activity's existing view model, so this
    // reads the screen's own count of wrong attempts: one.
    assertEquals(1, new ViewModelProvider(screen).get(__ui_viewmodels_DSSOperationViewModel.class).getWrongNumberOfAttempts());
    assertFalse(screen.isFinishing() || work.isReadyToSign());
    // The refused PIN leaves the screen open, the keys locked and the operation still "Created" on
    // the server.
    assertEquals("Created", AppSession.server().operationState(contract));
  }

  @Test
  public void aDismissedCertificateWarningStaysDismissed() throws Exception {
    FragmentActivity activity = AppSession.launch();
    String uid = AppSession.register("Work", "phone", null).getDSSUserId();
    // Expiry ten days ahead (864,000 s), not a year, which makes the account screen show its
    // certificate warning.
    AppSession.server().addCertificate(uid, "Crt", "active", now() + 10 * 86400);
    View shown = panel(activity, "Work").requireView();
    View warning = shown.findViewById(R.id.llCertWarning);
    assertTrue(warning.isShown());
    AppSession.tap(shown.findViewById(R.id.ivClose));
    assertEquals(View.GONE, warning.getVisibility());

    back(activity);
    // A freshly opened panel still keeps the warning hidden, so the dismissal outlives the panel's
    // view.
    assertEquals(View.GONE, panel(activity, "Work").requireView().findViewById(R.id.llCertWarning).getVisibility());
  }
}
