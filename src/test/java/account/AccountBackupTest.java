package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppSession.await;
import static start.AppSession.shown;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ad.ApplicationSettings;
import app.choosemethod.ChooseMethodFragment;
import app.support.RecoveryPasFragment;
import backup.BackupRestoreFragment;
import cloudinfo.CloudServiceInfoFragment;
import app.syravo.SyraVoFragment;
import app.operations.adapter.ActionItem;
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;
import app.ui2.BaseFragment;
import app.ui.text.DssUserInfoFragment;
import driveserver.DriveServer;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.SyraVoManager;
import ru.zaltevio.mydss.sdk.v2.SyraVoManagerNonQual;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSCommonActivity;
import ru.zaltevio.mydss.sdk.v2.__ui_activities_DSSRenewActivity;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;

/**
 * An account's settings (opened as the account screen's backup request opens them): rename, PIN, removal, and its
 * backup to the signed-in drive (Google's, or Huawei's where Huawei's services stand) under a recovery password,
 * restored from the users list's "add account" with that password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class AccountBackupTest {
  private FragmentActivity activity;
  private DriveServer drive;
  private String uid;

  @Before
  public void start() throws Exception {
    EventBus.getDefault().removeAllStickyEvents();
    drive = DriveServer.start(18791);
    activity = AppSession.launch();
    AppSession.online();
    uid = AppSession.register("Work", "Phone", null).getDSSUserId();
  }

  @After
  public void finish() {
    drive.stop();
    AppSession.finish();
  }

  /** The account screen's "Settings" button, once the screen has loaded the account (its service among it). */
  private AccountManagementFragment openSettings(Fragment account) throws Exception {
    await(() -> AppSession.accountLoaded(account));
    AppSession.tap(account.requireView().findViewById(R.id.btnSettings));
    await(() -> shown(activity) instanceof AccountManagementFragment && shown(activity).getView() != null);
    return (AccountManagementFragment) shown(activity);
  }

  private AccountManagementFragment openSettings() throws Exception {
    return openSettings(AppSession.openAccount(activity, "Work"));
  }

  /** The settings row whose description is the text of {@code description}, scrolled into view. */
  private View row(Fragment screen, int description) throws Exception {
    RecyclerView rows = screen.requireView().findViewById(R.id.rvItems);
    await(() -> rows.getAdapter().getItemCount() > 0);
    for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
      int position = i;
      View[] row = new View[1];
      await(() -> (row[0] = AppSession.rowAt(rows, position)) != null);
      TextView text = row[0].findViewById(R.id.tvDescription);
      if (text != null && activity.getString(description).contentEquals(text.getText())) return row[0];
    }
    throw new AssertionError("no row " + activity.getString(description));
  }

  /** Answers the sign-in screen that the app started for its result, as the sign-in stand-in answers. */
  private void signIn() throws Exception {
    Intent started = startedForResult(intent -> intent.getComponent() != null);
    Activity screen = Robolectric.buildActivity(
        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
  }

  /** The next screen that the app started for its result and that {@code which} accepts. */
  private Intent startedForResult(Predicate<Intent> which) throws Exception {
    ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
    await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && which.test(started[0].intent));
    return started[0].intent;
  }

  /** Types the recovery password into its screen and submits it. */
  private void enterRecoveryPassword(String password) throws Exception {
    await(() -> shown(activity) instanceof RecoveryPasFragment && shown(activity).getView() != null);
    View screen = shown(activity).requireView();
    ((EditText) screen.findViewById(R.id.etPas)).setText(password);
    ((EditText) screen.findViewById(R.id.etPas2)).setText(password);
    AppSession.tap(screen.findViewById(R.id.btnRecovery));
  }

  private String backupName() {
    return "ru.safe-tech.mydssv2." + uid + ".backup";
  }

  /** The backup reminder at the end of the account's list (an active account with no backup), once it shows. */
  private View reminder(Fragment account) throws Exception {
    View[] create = new View[1];
    await(() -> {
      RecyclerView rows = account.requireView().findViewById(R.id.rvFullInfo);
      if (rows != null && rows.getAdapter().getItemCount() > 0) rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
      return (create[0] = account.requireView().findViewById(R.id.tvCreate)) != null && create[0].isShown();
    });
    return (View) create[0].getParent();
  }

  /** Taps the account screen's backup reminder (an active account with no backup): its settings start the backup. */
  private void tapBackupReminder() throws Exception {
    AppSession.server().addCertificate(uid, "Crt", "active", System.currentTimeMillis() / 1000 + 365L * 86400);
    AppSession.tap(reminder(AppSession.openAccount(activity, "Work")).findViewById(R.id.tvCreate));
  }

  /** Backs the account up to the signed-in drive from the reminder, until the settings say so; returns them. */
  private AccountManagementFragment backUp(String password) throws Exception {
    tapBackupReminder();
    await(() -> shown(activity) instanceof AccountManagementFragment && shown(activity).getView() != null);
    AccountManagementFragment settings = (AccountManagementFragment) shown(activity);
    signIn();
    enterRecoveryPassword(password);
    await(() -> shown(activity) == settings && !settings.isDialogAbsent("message_dialog_tag"));
    return settings;
  }

  private void removeAccount(AccountManagementFragment settings) throws Exception {
    row(settings, R.string.account_renew);
    RecyclerView rows = settings.requireView().findViewById(R.id.rvItems);
    rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
    await(() -> rows.findViewById(R.id.btnDeleteFromDevice) != null);
    AppSession.tap(rows.findViewById(R.id.btnDeleteFromDevice));
    press(dialog(settings, "delete_account_dialog_tag"), DialogInterface.BUTTON_POSITIVE);
    await(() -> shown(activity) instanceof SyraVoFragment);
  }

  /** From the users list: add an account, restore from a backup; returns the restore screen with its backups. */
  private BackupRestoreFragment openRestore() throws Exception {
    await(() -> shown(activity) instanceof SyraVoFragment && shown(activity).getView() != null);
    AppSession.tap(shown(activity).requireView().findViewById(R.id.btnAddAccount));
    await(() -> shown(activity) instanceof ChooseMethodFragment && shown(activity).getView() != null);
    AppSession.tap(shown(activity).requireView().findViewById(R.id.btnRestoreBackup));
    signIn();
    await(() -> shown(activity) instanceof BackupRestoreFragment && shown(activity).getView() != null
        && (((RecyclerView) shown(activity).requireView().findViewById(R.id.rvItems)).getChildCount() > 0
        || shown(activity).requireView().findViewById(R.id.tvEmpty).isShown()));
    return (BackupRestoreFragment) shown(activity);
  }

  private Dialog dialog(Fragment screen, String tag) throws Exception {
    await(() -> screen.getChildFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
        && ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag)).getDialog() != null);
    return ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  private static void press(Dialog dialog, int button) {
    AppSession.tap(((AlertDialog) dialog).getButton(button));
  }

  /** The screen's toolbar shows its title; the person taps its back arrow. */
  private static void back(Fragment screen, int title) {
    Toolbar toolbar = screen.requireView().findViewById(R.id.toolbar);
    assertEquals(screen.getString(title), String.valueOf(toolbar.getTitle()));
    AppSession.tapToolbarArrow(toolbar);
  }

  /** Waits until the users list shows again and its rows are the accounts {@code names}, as a person sees them. */
  private void listed(String... names) throws Exception {
    await(() -> {
      if (!(shown(activity) instanceof SyraVoFragment) || shown(activity).getView() == null) return false;
      RecyclerView rows = shown(activity).requireView().findViewById(R.id.rvSyraVo);
      List<String> titles = new java.util.ArrayList<>();
      for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
      return titles.equals(List.of(names)) && rows.getAdapter().getItemCount() == names.length;
    });
  }

  private static List<String> stored() {
    return SyraVoManager.listStorage().stream().map(DSSUser::getName).collect(Collectors.toList());
  }

  @Test
  public void theProfileIsRenamedFromTheSettingsOnceTheBackupReminderIsClosed() throws Exception {
    AppSession.server().addCertificate(uid, "Crt", "active", System.currentTimeMillis() / 1000 + 365L * 86400);
    Fragment account = AppSession.openAccount(activity, "Work");
    View reminder = reminder(account);
    AppSession.tap(reminder.findViewById(R.id.ivClose));
    await(() -> !reminder.isShown());
    AccountManagementFragment settings = openSettings(account);
    AppSession.tap(row(settings, R.string.account_name));
    Dialog rename = dialog(settings, "change_profile_name_dialog_tag");
    ((EditText) rename.findViewById(R.id.etCrtName)).setText("Home");
    press(rename, DialogInterface.BUTTON_POSITIVE);
    await(() -> stored().equals(List.of("Home")));
    back(settings, R.string.account_management);
    // the account screen, come back to, is titled with the new name
    await(() -> shown(activity) instanceof DssUserInfoFragment
        && "Home".contentEquals(((TextView) shown(activity).requireView().findViewById(R.id.tvTitle)).getText()));
    // back on the users list, its row has the new name without a pull
    activity.getOnBackPressedDispatcher().onBackPressed();
    listed("Home");
  }

  @Test
  public void theServiceRowOpensTheServicesInfo() throws Exception {
    AccountManagementFragment settings = openSettings();
    AppSession.tap(row(settings, R.string.account_service).findViewById(R.id.tvText));
    await(() -> shown(activity) instanceof CloudServiceInfoFragment && shown(activity).getView() != null);
  }

  @Test
  public void aRenewedProfileTakesTheAccountsPlace() throws Exception {
    String key = SyraVoManager.listStorage().get(0).getMyDSSKeyID();
    AccountManagementFragment settings = openSettings();
    AppSession.tap(row(settings, R.string.account_renew).findViewById(R.id.tvText));
    AppSession.enterSdkPassword(__ui_activities_DSSRenewActivity.class, AppSession.PIN);
    await(() -> activity.getString(R.string.profile_renewed).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(List.of("Work"), stored());
    assertTrue(!key.equals(SyraVoManager.listStorage().get(0).getMyDSSKeyID()));
  }

  @Test
  public void aChangedPinIsTheStoredAccountsPassword() throws Exception {
    // a phone with no fingerprint: the SDK offers none after the new PIN
    ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    AccountManagementFragment settings = openSettings();
    AppSession.tap(row(settings, R.string.account_pin).findViewById(R.id.tvText));
    Activity sdk = AppSession.enterSdkPassword(__ui_activities_DSSCommonActivity.class, AppSession.PIN);
    AppSession.typeOnSdkKeyboard(sdk, "482916");
    AppSession.typeOnSdkKeyboard(sdk, "482916");
    await(() -> activity.getString(R.string.account_pin_changed).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, SyraVoManagerNonQual.submitPassword(SyraVoManager.listStorage().get(0), "482916").getType());
    assertTrue(SyraVoManagerNonQual.submitPassword(SyraVoManager.listStorage().get(0), AppSession.PIN).getType() != 0);
  }

  @Test
  public void theForgottenPinLinkEndsTheSdksScreenWithItsError() throws Exception {
    AccountManagementFragment settings = openSettings();
    AppSession.tap(row(settings, R.string.account_pin).findViewById(R.id.tvText));
    Activity sdk = AppSession.sdkScreen(__ui_activities_DSSCommonActivity.class);
    TextView forgot = sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_label_forgot_password);
    await(forgot::isShown);
    assertEquals(activity.getString(R.string.dsssdk_label_forgot_password), forgot.getText().toString());
    AppSession.tap(forgot);
    await(sdk::isFinishing);
    Dialog failure = dialog(settings, BaseFragment.TAG_FAILURE);
    assertTrue(AppSession.texts(failure.getWindow().getDecorView()).contains(activity.getString(R.string.dsssdk_internal_error_forgot_password)));
  }

  @Test
  public void theBackArrowOnThePinScreenLeavesThePinAsItWas() throws Exception {
    AccountManagementFragment settings = openSettings();
    AppSession.tap(row(settings, R.string.account_pin).findViewById(R.id.tvText));
    Activity sdk = AppSession.sdkScreen(__ui_activities_DSSCommonActivity.class);
    await(() -> sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_toolbar) != null
        && sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_toolbar).isShown());
    AppSession.tapToolbarArrow(sdk.findViewById(ru.zaltevio.mydss.sdk.v2.R.id.dsssdk_toolbar));
    await(sdk::isFinishing);
    assertEquals(0, SyraVoManagerNonQual.submitPassword(SyraVoManager.listStorage().get(0), AppSession.PIN).getType());
  }

  /** Picks the first backup on the restore screen and opens it with the password, then the SDK stores the account. */
  private void restore(BackupRestoreFragment restore, String password) throws Exception {
    AppSession.tap(((RecyclerView) restore.requireView().findViewById(R.id.rvItems)).getChildAt(0));
    storeRestored(password);
  }

  private void storeRestored(String password) throws Exception {
    enterRecoveryPassword(password);
    // The restored account is stored after its password: the recovery password, under which the backup keeps its key.
    AppSession.enterSdkPassword(__ui_activities_DSSCommonActivity.class, password);
    await(() -> shown(activity) instanceof SyraVoFragment && stored().equals(List.of("Work")));
  }

  @Test
  public void anAccountBackedUpToGoogleDriveIsRestoredWithItsRecoveryPassword() throws Exception {
    removeAccount(backUp("135246"));
    assertEquals(List.of(backupName()), drive.fileNames("user@localhost"));
    assertTrue(stored().isEmpty());
    // the users list, where the removal goes back to, no longer lists it (without a pull); the restored one it lists
    listed();
    BackupRestoreFragment screen = openRestore();
    assertEquals("Work", ((TextView) screen.requireView().findViewById(R.id.tvTitle)).getText().toString());
    restore(screen, "135246");
    assertEquals(uid, SyraVoManager.listStorage().get(0).getDSSUserId());
    listed("Work");
  }

  @Test
  public void aWrongRecoveryPasswordOpensNoBackup() throws Exception {
    removeAccount(backUp("135246"));
    BackupRestoreFragment screen = openRestore();
    AppSession.tap(((RecyclerView) screen.requireView().findViewById(R.id.rvItems)).getChildAt(0));
    enterRecoveryPassword("135247");
    await(() -> shown(activity) == screen && !screen.isDialogAbsent(BaseFragment.TAG_FAILURE));
    assertTrue(stored().isEmpty());
    press(dialog(screen, BaseFragment.TAG_FAILURE), DialogInterface.BUTTON_POSITIVE);
    back(screen, R.string.restore_backup);
    await(() -> shown(activity) instanceof ChooseMethodFragment);
  }

  @Test
  public void aBackupRemovedFromTheSettingsLeavesTheDrive() throws Exception {
    // the reminder's backup, once its message is read, goes back to the account; the settings open again for the removal
    press(dialog(backUp("135246"), "message_dialog_tag"), DialogInterface.BUTTON_POSITIVE);
    await(() -> shown(activity) instanceof DssUserInfoFragment);
    // where the account's list, once it shows, no longer has the backup reminder
    Fragment account = shown(activity);
    await(() -> {
      RecyclerView rows = account.getView() == null ? null : account.requireView().findViewById(R.id.rvFullInfo);
      return rows != null && rows.getAdapter().getItemCount() > 0 && ((AsyncListDifferDelegationAdapter<?>) rows.getAdapter())
          .getItems().stream().noneMatch(item -> item instanceof ActionItem);
    });
    activity.getOnBackPressedDispatcher().onBackPressed();
    await(() -> shown(activity) instanceof SyraVoFragment);
    AccountManagementFragment settings = openSettings();
    AppSession.tap(row(settings, R.string.account_backup).findViewById(R.id.ivChange));
    press(dialog(settings, "delete_backup_dialog_tag"), DialogInterface.BUTTON_POSITIVE);
    await(() -> drive.fileNames("user@localhost").isEmpty() && !settings.isDialogAbsent("message_dialog_tag"));
    assertEquals(activity.getString(R.string.account_backup_create),
        ((TextView) row(settings, R.string.account_backup).findViewById(R.id.tvText)).getText().toString());
  }

  /** Answers the document picker that the app started for its result with the file. */
  private void pick(String action, File file) throws Exception {
    Intent started = startedForResult(intent -> action.equals(intent.getAction()));
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  @Test
  public void withTheDebugFlagTheBackupIsAFileThatRestoresTheAccount() throws Exception {
    ((ApplicationSettings) KoinJavaComponent.get(ApplicationSettings.class)).setSaveBackupToLocalFile(true);
    File file = new File(activity.getCacheDir(), "Work.txt");
    tapBackupReminder();
    // the settings ask for the recovery password at once: a backup to a file needs no sign-in
    enterRecoveryPassword("135246");
    pick(Intent.ACTION_CREATE_DOCUMENT, file);
    await(() -> shown(activity) instanceof AccountManagementFragment
        && !((AccountManagementFragment) shown(activity)).isDialogAbsent("message_dialog_tag"));
    AccountManagementFragment settings = (AccountManagementFragment) shown(activity);
    assertTrue(file.length() > 0);
    assertTrue(drive.fileNames("user@localhost").isEmpty());
    removeAccount(settings);
    BackupRestoreFragment restore = openRestore();
    AppSession.tap(restore.requireView().findViewById(R.id.btnReadFile));
    pick(Intent.ACTION_OPEN_DOCUMENT, file);
    storeRestored("135246");
  }

  @Test
  public void withHuaweiServicesTheBackupGoesToHuaweiDrive() throws Exception {
    File folder = new File(new File(System.getProperty("java.io.tmpdir"), "huawei-drive"), "user@localhost");
    for (File file : folder.exists() ? folder.listFiles() : new File[0]) file.delete();
    PackageInfo hms = new PackageInfo();
    hms.packageName = "com.huawei.hwid";
    shadowOf(activity.getPackageManager()).installPackage(hms);
    removeAccount(backUp("135246"));
    assertTrue(drive.fileNames("user@localhost").isEmpty());
    restore(openRestore(), "135246");
  }

}
