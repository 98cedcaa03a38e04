/*
 * Tests how the app handles DSS push messages and transaction deep links under Robolectric; each
 * test launches the app and registers an account first. data builds push payloads as Bundles,
 * which are fed straight to the app's messaging services. toBackground moves the process to the
 * background so that a push produces a notification. tap fires that notification's PendingIntent,
 * delivers the resulting RootActivity intent to the running activity and waits for the expected
 * fragment. The After method stops and destroys the start activity before ending the session.
 */
package ru.altatro.mydss.v2.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.bellator.FullBellaTorFragment;
import app.certificateinfo.CertificateInfoFragment;
import app.operations.adapter.DssOperationItem;
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;
import app.deeplink.DeeplinkTarget;
import app.ui.text.DssUserInfoFragment;
import com.google.firebase.messaging.RemoteMessage;
import ru.altatro.mydss.v2.app.BaseApp;
import ru.altatro.mydss.v2.app.ui.root.RootActivity;
import ru.zaltevio.mydss.sdk.v2.DSSCertificate;
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSOperationActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import start.AppSession;
import start.StartScreen;

/** Push messages of the DSS server (as Firebase and Huawei's kit hand them to the app's services) and deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class PushTest {

  /** The person closes the app: its screens stop hearing events before the next test's app starts. */
  @After
  public void finish() {
    StartScreen.controller().pause().stop().destroy();
    AppSession.finish();
  }

  /**
   * Builds a push payload. A null type or user id leaves that key out, and the varargs are read as
   * key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. For example,
   * data("operations.new", id, "transactionID", t) gives three entries.
   */
  private static Bundle data(String type, String userId, String... more) {
    Bundle data = new Bundle();
    if (type != null) data.putString("app-event-type", type);
    if (userId != null) data.putString("userID", userId);
    for (int i = 0; i < more.length; i += 2) data.putString(more[i], more[i + 1]);
    return data;
  }

  private static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** The person leaves the app (home): the process goes to the background. */
  private static void toBackground() throws InterruptedException {
    StartScreen.controller().pause().stop();
    // The app's background flag changes asynchronously after the stop, so it is awaited before any
    // push is sent.
    AppSession.await(() -> BaseApp.Companion.getInstance().getInBackground());
    assertTrue(BaseApp.Companion.getInstance().getInBackground());
  }

  /** The person taps the only notification: its intent comes back to RootActivity, which comes to the front. */
  private static Fragment tap(Class<?> opens) throws Exception {
    // Exactly one notification must exist. It is cancelled after sending, so the next tap sees
    // only a later one.
    assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
    notifications().cancelAll();
    Intent intent;
    // Skips started activities until the RootActivity intent. Reaching the end of the queue gives
    // null, and the dereference then fails the test with NullPointerException.
    do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    while (!RootActivity.class.getName().equals(intent.getComponent().getClassName()));
    ActivityController<? extends Activity> root = StartScreen.controller();
    // The intent goes to the existing controller through newIntent, then restart and resume bring
    // that same activity back to the front.
    root.newIntent(intent).restart().resume();
    FragmentActivity activity = (FragmentActivity) root.get();
    AppSession.await(() -> opens.isInstance(AppSession.shown(activity)) && AppSession.shown(activity).getView() != null);
    assertTrue(opens.isInstance(AppSession.shown(activity)));
    return AppSession.shown(activity);
  }

  /**
   * Each push shows a notification only in the background; its tap opens the account (a new operation, a user's
   * state), or the certificate. The process's lifecycle (ProcessLifecycleOwner, which tells BaseApp it is in the
   * background) starts from the manifest's provider (AppSession.followProcess).
   */
  @Test
  public void pushesNotifyInTheBackgroundAndTheirTapsOpenTheAccountOrCertificate() throws Exception {
    AppSession.followProcess();
    FragmentActivity activity = AppSession.launch();
    DSSUser user = AppSession.register("Ivan", "phone", null);
    String transaction = AppSession.server().addOperation(user.getDSSUserId(), "Sign", "contract.pdf", new byte[]{1});
    // setupService runs the service through onCreate, so onMessageReceived can be called directly
    // afterwards.
    FirebaseMsgService fcm = Robolectric.setupService(FirebaseMsgService.class);
    // body_loc_key names a string resource, which the notification's text must match once in the
    // background.
    Bundle newOperation = data("operations.new", user.getDSSUserId(), "transactionID", transaction,
        "body_loc_key", "default_notification_channel_name");
    // in front: no notification (the open screen refreshes)
    fcm.onMessageReceived(new RemoteMessage(newOperation));
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

    toBackground();
    fcm.onMessageReceived(new RemoteMessage(newOperation));
    // its body: the string resource the message names
    assertEquals(activity.getString(ru.altatro.mydss.v2.R.string.default_notification_channel_name),
        shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());
    Fragment account = tap(DssUserInfoFragment.class);
    // The tapped notification carries both the user and the transaction id into the account
    // fragment's arguments.
    assertEquals(user.getDSSUserId(), account.requireArguments().getString("arg_dss_user_id"));
    assertEquals(transaction, account.requireArguments().getString("arg_transaction_id"));

    // A certificate is created through the SDK, so the state-changed push refers to an id that
    // exists. If error comes back, the cast below throws ClassCastException and the test fails.
    AtomicReference<Object> created = new AtomicReference<>();
    DSSCertificatesManager.createCertificate(user, 1, "template", Collections.singletonMap("CN", "Ivan"),
        new DSSCertificateNetworkCallback() {
          @Override public void success(DSSCertificate certificate) { created.set(certificate); }
          @Override public void error(DSSNetworkError error) { created.set(error); }
        });
    AppSession.await(() -> created.get() != null);
    DSSCertificate certificate = (DSSCertificate) created.get();
    toBackground();
    fcm.onMessageReceived(new RemoteMessage(data("certificates.state.changed", user.getDSSUserId(),
        "certificateID", certificate.getDssCertificateId())));
    CertificateInfoFragment info = (CertificateInfoFragment) tap(CertificateInfoFragment.class);
    // The certificate loads asynchronously into the view model, so it is awaited before its id is
    // compared.
    AppSession.await(() -> info.getViewModel().getCertificate().getValue() != null);
    assertEquals(certificate.getDssCertificateId(), info.getViewModel().getCertificate().getValue().getDssCertificateId());

    toBackground();
    HuaweiMsgService hms = Robolectric.setupService(HuaweiMsgService.class);
    // without a type: nothing to show
    hms.onMessageReceived(new com.huawei.hms.push.RemoteMessage(data(null, user.getDSSUserId())));
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    hms.onMessageReceived(new com.huawei.hms.push.RemoteMessage(data("users.state.changed", user.getDSSUserId())));
    account = tap(DssUserInfoFragment.class);
    assertEquals(user.getDSSUserId(), account.requireArguments().getString("arg_dss_user_id"));

    // without a user: its tap leaves the screen as it is
    toBackground();
    fcm.onMessageReceived(new RemoteMessage(data("operations.new", null)));
    // assertSame requires the same fragment instance to stay shown, so the tap opened no new
    // screen.
    assertSame(account, tap(DssUserInfoFragment.class));
  }

  /** The pending operations of the account screen's full view, once its list shows. */
  private static List<Object> operations(Fragment account) {
    // Returns null until the full panel, its view and a non-empty adapter exist. An empty list is
    // therefore returned only when rows are shown but none of them is an operation.
    Fragment panel = account.getChildFragmentManager().findFragmentById(ru.altatro.mydss.v2.R.id.flContainer);
    RecyclerView rows = panel instanceof FullBellaTorFragment && panel.getView() != null
        ? panel.requireView().findViewById(ru.altatro.mydss.v2.R.id.rvFullInfo) : null;
    if (rows == null || rows.getAdapter().getItemCount() == 0) return null;
    // Keeps only DssOperationItem entries and maps them to item ids, which the test compares with
    // transaction ids.
    return ((AsyncListDifferDelegationAdapter<?>) rows.getAdapter()).getItems().stream()
        .filter(item -> item instanceof DssOperationItem).map(item -> ((DssOperationItem) item).getItemId()).collect(Collectors.toList());
  }

  /** In front, the open account screen follows a push: a new operation shows in its list. */
  @Test
  public void aNewOperationsPushInFrontShowsItOnTheOpenAccountScreen() throws Exception {
    FragmentActivity activity = AppSession.launch();
    DSSUser user = AppSession.register("Ivan", "phone", null);
    AppSession.server().addCertificate(user.getDSSUserId(), "Ivan");
    Fragment account = AppSession.openAccount(activity, "Ivan");
    // Waits for a loaded panel with no operations, so the operation that appears later can only
    // come from the push.
    AppSession.await(() -> List.of().equals(operations(account)));
    String transaction = AppSession.server().addOperation(user.getDSSUserId(), "Sign", "contract.pdf", new byte[]{1});
    Robolectric.setupService(FirebaseMsgService.class)
        .onMessageReceived(new RemoteMessage(data("operations.new", user.getDSSUserId(), "transactionID", transaction)));
    // In front, the push makes the open screen list the new operation without posting any
    // notification.
    AppSession.await(() -> List.of(transaction).equals(operations(account)));
  }

  @Test
  public void transactionLinkOpensTheOperationAndItsCallbackGoesBackToTheCaller() throws Exception {
    FragmentActivity activity = AppSession.launch();
    DSSUser user = AppSession.register("Ivan", "phone", null);
    AppSession.server().addCertificate(user.getDSSUserId(), "Ivan");
    String transaction = AppSession.server().addOperation(user.getDSSUserId(), "Sign", "contract.pdf", new byte[]{1});
    // The callback is URI-encoded so that its own query does not merge into the link's parameters;
    // it comes back decoded below.
    Uri link = Uri.parse("mydss://transaction?userID=" + user.getDSSUserId() + "&transactionID=" + transaction
        + "&callback=" + Uri.encode("shop://paid?order=7"));
    // Delivers the link as a new intent to the already running start activity.
    StartScreen.controller().newIntent(new Intent(Intent.ACTION_VIEW, link));
    AppSession.await(() -> AppSession.shown(activity) instanceof DssUserInfoFragment && AppSession.shown(activity).getView() != null);
    assertEquals(transaction, AppSession.shown(activity).requireArguments().getString("arg_transaction_id"));
    // the account's operations loaded, the SDK's screen of that operation opens
    Intent[] operation = new Intent[1];
    AppSession.await(() -> {
      // Drains every started intent on each poll and keeps the one for the SDK's operation
      // activity.
      for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
        if (started.getComponent() != null && started.getComponent().getClassName().equals(__ui_activities_DSSOperationActivity.class.getName())) operation[0] = started;
      }
      return operation[0] != null;
    });
    assertEquals(transaction, operation[0].getStringExtra("dsssdk_extra_operation_id"));

    // the callback (the first commit gives a button for it to a `register` link only) goes back to the caller
    DeeplinkTarget target = ((RootActivity) activity).getLastPush();
    assertTrue(target.matches(user));
    // open starts the callback URI as an ACTION_VIEW intent, and afterwards getLastPush is null,
    // so the target is used once.
    target.open(activity);
    Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, back.getAction());
    assertEquals("shop://paid?order=7", back.getDataString());
    assertNull(((RootActivity) activity).getLastPush());
  }
}
