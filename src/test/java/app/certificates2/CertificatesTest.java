package app.certificates2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.certificateinfo.CertificateInfoFragment;
import app.deeplink.DssPush;
import app.ui.text.DssUserInfoFragment;
import dsseventmodel.UpdateScreenByPushEvent;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSCertificate;
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import start.AppSession;

/** An account's certificates from the start: the list's sections, a certificate's details and what it does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class CertificatesTest {
  private FragmentActivity activity;
  private DSSUser user;
  private final AtomicReference<Object> result = new AtomicReference<>();

  @Before
  public void setUp() throws Exception {
    EventBus.getDefault().removeAllStickyEvents();
    activity = AppSession.launch();
    // The phone is online: the service list comes from the server, not from the offline cache.
    AppSession.online();
    AppSession.server().setStorageType("Dss");
    user = AppSession.register("ivan", "phone", null);
  }

  @After
  public void tearDown() {
    AppSession.finish();
  }

  /** Waits for the condition and fails with the screen's rows if it never holds. */
  private void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
    AppSession.await(condition);
    if (!condition.getAsBoolean()) throw new AssertionError("Not reached; screen " + AppSession.shown(activity) + " "
        + (AppSession.shown(activity).getView() == null ? "" : texts(AppSession.shown(activity).getView())));
  }

  private Object awaitResult() throws InterruptedException {
    AppSession.await(() -> result.get() != null);
    return result.getAndSet(null);
  }

  /** A certificate that the certification center issues to the account. */
  private DSSCertificate issue(String commonName) throws InterruptedException {
    DSSCertificatesManager.createCertificate(user, 1, "t", Collections.singletonMap("2.5.4.3", commonName),
        new DSSCertificateNetworkCallback() {
          @Override public void success(DSSCertificate certificate) { result.set(certificate); }
          @Override public void error(DSSNetworkError error) { result.set(error); }
        });
    return (DSSCertificate) awaitResult();
  }

  /** The certificate as the server keeps it. */
  private JSONObject onServer(DSSCertificate certificate) {
    return AppSession.server().certificateOf(user.getDSSUserId(), certificate.getDssCertificateId());
  }

  private static String title(String commonName, DSSCertificate certificate) {
    return commonName + " (certificate " + certificate.getDssCertificateId() + ")";
  }

  private static void texts(View view, List<String> into) {
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) into.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
  }

  private static List<String> texts(View view) {
    List<String> all = new ArrayList<>();
    texts(view, all);
    return all;
  }

  private RecyclerView rows() {
    return AppSession.shown(activity) instanceof CertificatesFragment
        ? ((CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates
        : ((CertificateInfoFragment) AppSession.shown(activity)).getBinding().infoList;
  }

  /** Each row of the screen's list as the person scrolls to it: its view, or null past the end. */
  private View row(int position) {
    RecyclerView list = rows();
    if (list.getAdapter() == null || position >= list.getAdapter().getItemCount()) return null;
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView;
  }

  /** The texts of all the list's rows. */
  private List<String> all() {
    List<String> all = new ArrayList<>();
    for (int i = 0; row(i) != null; i++) texts(row(i), all);
    return all;
  }

  /** Waits for the screen and a row with that text, then taps the row (or its view {@code id}). */
  private void tap(Class<?> screen, String text, int id) throws InterruptedException {
    View[] row = new View[1];
    until(() -> {
      if (!screen.isInstance(AppSession.shown(activity)) || AppSession.shown(activity).getView() == null) return false;
      for (int i = 0; row(i) != null; i++) if (texts(row(i)).contains(text)) return (row[0] = row(i)) != null;
      return false;
    });
    (id == 0 ? row[0] : row[0].findViewById(id)).performClick();
  }

  /** The account screen's certificates button; then the list with that row. */
  private CertificatesFragment openList(String text) throws InterruptedException {
    DssUserInfoFragment account = (DssUserInfoFragment) AppSession.openAccount(activity, "ivan");
    until(() -> account.getViewModel().getUserItemLiveData().getValue().getInfo() != null);
    account.requireView().findViewById(R.id.btnCertificates).performClick();
    until(() -> AppSession.shown(activity) instanceof CertificatesFragment && AppSession.shown(activity).getView() != null);
    until(() -> all().contains(text));
    return (CertificatesFragment) AppSession.shown(activity);
  }

  private CertificateInfoFragment details() throws InterruptedException {
    until(() -> AppSession.shown(activity) instanceof CertificateInfoFragment && AppSession.shown(activity).getView() != null);
    return (CertificateInfoFragment) AppSession.shown(activity);
  }

  private AlertDialog awaitDialog() throws InterruptedException {
    until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void theListShowsItsSectionsOpensADetailsScreenThatSharesThePemAndAPushRefreshesIt() throws Exception {
    DSSCertificate own = issue("Ivan");
    DSSCertificate elsewhere = issue("Petr");
    onServer(elsewhere).put("isClient", true);
    openList(title("Petr", elsewhere));
    assertEquals(Arrays.asList("Certificates", title("Ivan", own), "On another device", title("Petr", elsewhere),
        "The keys are on another device", "On an external token", "Read certificates from an NFC token"), all());

    DSSCertificate pushed = issue("Anna");
    EventBus.getDefault().postSticky(new UpdateScreenByPushEvent(new DssPush(null, null, "certificates.state.changed",
        user.getDSSUserId(), null, null, null, pushed.getDssCertificateId())));
    tap(CertificatesFragment.class, title("Anna", pushed), 0);
    CertificateInfoFragment details = details();
    until(() -> all().contains("Anna"));
    assertEquals("Certificate", details.getBinding().title.getText().toString());
    details.getBinding().downloadCertificate.performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Uri pem = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("-----BEGIN CERTIFICATE-----", new Scanner(activity.getContentResolver().openInputStream(pem)).nextLine());
  }

  /** The screen's toolbar back button. */
  private void back(android.widget.Toolbar toolbar) {
    for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
  }

  @Test
  public void aCertificateIsRenamedOnTheServerAndARequestDeletedAfterTheConfirmDialog() throws Exception {
    DSSCertificate certificate = issue("Ivan");
    DSSCertificate request = issue("Petr");
    onServer(request).put("type", "Req").put("state", "pending");
    String requestRow = "Certificate request " + request.getDssCertificateRequestId();
    openList(requestRow);
    tap(CertificatesFragment.class, title("Ivan", certificate), 0);
    tap(CertificateInfoFragment.class, "Set", 0);
    CertificateInfoFragment details = details();
    AlertDialog nameDialog = awaitDialog();
    ((EditText) nameDialog.findViewById(R.id.etCrtName)).setText("Main");
    nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    until(() -> all().contains("Main"));
    assertEquals("Main", onServer(certificate).getString("friendlyName"));
    back(details.getBinding().toolbar);

    tap(CertificatesFragment.class, requestRow, 0);
    CertificateInfoFragment requestDetails = details();
    until(() -> "Certificate request".contentEquals(requestDetails.getBinding().title.getText()));
    requestDetails.getBinding().btnDeleteCertificate.performClick();
    awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    until(() -> requestDetails.isDialogAbsent("delete_dialog_tag"));
    requestDetails.getBinding().btnDeleteCertificate.performClick();
    awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    until(() -> AppSession.shown(activity) instanceof CertificatesFragment && all().contains("Main")
        && !all().contains(requestRow));
    assertNull(onServer(request));
  }
}
