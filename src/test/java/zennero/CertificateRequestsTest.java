package zennero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.lantavel.DssUserItem;
import app.navigation.Router;
import app.scan.OpenRenewAction;
import app.ui.picker.ListPickerDialog;
import kotlin.jvm.JvmClassMappingKt;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;
import ui.binding.CertificateCreationBinding;

/** Certificate requests from an account: the request screen, a waiting request signed on the phone or on an NFC token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class CertificateRequestsTest {
  private FragmentActivity activity;
  private DSSUser user;
  private DssUserItem item;

  @After
  public void tearDown() {
    AppSession.finish();
  }

  /** The account "Work" opened from the users list, then its certificate request screen as its panels open it. */
  private CertificateCreationBinding openRequestScreen() throws Exception {
    activity = AppSession.launch();
    user = AppSession.register("Work", "phone", null);
    Fragment account = AppSession.openAccount(activity, "Work");
    item = account.requireArguments().getParcelable("arg_dss_user");
    Router router = GlobalContext.INSTANCE.get().get(JvmClassMappingKt.getKotlinClass(Router.class), null, null);
    router.navigateTo(new OpenRenewAction(item), true);
    AppSession.await(() -> AppSession.shown(activity) instanceof CertificateRequestFragment
        && ((CertificateRequestFragment) AppSession.shown(activity)).getBinding().certificateItemsList.getChildCount() > 1);
    return ((CertificateRequestFragment) AppSession.shown(activity)).getBinding();
  }

  private static View row(RecyclerView list, int position) {
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** Taps the choose button at the position and, in the list picker it opens, the row at {@code choice}. */
  private void choose(CertificateCreationBinding screen, int position, int choice) throws Exception {
    Fragment fragment = AppSession.shown(activity);
    row(screen.certificateItemsList, position).findViewById(R.id.tvText).performClick();
    AppSession.await(() -> fragment.getChildFragmentManager().findFragmentByTag("picker") != null);
    ListPickerDialog picker = (ListPickerDialog) fragment.getChildFragmentManager().findFragmentByTag("picker");
    AppSession.await(() -> ((RecyclerView) picker.requireDialog().findViewById(R.id.rvItems)).getChildCount() > choice);
    ((RecyclerView) picker.requireDialog().findViewById(R.id.rvItems)).getChildAt(choice).performClick();
    AppSession.await(() -> fragment.getChildFragmentManager().findFragmentByTag("picker") == null);
  }

  private void type(CertificateCreationBinding screen, int position, String text) {
    ((android.widget.EditText) row(screen.certificateItemsList, position).findViewById(R.id.editText)).setText(text);
  }

  /** Asks the keys-on-device center for a "Signature and e-mail" certificate; answers the request the server holds. */
  private JSONObject request() throws Exception {
    CertificateCreationBinding screen = openRequestScreen();
    choose(screen, 1, 1);
    choose(screen, 2, 1);
    type(screen, 3, "Ivan Petrov");
    screen.createButton.performClick();
    AppSession.await(() -> AppSession.server().certificatesHeld(user.getDSSUserId()).length() == 1);
    return AppSession.server().certificatesHeld(user.getDSSUserId()).getJSONObject(0);
  }

  @Test
  public void aCertificateRequestedFromTheAccountWaitsOnTheServerForItsSignature() throws Exception {
    JSONObject request = request();

    assertEquals("Req", request.getString("type"));
    assertEquals("sign_wait", request.getString("state"));
    assertEquals(2, request.getInt("caId"));
    assertEquals("Ivan Petrov", request.getJSONObject("dn").getString("2.5.4.3"));
    AppSession.await(() -> !(AppSession.shown(activity) instanceof CertificateRequestFragment));
  }

  @Test
  public void anEmptyRequiredFieldKeepsTheRequestFromBeingSent() throws Exception {
    CertificateCreationBinding screen = openRequestScreen();
    choose(screen, 1, 1);
    assertFalse(screen.createButton.isEnabled());
    choose(screen, 2, 0);
    type(screen, 3, "   ");
    assertFalse(screen.createButton.isEnabled());
    type(screen, 3, "Ivan Petrov");
    assertTrue(screen.createButton.isEnabled());
    type(screen, 3, "");
    assertFalse(screen.createButton.isEnabled());
    assertEquals(new JSONArray().length(), AppSession.server().certificatesHeld(user.getDSSUserId()).length());
  }
}
