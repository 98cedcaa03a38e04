package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppSession.await;
import static start.AppSession.shown;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

import java.util.List;
import java.util.stream.Collectors;

import app.navigation.Router;
import app.scan.DialogRequest;
import app.syravo.SyraVoFragment;
import app.ui.text.DssUserInfoFragment;
import driveserver.DriveServer;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.SyraVoManager;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;

/**
 * An account's settings (opened as the account screen's backup request opens them): rename and removal.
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
    uid = AppSession.register("Work", "Phone", null).getDSSUserId();
  }

  @After
  public void finish() {
    drive.stop();
    AppSession.finish();
  }

  private AccountManagementFragment openSettings() throws Exception {
    DssUserInfoFragment account = (DssUserInfoFragment) AppSession.openAccount(activity, "Work");
    Router.showDialog(KoinJavaComponent.get(Router.class),
        new DialogRequest(account.getViewModel().getUserItemLiveData().getValue(), false));
    await(() -> shown(activity) instanceof AccountManagementFragment && shown(activity).getView() != null);
    return (AccountManagementFragment) shown(activity);
  }

  /** The settings row whose description is the text of {@code description}. */
  private View row(Fragment screen, int description) throws Exception {
    RecyclerView rows = screen.requireView().findViewById(R.id.rvItems);
    View[] found = new View[1];
    await(() -> {
      for (int i = 0; i < rows.getChildCount(); i++) {
        TextView text = rows.getChildAt(i).findViewById(R.id.tvDescription);
        if (text != null && activity.getString(description).contentEquals(text.getText())) found[0] = rows.getChildAt(i);
      }
      return found[0] != null;
    });
    return found[0];
  }

  private Dialog dialog(Fragment screen, String tag) throws Exception {
    await(() -> screen.getChildFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
        && ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag)).getDialog() != null);
    return ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  private static void press(Dialog dialog, int button) {
    ((AlertDialog) dialog).getButton(button).performClick();
  }

  private static List<String> stored() {
    return SyraVoManager.listStorage().stream().map(DSSUser::getName).collect(Collectors.toList());
  }

  @Test
  public void theProfileIsRenamed() throws Exception {
    AccountManagementFragment settings = openSettings();
    row(settings, R.string.account_name).performClick();
    Dialog rename = dialog(settings, "change_profile_name_dialog_tag");
    ((EditText) rename.findViewById(R.id.etCrtName)).setText("Home");
    press(rename, DialogInterface.BUTTON_POSITIVE);
    await(() -> stored().equals(List.of("Home")));
    assertEquals(List.of("Home"), stored());
  }

  @Test
  public void aRemovedAccountLeavesTheUsersList() throws Exception {
    AccountManagementFragment settings = openSettings();
    row(settings, R.string.account_renew); // the list is shown
    RecyclerView rows = settings.requireView().findViewById(R.id.rvItems);
    rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
    await(() -> rows.findViewById(R.id.btnDeleteFromDevice) != null);
    rows.findViewById(R.id.btnDeleteFromDevice).performClick();
    press(dialog(settings, "delete_account_dialog_tag"), DialogInterface.BUTTON_POSITIVE);
    await(() -> shown(activity) instanceof SyraVoFragment);
    assertTrue(stored().isEmpty());
  }

}
