/*
 * Shows a row of PIN dots and collects typed digits in pinBuilder, coloring as many leading dots
 * as there are digits. createPinDots replaces all children with the given number of dot views, and
 * that count is the PIN length. appendDigit ignores digits once that length is reached and calls
 * the PinCompleteListener when the last one arrives. deleteLastDigit, clearPin and setPin edit the
 * same buffer and recolor the dots through updateDots.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public final class __ui_layouts_DSSPINLayout extends LinearLayout {

    interface PinCompleteListener {
        void onPinComplete(String pin);
    }

    private List<View> pinViews;
    private StringBuilder pinBuilder = new StringBuilder();
    private Appearance.ButtonAppearance buttonAppearance;
    private PinCompleteListener pinListener;

    public __ui_layouts_DSSPINLayout(Context context) {
        super(context);
        initView();
    }

    public __ui_layouts_DSSPINLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public __ui_layouts_DSSPINLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With no appearance, updateDots falls back to the default grey and green resource colors.
        buttonAppearance = _MyDssCore.getAppearance() == null ? null : _MyDssCore.getAppearance().buttons.dots;
        // createPinDots removes this inflated content again, because it starts with
        // removeAllViews.
        View.inflate(getContext(), MyDss.getLayoutsMapper().getCustomViews().getPinLayoutId(), this);

        pinViews = new ArrayList<>();
    }

    void createPinDots(int amount) {
        // Existing dots are dropped, but the digits already in pinBuilder are kept. If the new dot
        // count is smaller than the number of entered digits, every dot is colored as entered.
        clearPinViews();

        LayoutMapper layoutsMapper = MyDss.getLayoutsMapper();
        for (int i = 0; i < amount; i++) {
            // Each dot is inflated without a parent and then added, so every call creates separate
            // dot views.
            View newDot = View.inflate(getContext(), layoutsMapper.getCustomViews().getPinLayoutId(), null);
            boolean mappingResult = false;
            AppCompatImageView pinImage = null;
            try {
                pinImage = newDot.findViewById(R.id.dsssdk_icon_pin);
                mappingResult = true;
            } catch (ClassCastException e) {
                AppLogger.logErrorException("__ui_layouts_DSSPINLayout", "Error custom mapping view", e);
            }

            // A dot whose icon is missing or has the wrong type is still added but not themed, and
            // updateDots skips it.
            if (pinImage == null && mappingResult) {
                AppLogger.logError("__ui_layouts_DSSPINLayout", "Error custom mapping view: view not found");
            } else if (mappingResult && _MyDssCore.getAppearance() != null && !layoutsMapper.isLayoutMapperUsed()) {
                _MyDssCore.getAppearance().applyThemeForDot((AppCompatImageView) newDot.findViewById(R.id.dsssdk_icon_pin));
            }

            addView(newDot);
            pinViews.add(newDot);
        }

        updateDots();
    }

    private void clearPinViews() {
        pinViews.clear();
        removeAllViews();
    }

    void appendDigit(int digit) {
        // With four dots, the fourth digit completes the PIN and the listener receives all four,
        // for example "1234". A fifth digit is ignored until one is deleted or the PIN is cleared.
        // With zero dots, every digit is ignored.
        if (pinBuilder.length() < pinViews.size()) {
            pinBuilder.append(digit);

            updateDots();

            if (pinBuilder.length() >= pinViews.size()) {

                if (pinListener != null) {
                    pinListener.onPinComplete(pinBuilder.toString());
                }
            }
        }
    }

    void deleteLastDigit() {
        // Deleting from an empty PIN does nothing.
        if (pinBuilder.length() != 0) {
            pinBuilder.deleteCharAt(pinBuilder.length() - 1);

            updateDots();
        }
    }

    void clearPin() {
        if (pinBuilder.length() != 0) {
            pinBuilder = new StringBuilder();

            updateDots();
        }
    }

    String getPin() {
        return pinBuilder.toString();
    }

    /**
     * The length is not checked against the dot count, and the listener is not called even when
     * the new PIN fills every dot.
     */
    void setPin(String pin) {
        pinBuilder = new StringBuilder();
        pinBuilder.append(pin);

        updateDots();
    }

    void setListener(PinCompleteListener listener) {
        this.pinListener = listener;
    }

    private void updateDots() {
        for (int i = 0; i < pinViews.size(); i++) {
            int inactiveColorId;
            int resetColorResId;
            // Zero in the appearance means unset, so the default resource color is used. The
            // values go to ContextCompat.getColor, which treats them as color resource ids.
            if (buttonAppearance == null || buttonAppearance.backgroundColor == 0) {
                inactiveColorId = R.color.dsssdk_color_grey_6;
            } else {
                inactiveColorId = buttonAppearance.backgroundColor;
            }

            if (buttonAppearance == null || buttonAppearance.backgroundColorPressed == 0) {
                resetColorResId = R.color.dsssdk_color_green_2;
            } else {
                resetColorResId = buttonAppearance.backgroundColorPressed;
            }
            View dotView = pinViews.get(i);
            View iconView = dotView.findViewById(R.id.dsssdk_icon_pin);
            if (!(iconView instanceof AppCompatImageView)) {
                continue;
            }
            AppCompatImageView icon = (AppCompatImageView) iconView;
            // Dots with an index below the PIN length take the pressed color and the rest take the
            // inactive color. With two digits of four, dots 0 and 1 use the pressed color.
            icon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), i < pinBuilder.length() ? resetColorResId : inactiveColorId));
        }
    }
}
