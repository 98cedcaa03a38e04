/*
 * Drives the certificates screens through the running app session against the local server, the
 * way a person taps through them. Each test issues certificates through the SDK's manager and
 * edits how the server keeps them. It then opens the list from the account screen and checks rows,
 * dialogs, shared files and the server's record. The activity, the registered user and the result
 * slot are shared by every helper, and setUp must run first so that the account exists. Each SDK
 * callback stores its outcome in the result slot, which awaitResult takes and clears. The row
 * helpers resolve the list through whichever fragment is shown, so they work on both the list and
 * the details screen.
 */
package app.certificates2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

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
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.certificateinfo.CertificateInfoFragment;
import app.deeplink.DssPush;
import app.support.RecoveryPasFragment;
import app.ui.text.DssUserInfoFragment;
import dsseventmodel.UpdateScreenByPushEvent;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSCertificate;
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager;
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.KeysSource;
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSCommonActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignCertificateRequestCallback;
import start.AppSession;

/** An account's certificates from the start: the list's sections, a certificate's details and what it does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class CertificatesTest {
  /**
   * The launched activity. The restart steps replace it, so helpers read this field each time
   * instead of keeping a copy.
   */
  private FragmentActivity activity;
  private DSSUser user;
  /**
   * Holds one SDK callback's outcome: a certificate, Boolean.TRUE or an error object. awaitResult
   * empties it again, so the next wait sees a fresh value instead of returning the previous one.
   */
  private final AtomicReference<Object> result = new AtomicReference<>();

  @Before
  public void setUp() throws Exception {
    // Sticky events stay on the default bus between tests. A push posted sticky by an earlier test
    // would otherwise be delivered again to the new test's screens.
    EventBus.getDefault().removeAllStickyEvents();
    activity = AppSession.launch();
    // The phone is online: the service list comes from the server, not from the offline cache.
    AppSession.online();
    // Set before register runs, so the account registered on the next line is created while the
    // server has this storage type.
    AppSession.server().setStorageType("Dss");
    // The returned user supplies the ids that issue, issueHere and onServer use, and the test
    // helpers pass it to every SDK call.
    user = AppSession.register("ivan", "phone", null);
  }

  @After
  public void tearDown() {
    AppSession.finish();
  }

  /** Waits for the condition and fails with the screen's rows if it never holds. */
  private void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
    try {
      // On timeout the rethrown error names the shown fragment and, when it has a view, lists all
      // its texts. The original timeout is kept as the cause.
      AppSession.await(condition);
    } catch (AssertionError e) {
      throw new AssertionError("Not reached; screen " + AppSession.shown(activity) + " "
          + (AppSession.shown(activity).getView() == null ? "" : AppSession.texts(AppSession.shown(activity).getView())), e);
    }
  }

  private Object awaitResult() throws InterruptedException {
    // Polls until a callback has set a value. getAndSet(null) both returns the value and clears
    // the slot, so two waits in a row, as in issueHere, see two separate outcomes.
    AppSession.await(() -> result.get() != null);
    return result.getAndSet(null);
  }

  /** A certificate that the certification center issues to the account. */
  private DSSCertificate issue(String commonName) throws InterruptedException {
    // The subject map holds only the well-known X.500 common-name attribute 2.5.4.3. If the
    // callback stores a DSSNetworkError, the cast in the return throws ClassCastException, which
    // fails the test at this call.
    DSSCertificatesManager.createCertificate(user, 1, "t", Collections.singletonMap("2.5.4.3", commonName),
        new DSSCertificateNetworkCallback() {
          @Override public void success(DSSCertificate certificate) { result.set(certificate); }
          @Override public void error(DSSNetworkError error) { result.set(error); }
        });
    return (DSSCertificate) awaitResult();
  }

  /** The certificate as the server keeps it. */
  private JSONObject onServer(DSSCertificate certificate) {
    // Returns the server's live JSON record, so a put on it changes what the app loads next. It
    // returns null once the server has deleted the certificate, which the deletion test asserts.
    return AppSession.server().certificateOf(user.getDSSUserId(), certificate.getDssCertificateId());
  }

  private static String title(String commonName, DSSCertificate certificate) {
    // For example, the name Main with id 7 gives "Main (certificate 7)", which is the row text the
    // list is expected to show for an issued certificate.
    return commonName + " (certificate " + certificate.getDssCertificateId() + ")";
  }

  private RecyclerView rows() {
    // The list screen and the details screen each bind their own RecyclerView. Any other shown
    // fragment makes the cast throw.
    return AppSession.shown(activity) instanceof CertificatesFragment
        ? ((CertificatesFragment) AppSession.shown(activity)).getBinding().rvCertificates
        : ((CertificateInfoFragment) AppSession.shown(activity)).getBinding().infoList;
  }

  /** Each row of the screen's list as the person scrolls to it: its view, or null past the end. */
  private View row(int position) {
    return AppSession.rowAt(rows(), position);
  }

  /** The texts of all the list's rows. */
  private List<String> all() {
    List<String> all = new ArrayList<>();
    // Walks positions from 0 until row returns null, collecting the texts of every row in list
    // order, including rows that must be scrolled into view. row(i) is fetched once for the end
    // test and again to read its texts.
    for (int i = 0; row(i) != null; i++) all.addAll(AppSession.texts(row(i)));
    return all;
  }

  /** Waits for the screen and a row with that text, then taps the row (or its view {@code id}). */
  private void tap(Class<?> screen, String text, int id) throws InterruptedException {
    // A one-element array lets the polling lambda pass the matched row out, since a lambda cannot
    // assign a local variable.
    View[] row = new View[1];
    until(() -> {
      // Returns false while another screen is shown or the fragment has no view yet, so the wait
      // keeps polling through screen transitions.
      if (!screen.isInstance(AppSession.shown(activity)) || AppSession.shown(activity).getView() == null) return false;
      // The assignment inside the return stores the first row whose texts contain the text, and
      // the comparison with null then ends the wait for that row.
      for (int i = 0; row(i) != null; i++) if (AppSession.texts(row(i)).contains(text)) return (row[0] = row(i)) != null;
      return false;
    });
    // An id of 0 taps the whole row. Any other id taps that child view inside the row, such as the
    // restore icon.
    AppSession.tap(id == 0 ? row[0] : row[0].findViewById(id));
  }

  /** The account screen's certificates button; then the list with that row. */
  private CertificatesFragment openList(String text) throws InterruptedException {
    DssUserInfoFragment account = (DssUserInfoFragment) AppSession.openAccount(activity, "ivan");
    // Each wait covers one asynchronous step: the account's data loading, the transaction that
    // shows the list, and the list's rows arriving from the server.
    until(() -> AppSession.accountLoaded(account));
    AppSession.tap(account.requireView().findViewById(R.id.btnCertificates));
    until(() -> AppSession.shown(activity) instanceof CertificatesFragment && AppSession.shown(activity).getView() != null);
    until(() -> all().contains(text));
    return (CertificatesFragment) AppSession.shown(activity);
  }

  private CertificateInfoFragment details() throws InterruptedException {
    // Waiting for the view as well as the type keeps callers from reading getBinding before the
    // fragment's view exists.
    until(() -> AppSession.shown(activity) instanceof CertificateInfoFragment && AppSession.shown(activity).getView() != null);
    return (CertificateInfoFragment) AppSession.shown(activity);
  }

  private AlertDialog awaitDialog() throws InterruptedException {
    // Also checks isShowing, because the latest dialog can be one that was dismissed earlier in
    // the same test.
    until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void theListShowsItsSectionsOpensADetailsScreenThatSharesThePemAndAPushRefreshesIt() throws Exception {
    DSSCertificate own = issue("Ivan");
    DSSCertificate elsewhere = issue("Petr");
    // Marking the second certificate as a client one on the server moves its row under the
    // other-device section, as the assertion below expects.
    onServer(elsewhere).put("isClient", true);
    openList(title("Petr", elsewhere));
    // The exact list pins the section headers, each section's rows in order, and the fixed NFC
    // entry at the end.
    assertEquals(Arrays.asList("Certificates", title("Ivan", own), "On another device", title("Petr", elsewhere),
        "The keys are on another device", "On an external token", "Read certificates from an NFC token"), all());

    DSSCertificate pushed = issue("Anna");
    // A push about a certificate the list has not loaded yet. The row can only be tapped after the
    // list refreshes on this event. Posting it sticky also reaches a screen that subscribes after
    // the post.
    EventBus.getDefault().postSticky(new UpdateScreenByPushEvent(new DssPush(null, null, "certificates.state.changed",
        user.getDSSUserId(), null, null, null, pushed.getDssCertificateId())));
    tap(CertificatesFragment.class, title("Anna", pushed), 0);
    CertificateInfoFragment details = details();
    until(() -> all().contains("Anna"));
    assertEquals("Certificate", details.getBinding().title.getText().toString());
    AppSession.tap(details.getBinding().downloadCertificate);
    // The download button starts a chooser. Its wrapped intent carries the file as a stream URI,
    // and reading the first line through the content resolver checks that PEM text was shared.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Uri pem = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("-----BEGIN CERTIFICATE-----", new Scanner(activity.getContentResolver().openInputStream(pem)).nextLine());
  }

  @Test
  public void aCertificateIsRenamedOnTheServerAndARequestDeletedAfterTheConfirmDialog() throws Exception {
    DSSCertificate certificate = issue("Ivan");
    DSSCertificate request = issue("Petr");
    // Turning the second certificate into a pending request on the server makes the list show it
    // by its request id instead of by a title.
    onServer(request).put("type", "Req").put("state", "pending");
    String requestRow = "Certificate request " + request.getDssCertificateRequestId();
    openList(requestRow);
    tap(CertificatesFragment.class, title("Ivan", certificate), 0);
    // The details row with the text Set opens the rename dialog, which awaitDialog then returns.
    tap(CertificateInfoFragment.class, "Set", 0);
    CertificateInfoFragment details = details();
    AlertDialog nameDialog = awaitDialog();
    ((EditText) nameDialog.findViewById(R.id.etCrtName)).setText("Main");
    AppSession.tap(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    until(() -> all().contains("Main"));
    // The new name is checked in two places: the details rows and friendlyName in the server's
    // record.
    assertEquals("Main", onServer(certificate).getString("friendlyName"));
    AppSession.tapToolbarArrow(details.getBinding().toolbar);

    tap(CertificatesFragment.class, requestRow, 0);
    CertificateInfoFragment requestDetails = details();
    until(() -> "Certificate request".contentEquals(requestDetails.getBinding().title.getText()));
    AppSession.tap(requestDetails.getBinding().btnDeleteCertificate);
    // The negative button must close the dialog without deleting anything. The wait on the dialog
    // tag makes sure the fragment has dropped that dialog before the second tap opens a new one.
    AppSession.tap(awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
    until(() -> requestDetails.isDialogAbsent("delete_dialog_tag"));
    AppSession.tap(requestDetails.getBinding().btnDeleteCertificate);
    AppSession.tap(awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    // After the confirmed delete, the list comes back without the request row but still showing
    // the renamed certificate.
    until(() -> AppSession.shown(activity) instanceof CertificatesFragment && all().contains("Main")
        && !all().contains(requestRow));
    assertNull(onServer(request));
  }

  /** The SDK's account password screen that the action opens: the person types the account's password. */
  private void enterAccountPassword() throws InterruptedException {
    // Waits until the SDK activity, opened for the password and given the PIN, is finishing.
    until(AppSession.enterSdkPassword(__ui_activities_DSSCommonActivity.class, AppSession.PIN)::isFinishing);
  }

  /** A certificate whose request this phone signed with a key pair made here (the policy with keys on the device). */
  private DSSCertificate issueHere(String commonName) throws InterruptedException {
    // Two callbacks are awaited in order. The request is created under policy 2, then signed here
    // with a locally generated key pair, and the signed certificate replaces the first result.
    DSSCertificatesManager.createCertificate(user, 2, "t", Collections.singletonMap("2.5.4.3", commonName),
        new DSSCertificateNetworkCallback() {
          @Override public void success(DSSCertificate certificate) { result.set(certificate); }
          @Override public void error(DSSNetworkError error) { result.set(error); }
        });
    DSSCertificatesManagerNonQual.signCertificateRequest(user, (DSSCertificate) awaitResult(), KeysSourceIdentifier.localGeneric,
        new DSSSignCertificateRequestCallback() {
          @Override public void success(DSSUser signer, DSSCertificate certificate, KeysSource source) { result.set(certificate); }
          @Override public void error(DSSError error, KeysSource source) { result.set(error); }
          @Override public void error(DSSNetworkError error, KeysSource source) { result.set(error); }
        });
    return (DSSCertificate) awaitResult();
  }

  /** The recovery password screen, as the person types the password (twice when a new one is set). */
  private void typeRecoveryPassword(String password) throws InterruptedException {
    until(() -> AppSession.shown(activity) instanceof RecoveryPasFragment && AppSession.shown(activity).getView() != null);
    View screen = AppSession.shown(activity).requireView();
    ((EditText) screen.findViewById(R.id.etPas)).setText(password);
    // The second field is filled only when it is shown, which happens when a new password is being
    // set.
    if (screen.findViewById(R.id.etPas2).isShown()) ((EditText) screen.findViewById(R.id.etPas2)).setText(password);
    AppSession.tap(screen.findViewById(R.id.btnRecovery));
    // Waiting for the screen to close makes callers check the action's outcome only after the
    // password was accepted or refused.
    until(() -> !(AppSession.shown(activity) instanceof RecoveryPasFragment));
  }

  @Test
  public void aKeyOnThisPhoneIsInstalledThenItsBackupSavedAndRemovedWithTheRecoveryPassword() throws Exception {
    DSSCertificate certificate = issueHere("Ivan");
    openList(title("Ivan", certificate));
    tap(CertificatesFragment.class, title("Ivan", certificate), 0);
    CertificateInfoFragment details = details();
    // The warning's action installs the key for this certificate and returns to the list. The wait
    // checks both through the SDK.
    until(() -> details.getBinding().warning.isShown());
    AppSession.tap(details.getBinding().warningAction);
    until(() -> DSSCertificatesManagerNonQual.isCertificateInstalled(user, certificate)
        && AppSession.shown(activity) instanceof CertificatesFragment);

    tap(CertificatesFragment.class, title("Ivan", certificate), 0);
    // The row text states the backup state. Tapping it starts saving the backup, which asks for a
    // recovery password.
    tap(CertificateInfoFragment.class, "On this device, no backup", 0);
    typeRecoveryPassword("recovery-1");
    until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && AppSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The key backup was saved"));
    // The server flags the record isArchived once the backup is saved.
    assertTrue(onServer(certificate).getBoolean("isArchived"));
    ShadowDialog.getLatestDialog().dismiss();

    // After a restart the account's keys are closed: the removal asks the account's password first.
    activity = AppSession.restart();
    openList(title("Ivan", certificate));
    tap(CertificatesFragment.class, title("Ivan", certificate), 0);
    tap(CertificateInfoFragment.class, "On this device, backup saved", 0);
    enterAccountPassword();
    // optBoolean reads a missing isArchived as false, so both a dropped flag and a false one end
    // the wait.
    until(() -> !onServer(certificate).optBoolean("isArchived") && all().contains("On this device, no backup"));
  }

  @Test
  public void anArchivedKeyIsRestoredFromTheListWithItsRecoveryPasswordOnly() throws Exception {
    DSSCertificate certificate = issueHere("Ivan");
    // Exports the key's backup under recovery-1, which makes recovery-1 the password the restore
    // below accepts.
    DSSCertificatesManagerNonQual.exportPfx(user, certificate, null, "recovery-1", new DSSExportPfxCallback() {
      @Override public void success() { result.set(Boolean.TRUE); }
      @Override public void error(DSSError error) { result.set(error); }
      @Override public void error(DSSNetworkError error) { result.set(error); }
    });
    assertEquals(Boolean.TRUE, awaitResult());
    // The key pair stays with the request as another phone made it: this phone has none for the certificate.
    onServer(certificate).put("rid", "made-on-another-phone");
    // The list must show that the keys are elsewhere before the restore icon is used.
    openList("The keys are on another device");

    tap(CertificatesFragment.class, title("Ivan", certificate), R.id.ivRestore);
    typeRecoveryPassword("recovery-2");
    AlertDialog wrong = awaitDialog();
    // The refusal dialog's text must match the message of a DSSError built with this code and
    // native status. Afterwards the row still says the keys are elsewhere.
    String refusal = new DSSError(DSSError.DSS_ERROR_NATIVE_FUNCTION_FAILED, 0x8009000b).getMessage();
    assertTrue(AppSession.texts(wrong.getWindow().getDecorView()).contains(refusal));
    wrong.dismiss();
    assertTrue(all().contains("The keys are on another device"));

    tap(CertificatesFragment.class, title("Ivan", certificate), R.id.ivRestore);
    typeRecoveryPassword("recovery-1");
    // The success toast comes first; then the row loses both the other-device note and the install
    // note.
    until(() -> "The key is restored on this device".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    // The restored key pair is bound to the certificate: the row tells of neither another device nor an install.
    until(() -> all().contains(title("Ivan", certificate)) && !all().contains("The keys are on another device")
        && !all().contains("The certificate is to be installed"));
  }

  @Test
  public void theCaPolicyTheListStoredNamesTheCenterOnTheDetailsAfterARestartWhenTheServerNoLongerGivesIt() throws Exception {
    DSSCertificate certificate = issue("Ivan");
    // The first opening loads the CA policies while the server still gives them. After the restart
    // the server returns an empty array, so the center's name on the details screen must come from
    // what was stored.
    openList(title("Ivan", certificate));
    activity = AppSession.restart();
    AppSession.server().setCaPolicies(new JSONArray());
    openList(title("Ivan", certificate));
    tap(CertificatesFragment.class, title("Ivan", certificate), 0);
    details();
    until(() -> all().contains("Stand-in certification center"));
  }
}
