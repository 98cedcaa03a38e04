/*
 * Tests uploading and signing documents under Robolectric. setUp launches the app, registers an
 * account, writes a local contract file and reports an internet-capable network. The helpers chain
 * the flow: pick a file from the system picker, wait until the upload screen is ready, start the
 * SDK's signing activity and confirm it there. The tests differ in how the file arrives (picked
 * from other actions, shared by another app, or unreadable at first). They check the outcome by
 * parsing the saved or shared result as CMS signed data with Bouncy Castle. taker holds an extra
 * activity that one test builds itself, and tearDown destroys it before ending the session.
 */
package documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;


import ru.altatro.mydss.v2.environment.custom.ChooseButton;
import app.otheractions.OtherActionsFragment;
import app.permissions.UploadDocumentFragment;
import app.syravo.SyraVoFragment;
import app.ui.text.DssUserInfoFragment;
import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.app.ui.root.RootActivity;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;
import start.StartScreen;

/** A document uploaded from "other actions" or shared into the app, signed on the SDK's screen, its result saved or shared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "h1000dp-port")
public class UploadDocumentTest {
  /**
   * Content of every uploaded file; each test asserts that the signed content equals these bytes
   * exactly.
   */
  private static final byte[] CONTRACT = "contract to sign".getBytes(StandardCharsets.UTF_8);
  private final Application app = RuntimeEnvironment.getApplication();
  private FragmentActivity activity;
  private DSSUser user;
  private Uri file;
  /**
   * Set only by the shared-file test and null otherwise, so tearDown skips it in the other tests.
   */
  private ActivityController<? extends Activity> taker;

  @Before
  public void setUp() throws Exception {
    // Notifications allowed before: the start asks for no permission.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    activity = AppSession.launch();
    user = AppSession.register("ivan", "phone", null);
    File contract = new File(app.getFilesDir(), "contract.txt");
    Files.write(contract.toPath(), CONTRACT);
    file = Uri.fromFile(contract);
    // The shadow ConnectivityManager is told that the active network has the internet capability,
    // so capability checks against it report internet.
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
  }

  @After
  public void tearDown() {
    // Walks the shared-file activity through pause, stop and destroy in lifecycle order before the
    // session is finished.
    if (taker != null) taker.pause().stop().destroy();
    AppSession.finish();
  }

  @SuppressWarnings("unchecked")
  private <T extends Fragment> T awaitShown(Class<T> type) throws InterruptedException {
    AppSession.await(() -> type.isInstance(AppSession.shown(activity)) && AppSession.shown(activity).getView() != null);
    return (T) AppSession.shown(activity);
  }

  /** The account screen's "Other actions", once the account's certificates are loaded. */
  private OtherActionsFragment otherActions() throws Exception {
    DssUserInfoFragment account = (DssUserInfoFragment) AppSession.openAccount(activity, "ivan");
    // Waits until the account's view model holds a certificate list, so Other actions is opened
    // only after the certificates have loaded.
    AppSession.await(() -> account.getViewModel().getUserItemLiveData().getValue().getCertificates() != null);
    AppSession.tap(account.requireView().findViewById(R.id.btnOtherActions));
    return awaitShown(OtherActionsFragment.class);
  }

  /** The next activity started for a result with this action (those before it dropped). */
  private Intent startedForResult(String action) throws InterruptedException {
    Intent[] found = new Intent[1];
    AppSession.await(() -> {
      // Each poll consumes one started-for-result intent. Those with another action are discarded
      // for good, so the first match issued after the call is returned.
      ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
      if (next != null && action.equals(next.intent.getAction())) found[0] = next.intent;
      return found[0] != null;
    });
    return found[0];
  }

  /** Picks the file in the system's picker that "sign a document" opens. */
  private UploadDocumentFragment pick(OtherActionsFragment screen, Uri picked) throws Exception {
    AppSession.tap(screen.getView().findViewById(R.id.tvSignDoc));
    Intent chooser = startedForResult(Intent.ACTION_GET_CONTENT);
    // Answers the picker request with RESULT_OK and the file as the result data, the way the
    // system picker reports a choice.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    return awaitShown(UploadDocumentFragment.class);
  }

  /** Taps the enabled forward button: the SDK's signing screen, once it shows its confirm button. */
  private Activity signingScreen(UploadDocumentFragment upload) throws Exception {
    View forward = upload.getView().findViewById(R.id.btnForward);
    TextView status = upload.getView().findViewById(R.id.tvStatus);
    ChooseButton certificate = upload.getView().findViewById(R.id.btnChooseCertificate);
    ChooseButton template = upload.getView().findViewById(R.id.btnChooseProcessingTemplate);
    // Ready means all of: the status reads doc_sent, both chooser buttons carry text, and forward
    // is enabled. Only then does forward lead to signing.
    AppSession.await(() -> status.getText().toString().equals(app.getString(R.string.doc_sent))
        && !certificate.getText().isEmpty() && !template.getText().isEmpty() && forward.isEnabled());
    // nothing signed yet: nothing to share
    assertFalse(upload.getView().findViewById(R.id.btnShare).isShown());
    AppSession.tap(forward);
    Intent[] next = new Intent[1];
    // Assignment inside the condition: started intents are consumed until one with an explicit
    // component arrives, which is the SDK screen; implicit intents before it are dropped.
    AppSession.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
    Intent started = next[0];
    // Robolectric does not run started activities by itself, so the SDK activity is built from the
    // component's class name with the same intent and driven through setup.
    Activity sdk = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    // The confirm button exists only once the SDK screen has loaded the operation, so callers can
    // tap it right away.
    AppSession.await(() -> sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_confirm_operation) != null);
    return sdk;
  }

  /** Confirms the signing on the SDK's screen. */
  private void sign(UploadDocumentFragment upload) throws Exception {
    TextView status = upload.getView().findViewById(R.id.tvStatus);
    Activity sdk = signingScreen(upload);
    AppSession.tap(sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_button_confirm_operation));
    // Stops waiting either on success or when the SDK screen finishes. The assert then fails with
    // the actual status text instead of waiting out the timeout.
    AppSession.await(() -> status.getText().toString().equals(app.getString(R.string.label_document_signed)) || sdk.isFinishing());
    assertEquals(app.getString(R.string.label_document_signed), status.getText().toString());
  }

  @Test
  public void aPickedDocumentIsSignedWithTheChosenCertificateAndSaved() throws Exception {
    AppSession.server().addCertificate(user.getDSSUserId(), "Ivan default");
    // The id returned for the second certificate is what the signing certificate's serial number,
    // written in base 16, must equal below.
    String chosen = AppSession.server().addCertificate(user.getDSSUserId(), "Ivan second");
    UploadDocumentFragment upload = pick(otherActions(), file);
    TextView status = upload.getView().findViewById(R.id.tvStatus);
    AppSession.await(() -> status.getText().toString().equals(app.getString(R.string.doc_sent)));

    // The default certificate comes chosen; the picker gives the other one.
    View chooseCertificate = upload.getView().findViewById(R.id.btnChooseCertificate);
    AppSession.await(() -> chooseCertificate.getVisibility() == View.VISIBLE);
    AppSession.tap(chooseCertificate.findViewById(R.id.tvText));
    // The chooser dialog is committed asynchronously to the upload fragment's child manager under
    // tag_choose_dialog, so the lookup is awaited before it is read.
    AppSession.await(() -> upload.getChildFragmentManager().findFragmentByTag("tag_choose_dialog") != null);
    DialogFragment picker = (DialogFragment) upload.getChildFragmentManager().findFragmentByTag("tag_choose_dialog");
    RecyclerView items = picker.getDialog().findViewById(R.id.rvItems);
    AppSession.await(() -> items.getChildCount() == 2);
    // Of the two items, index 1 picks the second certificate instead of the preselected default.
    AppSession.tap(items.getChildAt(1));
    sign(upload);

    // Saved where the person chooses: the CMS signature of the document under the chosen certificate.
    AppSession.tap(upload.getView().findViewById(R.id.btnForward));
    Intent create = startedForResult(Intent.ACTION_CREATE_DOCUMENT);
    assertEquals("contract.txt.sig", create.getStringExtra(Intent.EXTRA_TITLE));
    // A made-up content URI whose output stream is captured in memory, so the bytes the app writes
    // there can be parsed afterwards.
    Uri target = Uri.parse("content://documents/contract.txt.sig");
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    shadowOf(app.getContentResolver()).registerOutputStream(target, saved);
    shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(target));
    CMSSignedData signature = new CMSSignedData(saved.toByteArray());
    // Takes the first signer, and then the certificate in the CMS bag that matches that signer's
    // id.
    SignerInformation signer = signature.getSignerInfos().getSigners().iterator().next();
    X509CertificateHolder holder = (X509CertificateHolder) signature.getCertificates().getMatches(signer.getSID()).iterator().next();
    X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
    assertEquals(chosen, certificate.getSerialNumber().toString(16));
    // Checks the signature against the certificate's public key. The next assert requires the
    // original bytes to be encapsulated in the CMS and unchanged.
    assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
    assertArrayEquals(CONTRACT, (byte[]) signature.getSignedContent().getContent());
  }

  @Test
  public void aSharedFileIsSignedByTheAccountChosenForItAndItsResultShared() throws Exception {
    // A second account is registered, so the app has to ask which account signs the shared file.
    AppSession.register("petr", "tablet", null);
    AppSession.server().addCertificate(user.getDSSUserId(), "Ivan");
    // Another app shares the file: this app goes to the background, and Android starts the activity that takes it.
    StartScreen.controller().pause().stop();
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, file);
    // Resolves whichever activity the manifest registers for text/plain ACTION_SEND, without
    // naming it in the test.
    String name = app.getPackageManager().resolveActivity(share, 0).activityInfo.name;
    // setClassName makes the intent explicit for buildActivity, and setup drives the activity
    // through create, start and resume.
    taker = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), share.setClassName(app, name)).setup();
    // From here on, awaitShown and sign read this new activity instead of the one launched in
    // setUp.
    activity = (FragmentActivity) taker.get();
    // The users list asks which account signs it; the person taps ivan's.
    awaitShown(SyraVoFragment.class);
    // Choosing the account leads straight to the upload screen for the shared file, with no picker
    // involved.
    AppSession.openAccount(activity, "ivan");
    UploadDocumentFragment upload = awaitShown(UploadDocumentFragment.class);
    sign(upload);

    AppSession.tap(upload.getView().findViewById(R.id.btnShare));
    Intent[] chooser = new Intent[1];
    // Polls started intents, dropping any that are not a chooser, until the share chooser appears.
    AppSession.await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
    // The explicit type argument makes the first getParcelableExtra return an Intent, so the
    // chained call on it compiles.
    Uri result = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
    assertTrue(result.toString().endsWith("contract.txt.sig"));
    // The result is read back through the content resolver as a receiving app would; only its
    // content is checked here, not its signer.
    CMSSignedData signature = new CMSSignedData(app.getContentResolver().openInputStream(result).readAllBytes());
    assertArrayEquals(CONTRACT, (byte[]) signature.getSignedContent().getContent());
  }

  @Test
  public void aDocumentWithACyrillicNameReachesTheSigningScreenUnderThatName() throws Exception {
    AppSession.server().addCertificate(user.getDSSUserId(), "Ivan");
    // A Cyrillic file name checks that the name survives the upload and the trip back to the SDK
    // screen unchanged.
    File contract = new File(app.getFilesDir(), "договор.txt");
    Files.write(contract.toPath(), CONTRACT);
    Activity sdk = signingScreen(pick(otherActions(), Uri.fromFile(contract)));
    // The document's row shows the snippet that the server keeps for it: its name.
    View row = AppSession.rowAt(sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_recyclerView), 0);
    WebView snippet = row.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_webview_document);
    assertTrue(snippet.isShown());
    // The WebView's last loadDataWithBaseURL data must be exactly the file name, with no escaping.
    assertEquals("договор.txt", shadowOf(snippet).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void aFileThatCannotBeReadAsksForTheStoragePermissionThenUploads() throws Exception {
    // The file is not created yet, so reading the picked URI fails and the upload screen asks for
    // the storage permission instead.
    File missing = new File(app.getFilesDir(), "later.txt");
    UploadDocumentFragment upload = pick(otherActions(), Uri.fromFile(missing));
    AppSession.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // READ_EXTERNAL_STORAGE must be the first permission of the request.
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

    // The file is written and the permission granted before the result is delivered, so the read
    // retried after the grant succeeds. The request code and permissions are echoed back as
    // Android does.
    Files.write(missing.toPath(), CONTRACT);
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    TextView status = upload.getView().findViewById(R.id.tvStatus);
    AppSession.await(() -> status.getText().toString().equals(app.getString(R.string.doc_sent)));
    assertEquals(app.getString(R.string.doc_sent), status.getText().toString());
  }
}
