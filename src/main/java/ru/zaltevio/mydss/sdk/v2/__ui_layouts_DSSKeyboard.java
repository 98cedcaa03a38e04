/*
 * Builds a numeric keypad of ten digit labels plus fingerprint and delete images, from a layout
 * chosen by the SDK layout mapper, and forwards taps to a KeyboardListener. Constructors that
 * receive attributes first read an optional item width and height. setupViews then inflates the
 * layout, looks up the views and applies those sizes. When no custom mapper layout is in use, it
 * also applies the appearance theme. A tap on a digit label reports the label's position in the
 * list, and that position matches its digit because the labels are added in order 0 to 9.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public final class __ui_layouts_DSSKeyboard extends ConstraintLayout {

    static {
        // Enables vector drawables from resources once, when the class loads, before any instance
        // inflates the keypad images.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected interface KeyboardListener {
        void onNumericButtonClicked(int digit);

        void onFingerprintButtonClicked();

        void onDeleteButtonClicked();
    }

    private List<TextView> digitLabels;
    private ImageView fingerprintImage;
    private ImageView deleteImage;
    /**
     * -1 keeps the layout's own sizes; readAttributes may replace these values with a dimension
     * from XML.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;

    public __ui_layouts_DSSKeyboard(Context context) {
        super(context);
        setupViews();
    }

    public __ui_layouts_DSSKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before setupViews so the item sizes are already known when the views
        // are resized. The single-argument constructor keeps -1 for both.
        readAttributes(attrs);
        setupViews();
    }

    public  __ui_layouts_DSSKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setupViews();
    }

    protected void hideFingerprintButton() {
        // INVISIBLE keeps the button's space in the layout, so the other keys do not shift.
        // Disabling the button also blocks taps.
        fingerprintImage.setVisibility(INVISIBLE);
        fingerprintImage.setEnabled(false);
    }

    protected void showFingerprintButton() {
        fingerprintImage.setVisibility(VISIBLE);
        fingerprintImage.setEnabled(true);
    }

    protected void setListener(KeyboardListener listener) {
        // A null listener leaves any click handlers set earlier in place.
        if (listener == null) {
            return;
        }

        for (int i = 0; i < digitLabels.size(); i++) {
            // The loop index is copied to a final local so each lambda keeps its own value; label
            // i reports digit i.
            final int buttonIndex = i;
            digitLabels.get(i).setOnClickListener(view -> onNumericKeyClicked(listener, buttonIndex, view));
        }

        fingerprintImage.setOnClickListener(view -> onFingerprintKeyClicked(listener, view));

        deleteImage.setOnClickListener(view -> onDeleteKeyClicked(listener, view));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not reach child views, so each key is enabled or disabled
        // explicitly.
        super.setEnabled(enabled);

        for (int i = 0; i < digitLabels.size(); i++) {
            digitLabels.get(i).setEnabled(enabled);
        }
        fingerprintImage.setEnabled(enabled);
        deleteImage.setEnabled(enabled);
    }

    private void setupViews() {
        LayoutMapper layoutsMapper = MyDss.getLayoutsMapper();
        View root = View.inflate(getContext(), layoutsMapper.getCustomViews().getKeyboardLayoutId(), this);

        // Becomes true only if all ten labels were found. The loop stops at the first null and
        // sets the flag back to false.
        boolean digitLabelsAreNotNull = false;
        try {
            digitLabels = new ArrayList<>(10);

            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_0));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_1));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_2));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_3));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_4));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_5));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_6));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_7));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_8));
            digitLabels.add((TextView) root.findViewById(R.id.dsssdk_label_keyboard_digit_9));

            for (TextView digitLabel : digitLabels) {
                if (digitLabel == null) {
                    digitLabelsAreNotNull = false;
                    break;
                } else {
                    digitLabelsAreNotNull = true;
                }
            }


            fingerprintImage = root.findViewById(R.id.dsssdk_image_keyboard_fingerprint);
            deleteImage = root.findViewById(R.id.dsssdk_image_keyboard_delete);
        } catch (ClassCastException e) {
            // A custom layout with a view of the wrong type under these ids fails the cast, and
            // setup stops after logging, with no sizes or theme applied.
            AppLogger.logErrorException("__ui_layouts_DSSKeyboard", "Error custom mapping view", e);
            return;
        }

        // A missing key also ends setup after logging, which leaves the layout's default sizes and
        // styles.
        if (fingerprintImage == null || deleteImage == null || !digitLabelsAreNotNull) {
            AppLogger.logError("__ui_layouts_DSSKeyboard", "Error custom mapping view: view not found");
            return;
        }

        // -1 means no item size was given in the attributes
        if (itemWidth != -1) {
            for (TextView digitLabel : digitLabels) {
                digitLabel.getLayoutParams().width = itemWidth;
            }
            fingerprintImage.getLayoutParams().width = itemWidth;
            deleteImage.getLayoutParams().width = itemWidth;
        }

        if (itemHeight != -1) {
            for (TextView digitLabel : digitLabels) {
                digitLabel.getLayoutParams().height = itemHeight;
            }
            fingerprintImage.getLayoutParams().height = itemHeight;
            deleteImage.getLayoutParams().height = itemHeight;
        }

        // The keyboard button theme is applied to all twelve keys first, then the image themes for
        // the fingerprint and delete keys, so the image settings are applied last. Custom mapper
        // layouts keep their own styling.
        Appearance ap = _MyDssCore.getAppearance();
        if (ap != null && !layoutsMapper.isLayoutMapperUsed()) {
            for (TextView digitLabel : digitLabels) {
                ap.applyTheme(digitLabel, ap.buttons.keyboard);
            }
            ap.applyTheme(fingerprintImage, ap.buttons.keyboard);
            ap.applyTheme(deleteImage, ap.buttons.keyboard);

            ap.applyTheme(fingerprintImage, ap.images.keyboardFingerprint);
            ap.applyTheme(deleteImage, ap.images.keyboardRemove);
        }


        // Requests a new layout pass so the changed widths and heights take effect.
        requestLayout();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.dsssdk_keyboard, 0, 0);
        try {
            // getLayoutDimension returns the given default of -1 when the attribute is absent.
            itemWidth = a.getLayoutDimension(R.styleable.dsssdk_keyboard_dsssdk_keyboard_item_width, -1);
            itemHeight = a.getLayoutDimension(R.styleable.dsssdk_keyboard_dsssdk_keyboard_item_height, -1);
        } finally {
            // The typed array is recycled even if reading throws.
            a.recycle();
        }
    }

    private static void onNumericKeyClicked(KeyboardListener listener, int buttonIndex, View view) {
        listener.onNumericButtonClicked(buttonIndex);
    }

    private static void onFingerprintKeyClicked(KeyboardListener listener, View view) {
        listener.onFingerprintButtonClicked();
    }

    private static void onDeleteKeyClicked(KeyboardListener listener, View view) { listener.onDeleteButtonClicked();}
}
