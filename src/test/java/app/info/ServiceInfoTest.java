/*
 * Builds the service info view model from a hand-made service record and checks the rows it
 * produces. It also sets link text on a plain TextView inside a fragment and checks which part
 * becomes a clickable span and what opening it starts. No app session or server is started; the
 * bare Application is enough for the resource manager and for recording started activities.
 */
package app.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import adapter.InfoItem;
import app.deeplink.BellaTor;
import app.links.ui.LinkItem;
import app.ui.text.LinkTextKtKt;
import app.ui2.ResourceManager;
import cloudinfo.CloudServiceInfoViewModel;
import ru.altatro.mydss.v2.environment.custom.ClickableLinkSpan;

/** A signature service's info rows, and the "more on site" link of its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceInfoTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void serviceInfoListsTheDescriptionThenTheLinksItHas() {
    BellaTor dss = new BellaTor("dss", "DSS", "Signatures in the cloud", "https://dss.example.org", null, null, null,
        "https://example.org", "https://example.org/support", null);
    // getItems().getValue() is read straight after construction, so the items are expected to
    // exist as soon as the view model is built.
    List<Object> rows = new ArrayList<>(new CloudServiceInfoViewModel(new SavedStateHandle(), dss, new ResourceManager(app))
        .getItems().getValue());
    assertEquals("Signatures in the cloud", ((InfoItem) rows.get(0)).getTitle());
    // the service has no separate signature-service link, so its row is left out
    assertEquals(3, rows.size());
    assertEquals("https://example.org", ((LinkItem) rows.get(1)).getLink());
    assertEquals("https://example.org/support", ((LinkItem) rows.get(2)).getLink());
  }

  @Test
  public void onlyTheSiteOfMoreOnSiteIsTheLinkAndItOpensTheWholeAddress() {
    // A set-up activity hosting a fragment without a view gives setLinkText a fragment attached to
    // a fragment manager.
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    Fragment fragment = new Fragment();
    activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
    TextView text = new TextView(activity);

    LinkTextKtKt.setLinkText(fragment, "https://www.example.org/help", text);

    Spanned shown = (Spanned) text.getText();
    ClickableLinkSpan link = shown.getSpans(0, shown.length(), ClickableLinkSpan.class)[0];
    assertEquals("example.org/help", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());
    link.onClick(text);
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals("https://www.example.org/help", opened.getDataString());
  }
}
