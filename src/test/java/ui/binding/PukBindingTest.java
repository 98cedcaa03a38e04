/*
 * Inflates PukBinding through an inflater themed with MainTheme and checks that its fields are the
 * views the layout holds, that the toolbar is exactly the framework Toolbar and that the title
 * shows puk_title. The second test removes tvCopy from an inflated root and expects bind to reject
 * that root with a NullPointerException naming the id.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.altatro.mydss.v2.R;

/** The build's pipeline end to end: a first-commit binding inflates its layout from the linked resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PukBindingTest {

  private LayoutInflater inflater() {
    // The inflater's context is the application wrapped in MainTheme, so themed attributes in the
    // layout resolve against that theme and not the application's own.
    return LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MainTheme));
  }

  @Test
  public void inflatesFragmentPukWithEveryViewItLooksUp() {
    PukBinding binding = PukBinding.inflate(inflater(), null, false);

    assertSame(binding.toolbar, binding.getRoot().findViewById(R.id.toolbar));
    // assertEquals on the class is exact, so a subclass of Toolbar, such as the androidx one,
    // would fail here; the layout must hold android.widget.Toolbar itself.
    assertEquals(Toolbar.class, binding.toolbar.getClass());
    assertEquals(binding.getRoot().getContext().getString(R.string.puk_title), binding.tvTitle.getText().toString());
    assertSame(binding.tvPuk, binding.getRoot().findViewById(R.id.tvPuk));
    assertSame(binding.btnBack, binding.getRoot().findViewById(R.id.btnBack));
  }

  @Test
  public void bindNamesTheFirstMissingView() {
    ViewGroup root = PukBinding.inflate(inflater(), null, false).getRoot();
    // Only tvCopy is taken out, so bind's required-view checks must get as far as that view for
    // the expected message to appear.
    root.removeView(root.findViewById(R.id.tvCopy));

    NullPointerException missing = assertThrows(NullPointerException.class, () -> PukBinding.bind(root));
    // The message gives the id as package:type/entry, the form of a resource name, not its number.
    assertEquals("Missing required view with ID: ru.altatro.mydss.v2:id/tvCopy", missing.getMessage());
  }
}
