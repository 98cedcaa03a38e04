/*
 * Drives the app's operations history end to end under Robolectric against the session's test
 * server. setUp launches the app and registers one account. The static helpers pending and answer
 * use the SDK's operation calls to build confirmed and declined history, and rows and texts
 * flatten recycler rows into pipe-joined text for the assertions. The single test walks from the
 * account screen to the history list, then to one record's details, then to its document's
 * details, and finally to sharing that document's original. It waits with AppSession.await at each
 * step because every screen loads asynchronously, and tearDown ends the session so the next test
 * starts fresh.
 */
package documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import app.syvidor.details.OperationHistoryDetailsFragment;
import app.syvidor.details.SyviDorDocumentFragment;
import app.syvidor.details.SyviDorFragment;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSOperation;
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import start.AppSession;

/** The account's operations history: records with their states, a record's and a document's details, the original downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "h1000dp-port")
public class OperationsHistoryTest {
  /**
   * Bytes of the first operation's document. The shared original must come back byte for byte
   * equal to these.
   */
  private static final byte[] CONTRACT = "contract text".getBytes(StandardCharsets.UTF_8);
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Replaced in each setUp. awaitShown and action read it, so they only work after setUp has run.
   */
  private FragmentActivity activity;
  private DSSUser user;

  @Before
  public void setUp() throws Exception {
    activity = AppSession.launch();
    // The account lives on the session's test server, so operations added later for its DSS user
    // id are listed for it.
    user = AppSession.register("ivan", "phone", null);
  }

  @After
  public void tearDown() {
    // Ends the session that launch started, so server and app state do not carry over to the next
    // test.
    AppSession.finish();
  }

  /** The operations waiting on the server, as the SDK lists them. */
  static DSSOperation[] pending(DSSUser user) throws InterruptedException {
    // Holds either the operations array or the error, and null means no callback has come yet,
    // which is what await polls for. If an error arrives, the cast on return throws
    // ClassCastException and the caller's test fails.
    AtomicReference<Object> result = new AtomicReference<>();
    DSSOperationsManager.getOperationsList(user, null, null, new DSSOperationsNetworkCallback() {
      @Override public void success(DSSOperation[] operations) { result.set(operations); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    AppSession.await(() -> result.get() != null);
    return (DSSOperation[]) result.get();
  }

  /** Confirms (its documents signed) or declines the operation, as the SDK's operation screen sends it. */
  static void answer(DSSUser user, DSSOperation operation, boolean confirm) throws InterruptedException {
    // Every document of the operation goes into one list, so the whole operation is confirmed or
    // declined at once.
    DSSOperationsManager.ApproveRequest.Builder builder = new DSSOperationsManager.ApproveRequest.Builder().operationId(operation.getOperationId());
    if (confirm) builder.confirmedDocuments(Arrays.asList(operation.getDocuments()));
    else builder.declinedDocuments(Arrays.asList(operation.getDocuments()));
    // Same holder pattern: true on success, the error object otherwise. The assertEquals below
    // then fails with the error shown rather than letting a rejected answer pass unnoticed.
    AtomicReference<Object> done = new AtomicReference<>();
    DSSOperationsManager.confirmOperation(user, builder.build(user), new DSSNetworkCallback() {
      @Override public void success() { done.set(true); }
      @Override public void error(DSSNetworkError error) { done.set(error); }
    });
    AppSession.await(() -> done.get() != null);
    assertEquals(true, done.get());
  }

  /** The texts of the list's rows (each row's text views, joined). */
  static List<String> rows(RecyclerView list) {
    // Only child views currently laid out are read, so callers first wait for getChildCount to
    // reach the size they expect.
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
    return rows;
  }

  /**
   * Depth-first walk: a TextView yields its text, and a ViewGroup yields its children's non-empty
   * texts joined by " | ". Any other view yields an empty string. For example, a row with
   * TextViews "Signing", "" and "Declined" gives "Signing | Declined", because skipping empty
   * parts avoids doubled separators.
   */
  static String texts(View view) {
    if (view instanceof TextView) return ((TextView) view).getText().toString();
    StringBuilder text = new StringBuilder();
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        String child = texts(group.getChildAt(i));
        if (!child.isEmpty()) text.append(text.length() > 0 ? " | " : "").append(child);
      }
    }
    return text.toString();
  }

  /** The intent's action; the activities started before it are dropped. */
  private String action(Intent started) {
    // A non-chooser intent is consumed from the queue so the next poll sees the one after it. A
    // chooser is left in place so the caller can take it with getNextStartedActivity, and null
    // means nothing has been started yet.
    if (started != null && !Intent.ACTION_CHOOSER.equals(started.getAction())) shadowOf(activity).getNextStartedActivity();
    return started == null ? null : started.getAction();
  }

  @SuppressWarnings("unchecked")
  private <T extends Fragment> T awaitShown(Class<T> type) throws InterruptedException {
    // Requires both the right type and an inflated view, because callers call
    // getView().findViewById right away.
    AppSession.await(() -> type.isInstance(AppSession.shown(activity)) && AppSession.shown(activity).getView() != null);
    return (T) AppSession.shown(activity);
  }

  @Test
  public void historyShowsConfirmedAndDeclinedOperationsAndTheirDocuments() throws Exception {
    String cid = AppSession.server().addCertificate(user.getDSSUserId(), "Ivan");
    AppSession.server().addOperation(user.getDSSUserId(), "Contract", "contract.txt", CONTRACT);
    DSSOperation confirmed = pending(user)[0];
    answer(user, confirmed, true);
    AppSession.server().addOperation(user.getDSSUserId(), "Invoice", "invoice.txt", "invoice".getBytes(StandardCharsets.UTF_8));
    answer(user, pending(user)[0], false);

    // The account screen's row of recent operations (of the last day) opens the history.
    Fragment account = AppSession.openAccount(activity, "ivan");
    // One-element array, because the lambda may capture only effectively final locals yet must
    // record the matching row.
    View[] recent = new View[1];
    AppSession.await(() -> {
      // Panel and list are looked up afresh on every poll since they may not exist yet; null at
      // any step just means poll again. The matched summary follows from the setup: one confirmed
      // and one declined answer make 2 processed.
      Fragment panel = account.getChildFragmentManager().findFragmentById(R.id.flContainer);
      RecyclerView operations = panel == null || panel.getView() == null ? null : panel.getView().findViewById(R.id.rvFullInfo);
      for (int i = 0; operations != null && i < operations.getChildCount(); i++) {
        if (texts(operations.getChildAt(i)).equals("0 operations in progress, 2 processed, 0 with errors")) recent[0] = operations.getChildAt(i);
      }
      return recent[0] != null;
    });
    AppSession.tap(recent[0]);
    SyviDorFragment history = awaitShown(SyviDorFragment.class);
    RecyclerView list = history.getView().findViewById(R.id.rvSyviDor);
    AppSession.await(() -> list.getChildCount() == 2);
    // Newest first: the Invoice operation was declined last, so its row precedes the confirmed
    // Contract row.
    assertEquals(Arrays.asList("Signing | Declined", "Signing | Confirmed (1)"), rows(list));

    // Pulled down, the list asks the server again and shows the operation confirmed since.
    AppSession.server().addOperation(user.getDSSUserId(), "Order", "order.txt", CONTRACT);
    answer(user, pending(user)[0], true);
    SwipeRefreshLayout swipe = history.getView().findViewById(R.id.swipeRefreshLayout);
    // The refresh listener is read reflectively from SwipeRefreshLayout's private mListener field
    // and invoked directly, which is the callback a pull-down gesture triggers. This depends on
    // that field name existing in the library version used.
    java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    // Three rows with the spinner stopped means the reload has finished and includes the newly
    // confirmed Order operation.
    AppSession.await(() -> list.getChildCount() == 3 && !swipe.isRefreshing());

    // Index 2 is the oldest row, the confirmed Contract operation, whose certificate id and
    // document the details must show.
    AppSession.tap(list.getChildAt(2));
    OperationHistoryDetailsFragment details = awaitShown(OperationHistoryDetailsFragment.class);
    RecyclerView rows = details.getView().findViewById(R.id.rvSyviDorDetails);
    // Six rows are expected, of which only indexes 1, 2, 4 and 5 are checked. Row 4 is compared on
    // its first segment only, since more text follows the label.
    AppSession.await(() -> rows.getChildCount() == 6);
    List<String> shown = rows(rows);
    assertEquals("Certificate ID | " + cid, shown.get(1));
    assertEquals("State | Confirmed (1)", shown.get(2));
    assertEquals("Documents", shown.get(4).split(" \\| ")[0]);
    assertEquals("contract.txt", shown.get(5));

    // Row 5 is the document's own row; tapping it opens that document's details.
    AppSession.tap(rows.getChildAt(5));
    SyviDorDocumentFragment document = awaitShown(SyviDorDocumentFragment.class);
    RecyclerView documentRows = document.getView().findViewById(R.id.rvSyviDorDocument);
    AppSession.await(() -> documentRows.getChildCount() == 4);
    List<String> documentShown = rows(documentRows);
    // The signed result is named after the original with ".sig" appended.
    assertEquals("Signed document | contract.txt.sig", documentShown.get(0));
    assertEquals("Original document | contract.txt", documentShown.get(2));
    assertEquals("Original document ID | " + confirmed.getDocuments()[0].getId(), documentShown.get(3));

    // The share menu's original: downloaded from the server and handed to another app.
    document.onContextItemSelected(new RoboMenuItem(102));
    // Polls until a chooser is queued. action drops every other started activity on the way, so
    // the chooser is next in line afterwards.
    AppSession.await(() -> Intent.ACTION_CHOOSER.equals(action(shadowOf(activity).peekNextStartedActivity())));
    // The chooser wraps the actual send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM is
    // the content URI of the downloaded original.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // (left open: closing a provider's stream needs java.io opened to Robolectric on this JVM)
    assertArrayEquals(CONTRACT, app.getContentResolver().openInputStream(stream).readAllBytes());
    assertTrue(stream.toString().endsWith("contract.txt"));
  }
}
