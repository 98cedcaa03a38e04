/*
 * Binds fragment_recovery_pas: a ConstraintLayout root with a button, two Material edit fields,
 * their two TextInputLayouts, a title, a toolbar and a description. inflate builds the tree and
 * passes its root to bind. bind resolves eight ids in a fixed order and builds the binding only if
 * all are found. Any miss throws a NullPointerException naming the id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.altatro.mydss.v2.R;

public final class RecoveryPasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRecovery;

  /**
   * The edit texts and their TextInputLayouts are looked up as separate ids; the binding records
   * no pairing between etPas and tilPas beyond their names.
   */
  @NonNull
  public final TextInputEditText etPas;

  @NonNull
  public final TextInputEditText etPas2;

  @NonNull
  public final TextInputLayout tilPas;

  @NonNull
  public final TextInputLayout tilPas2;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDesc;

  /**
   * Private, with nine parameters filled only by bind. etPas and etPas2 share a type, as do tilPas
   * and tilPas2, so their order must match the call at the end of bind.
   */
  private RecoveryPasBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnRecovery,
      @NonNull TextInputEditText etPas, @NonNull TextInputEditText etPas2,
      @NonNull TextInputLayout tilPas, @NonNull TextInputLayout tilPas2, @NonNull TextView title,
      @NonNull Toolbar toolbar, @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.btnRecovery = btnRecovery;
    this.etPas = etPas;
    this.etPas2 = etPas2;
    this.tilPas = tilPas;
    this.tilPas2 = tilPas2;
    this.title = title;
    this.toolbar = toolbar;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating without attaching returns the layout root for the cast in bind; attachToParent true
   * adds it with addView and so needs a non-null parent.
   */
  @NonNull
  public static RecoveryPasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_recovery_pas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecoveryPasBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.btnRecovery;
      Button btnRecovery = ViewBindings.findChildViewById(rootView, id);
      if (btnRecovery == null) {
        break missingId;
      }

      // Edit texts are checked before their layouts, so with both etPas2 and tilPas missing the
      // message names etPas2.
      id = R.id.etPas;
      TextInputEditText etPas = ViewBindings.findChildViewById(rootView, id);
      if (etPas == null) {
        break missingId;
      }

      id = R.id.etPas2;
      TextInputEditText etPas2 = ViewBindings.findChildViewById(rootView, id);
      if (etPas2 == null) {
        break missingId;
      }

      id = R.id.tilPas;
      TextInputLayout tilPas = ViewBindings.findChildViewById(rootView, id);
      if (tilPas == null) {
        break missingId;
      }

      id = R.id.tilPas2;
      TextInputLayout tilPas2 = ViewBindings.findChildViewById(rootView, id);
      if (tilPas2 == null) {
        break missingId;
      }

      // This id comes from ru.alrotia.JCSP.R, not the app's R. The layout's title view must carry
      // that id, and a miss is named through the same Resources lookup below.
      id = ru.alrotia.JCSP.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Back on the app's R after the title lookup; each id is searched for under rootView,
      // whichever R class defined it.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last check; a root of another type fails here with
      // ClassCastException after all eight lookups pass.
      return new RecoveryPasBinding((ConstraintLayout) rootView, btnRecovery, etPas, etPas2,
          tilPas, tilPas2, title, toolbar, tvDesc);
    }
    // id holds the last id assigned, which is the one whose lookup failed: for example,
    // R.id.tvDesc when only the description is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
