/*
 * Holds the configurable look of the SDK screens as resource-id settings and applies them to
 * Android widgets. Factory methods build a default tree of settings groups: animations, bar and
 * toolbar colors, buttons, images, labels and view backgrounds. Callers read these groups through
 * getters and change them through public fields. Each applyTheme overload reads one settings
 * object, turns its resource ids into colors, dimensions and typefaces through the stored Context,
 * and writes them onto a widget; ids that are not positive are skipped, and -1 marks an unset
 * color or corner radius. Button backgrounds go through BackgroundFactory, which wraps a rounded
 * or custom shape in a RippleDrawable; each applyTheme overload and applyThemeForDot catches and
 * logs its own exceptions, so a bad setting leaves the widget partly styled.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * Класс, описывающий внешний вид интерфейса DSS SDK
 */
public final class Appearance {
    /**
     * The constructor passes in the settings groups. The final fields fix which group objects are
     * used, but the groups' own fields stay mutable, so a setting changed after makeDefault is
     * picked up by later applyTheme calls.
     */
    protected final Animations animations;
    protected final BaseAppearance baseAppearance;
    protected final Buttons buttons;
    /**
     * Every resource lookup in the apply methods, for colors, dimensions and icon tints, goes
     * through this Context.
     */
    protected Context context;
    /**
     * Screen density in pixels per dp, read once in the constructor; it falls back to 1 when the
     * display metrics cannot be read.
     */
    protected float density;
    protected final Images images;
    protected final Labels labels;
    /**
     * False by default, meaning the animated indicator; only the getter and setter below touch it.
     */
    protected boolean plainProgressBarUsed = false;
    protected final Views views;

    /**
     * The given groups are stored as they are, so the caller and this instance hold the same
     * objects.
     */
    protected Appearance(Context context, Images images, Views views, Buttons buttons, Labels labels, BaseAppearance baseAppearance, Animations animations) {
        this.context = context;
        this.images = images;
        this.views = views;
        this.buttons = buttons;
        this.labels = labels;
        this.baseAppearance = baseAppearance;
        this.animations = animations;

        // The density lookup is guarded so that a Context whose resources cannot be read still
        // yields a usable instance; with 1, dp and px are equal.
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // This failure is logged at error level, while the apply methods log warnings; density
            // then stays 1.
            AppLogger.logErrorException("Appearance", "Failed to get screen density", e);
            density = 1;
        }
    }

    /**
     * Scales each RGB channel by factor and keeps alpha unchanged. Example: 0xFF6496C8 (r=100,
     * g=150, b=200) with factor 0.8 gives r=80, g=120, b=160, so 0xFF5078A0. The min with 255
     * keeps channels in range for factors above 1, and Math.round rounds halves up.
     */
    private static int darkenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Takes already resolved ARGB colors and a pixel corner radius, not resource ids. A pressed
     * color of -1 means unset and is replaced by the background darkened to 80 percent, so a
     * button without a pressed resource still gets a visible press effect.
     */
    private void applyBackground(View view, int backgroundColor, int backgroundColorPressed, int cornerRadius, Shape shape) {
        // Если backgroundColorPressed не задан, пытаемся создать из цвета backgroundColor.
        if (!isValidColor(backgroundColorPressed))
            backgroundColorPressed = darkenColor(backgroundColor, 0.8f);

        // A new factory and a new drawable are made per call, so no two views share one background
        // drawable.
        new BackgroundFactory().setBackground(view, backgroundColor, backgroundColorPressed, cornerRadius, shape);
    }

    /**
     * colorResId is a color resource id, not a color. Ids that are 0 or negative are skipped,
     * which is how -1 in the settings turns off this tint step. A failing lookup is logged as a
     * warning and leaves the current filter in place.
     */
    private void applyIconTint(ImageView imageView, int colorResId) {
        if (colorResId > 0) {
            try {
                imageView.setColorFilter(ContextCompat.getColor(context, colorResId));
            } catch (Exception e) {
                AppLogger.logWarnException("Appearance", "Failed to apply color with id " + colorResId + " for ImageView", e);
            }
        }
    }

    /**
     * -1 is the sentinel the settings use for not set; any other int, including 0, counts as a
     * color.
     */
    private static boolean isValidColor(int color) {
        return color != -1;
    }

    /**
     * Keeps the -1 sentinel unchanged so that isValidColor still sees it, maps 0 to the fully
     * transparent ARGB value, and passes every other color through.
     */
    private int resolveColor(int color) {
        if (color == -1) {
            return -1;
        } else if (color == 0) {
            return Color.parseColor("#00000000"); // сделать полностью прозрачным
        }
        return color;
    }

    /**
     * Делает параметры внешнего вида по умолчанию
     *
     * @return Параметры
     */
    protected static Appearance makeDefault(Context context) {
        // Each call builds fresh groups, so changing one default instance never affects another.
        return new Appearance(context, Images.makeDefaultImages(), Views.makeDefaultViews(),
                Buttons.makeDefaultButtons(), Labels.makeDefaultLabels(), BaseAppearance.makeDefaultBaseAppearance(),
                Animations.makeDefaultAnimations());
    }

    /**
     * Styles a Toolbar from baseAppearance.main. First it sets the bar background resource, then
     * it walks each direct child in order. TextView children get the title label and, when
     * toolbarTintColor is positive, the same background resource as the bar. ImageView children
     * get tintColor as a color filter. Deeper descendants are not visited.
     */
    protected void applyTheme(Toolbar toolbar) {
        ToolbarAppearance toolbarAppearance = this.baseAppearance.main;
        try {
            int backgroundColor = toolbarAppearance.toolbarTintColor;
            // toolbarTintColor is a color resource id passed to setBackgroundResource; 0 or -1
            // leaves the existing background.
            if (backgroundColor > 0) {
                toolbar.setBackgroundResource(backgroundColor);
            }

            // The try wraps the whole walk, so an exception on one child ends the loop and the
            // children after it stay unstyled.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    LabelAppearance diff = toolbarAppearance.title;
                    if (diff != null) {
                        applyTheme((TextView) view, diff);
                    }
                }
                // The else branch is reached both by non-TextView children and by TextViews when
                // no tint resource is set; only ImageView children do anything there.
                int viewBackgroundColor = toolbarAppearance.toolbarTintColor;
                if (view instanceof TextView && viewBackgroundColor > 0) {
                    view.setBackgroundResource(viewBackgroundColor);
                } else {
                    if (view instanceof ImageView) {
                        int iconColor = toolbarAppearance.tintColor;
                        if (iconColor > 0) {
                            applyIconTint((ImageView) view, iconColor);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only warnings are logged here; the toolbar keeps whatever styling was applied before
            // the failure.
            AppLogger.logWarnException("Appearance", "Failed to apply " + toolbarAppearance + " for Toolbar", e);
        }
    }

    /**
     * Tints a dot image with buttons.dots.backgroundColor. When the size of the dots label is a
     * positive dimension resource, it also makes the image a square of that size in pixels. With
     * the defaults the size resource is dsssdk_text_small, so width and height both take that
     * dimension.
     */
    protected void applyThemeForDot(AppCompatImageView appCompatImageView) {
        try {
            ButtonAppearance buttonAppearance = this.buttons.dots;
            // The cast only selects the overload; the tint argument is a color resource id from
            // the dots settings, not a resolved color.
            applyIconTint((ImageView)  appCompatImageView, buttonAppearance.backgroundColor);
            if (buttonAppearance.appearance.size > 0) {
                // The layout params are edited in place and set back so the view lays out again.
                // If the view has no params yet, the resulting NullPointerException is caught and
                // logged below.
                ViewGroup.LayoutParams params = appCompatImageView.getLayoutParams();
                // getDimension returns pixels as a float and the cast drops the fraction; for
                // example, 13.5 px becomes 13.
                params.width =  (int) this.context.getResources().getDimension(buttonAppearance.appearance.size);
                params.height =  (int) this.context.getResources().getDimension(buttonAppearance.appearance.size);
                appCompatImageView.setLayoutParams(params);
            }
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply appearance for dots", e);
        }
    }

    /**
     * Возвращает параметры анимаций.
     */
    public Animations getAnimations() {
        // Each getter returns the stored group itself, so changes made through it affect later
        // applyTheme calls.
        return this.animations;
    }

    /**
     * Возвращает общий внешний вид для приложений.
     */
    public BaseAppearance getBaseAppearance() {
        return this.baseAppearance;
    }

    /**
     * Возвращает параметры кнопок.
     */
    public Buttons getButtons() {
        return this.buttons;
    }

    /**
     * Возвращает параметры изображений.
     */
    public Images getImages() {
        return this.images;
    }

    /**
     * Возвращает параметры лейблов.
     */
    public Labels getLabels() {
        return this.labels;
    }

    /**
     * Возвращает параметры визуальных областей.
     */
    public Views getViews() {
        return this.views;
    }

    /**
     * Используется ли индикатор загрузки без анимации
     */
    public boolean isPlainProgressBarUsed() {
        return this.plainProgressBarUsed;
    }

    /**
     * Определяет, как отображается индикатор загрузки. Если true, то индикатор - сплошной (без анимации), false - анимированный.
     *
     * По умолчанию false.
     */
    public void usePlainProgressBar(boolean plainProgressBarUsed) {
        this.plainProgressBarUsed = plainProgressBarUsed;
    }

    /**
     * Fills a plain view's background from a ViewAppearance. A CardView keeps its card shape and
     * only gets a new card color. Any other view with a set corner radius, except a WebView, gets
     * a ripple background whose pressed color equals its normal color. Every remaining case gets
     * the flat color. Example: the default views.modal (white resource, dsssdk_radius_small) takes
     * the rounded branch, while views.main, with radius -1, takes the flat one.
     */
    protected void applyTheme(View view, ViewAppearance viewAppearance) {
        try {
            int backgroundColor = viewAppearance.backgroundColor;

            if (backgroundColor > 0) {
                // Resources.getColor with a null theme resolves the resource without theme
                // attributes; a missing id throws and is logged below.
                int color = this.context.getResources().getColor(backgroundColor, null);
                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(color);
                } else if (viewAppearance.cornerRadius != -1 && !(view instanceof WebView)) {
                    applyBackground(view,
                            color, color, (int) this.context.getResources().getDimension(viewAppearance.cornerRadius), null);
                } else {
                    view.setBackgroundColor(color);
                }
            }
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + viewAppearance + " for View", e);
        }
    }

    /**
     * Styles a text button in two steps: a background built from backgroundColor,
     * backgroundColorPressed, cornerRadius and shape, then its label through the LabelAppearance
     * overload. A pressed resource that is not positive is passed as -1, so applyBackground
     * darkens the normal color. A cornerRadius of -1 stays -1 and ends up as square corners,
     * because createRoundedBackground clamps negative radii to 0. If backgroundColor is not
     * positive, the background is left alone but the label is still styled.
     */
    protected void applyTheme(TextView textView, ButtonAppearance buttonAppearance) {
        try {
            int backgroundColor = buttonAppearance.backgroundColor;
            if (backgroundColor > 0) {
                // Example: the default primary button resolves dsssdk_colorButtonNormal and
                // dsssdk_colorButtonPressed to colors, converts dsssdk_radius_medium to pixels and
                // passes a null shape, which gives a rounded-rectangle ripple.
                applyBackground(textView,
                        resolveColor(ContextCompat.getColor(this.context, backgroundColor)),
                        buttonAppearance.backgroundColorPressed > 0 ? ContextCompat.getColor(this.context, buttonAppearance.backgroundColorPressed) : -1,
                        buttonAppearance.cornerRadius == -1 ? -1 : (int) this.context.getResources().getDimension(buttonAppearance.cornerRadius),
                        buttonAppearance.shape);
            }
            // The label overload has its own try, so its failures are logged there and never reach
            // this catch.
            applyTheme(textView, buttonAppearance.appearance);
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + buttonAppearance + " for TextView", e);
        }
    }

    /**
     * Sets the drawable when icon is a positive resource, and always rewrites the color filter: a
     * positive iconTint tints the image, and any other value clears a filter set earlier. All
     * default images use -1, so applying them removes any tint.
     */
    protected void applyTheme(ImageView imageView, ImageAppearance imageAppearance) {
        try {
            if (imageAppearance.icon > 0) {
                imageView.setImageResource(imageAppearance.icon);
            }
            if (imageAppearance.iconTint > 0) {
                // ContextCompat.getColor turns the resource id into an ARGB int before it becomes
                // the filter.
                imageView.setColorFilter(ContextCompat.getColor(this.context, imageAppearance.iconTint));
            } else {
                // A null filter removes any tint, so an image reused with different settings does
                // not keep an old one.
                imageView.setColorFilter(null);
            }
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + imageAppearance + " for ImageView", e);
        }
    }

    /**
     * Applies color, typeface, size and all-caps from a LabelAppearance. A null fontWeight is
     * written back into the settings object as Regular, so the first call changes the shared
     * instance. With a font file path, Regular maps to the plain style and both Medium and Bold
     * map to bold. Without a font file, Bold uses the default typeface in bold, Medium uses the
     * sans-serif family in normal style, and Regular uses the default normal typeface.
     */
    protected void applyTheme(TextView textView, LabelAppearance labelAppearance) {
        try {
            int color = labelAppearance.color;
            if (color > 0) {
                textView.setTextColor(ContextCompat.getColor(this.context, color));
            }
            // Because of the write-back, any later read of this LabelAppearance sees Regular
            // instead of null.
            if (labelAppearance.fontWeight == null) {
                labelAppearance.fontWeight = LabelAppearance.FontWeight.Regular;
            }
            if (labelAppearance.font != null) {
                // Style 0 is Typeface.NORMAL; any weight other than Regular requests Typeface.BOLD
                // from the loaded file.
                textView.setTypeface(Typeface.createFromFile(labelAppearance.font),
                        labelAppearance.fontWeight == LabelAppearance.FontWeight.Regular ? 0 : Typeface.BOLD);
            } else {
                switch (labelAppearance.fontWeight) {
                    case Bold:
                        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        break;
                    case Medium:
                        // Medium is approximated by the sans-serif family in the normal style (0);
                        // no medium weight is requested.
                        textView.setTypeface(Typeface.create("sans-serif", 0));
                        break;
                    default:
                        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        break;
                }
            }
            if (labelAppearance.size > 0) {
                // getDimension already returns pixels, so the unit 0 (TypedValue.COMPLEX_UNIT_PX)
                // keeps the value from being scaled a second time as sp.
                textView.setTextSize(0, this.context.getResources().getDimension(labelAppearance.size));
            }

            // This is set unconditionally, so false overrides an all-caps setting from the layout.
            textView.setAllCaps(labelAppearance.allCaps);
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + labelAppearance + " for TextView", e);
        }
    }

    /**
     * Tints the indeterminate drawable with the backgroundColor resource. SRC_IN keeps the
     * drawable's alpha shape and replaces its color. The determinate progress drawable and the
     * view background are not touched. A bar without an indeterminate drawable raises an exception
     * here, which is logged.
     */
    protected void applyTheme(ProgressBar progressBar, ViewAppearance viewAppearance) {
        try {
            if (viewAppearance.backgroundColor > 0) {
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this.context, viewAppearance.backgroundColor), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + viewAppearance + " for ProgressBar", e);
        }
    }

    /**
     * Uses the same background rules as the TextView button overload, but puts the background on a
     * container view and the label styling on a separate TextView, for buttons whose text is not
     * the view that receives the background.
     */
    protected void applyTheme(View view, TextView textView, ButtonAppearance buttonAppearance) {
        try {
            int backgroundColor = buttonAppearance.backgroundColor;
            if (backgroundColor > 0) {
                applyBackground(view,
                        resolveColor(ContextCompat.getColor(this.context, backgroundColor)),
                        buttonAppearance.backgroundColorPressed > 0 ? ContextCompat.getColor(this.context, buttonAppearance.backgroundColorPressed) : -1,
                        buttonAppearance.cornerRadius == -1 ? -1 : (int) this.context.getResources().getDimension(buttonAppearance.cornerRadius),
                        buttonAppearance.shape);
            }
            // The label goes to textView only, so the container never gets text settings.
            applyTheme(textView, buttonAppearance.appearance);
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + buttonAppearance + " for View and TextView", e);
        }
    }

    /**
     * Image buttons follow the same background rules. Of the label settings only the color is
     * used, as the icon tint; a label color of -1 or 0 skips the tint.
     */
    protected void applyTheme(ImageView imageView, ButtonAppearance buttonAppearance) {
        try {
            int backgroundColor = buttonAppearance.backgroundColor;
            if (backgroundColor > 0) {
                applyBackground(imageView,
                        resolveColor(ContextCompat.getColor(this.context, backgroundColor)),
                        buttonAppearance.backgroundColorPressed > 0 ? ContextCompat.getColor(this.context, buttonAppearance.backgroundColorPressed) : -1,
                        buttonAppearance.cornerRadius == -1 ? -1 : (int) this.context.getResources().getDimension(buttonAppearance.cornerRadius),
                        buttonAppearance.shape);
            }
            // getAppearance returns the same label object that the other overloads read through
            // the appearance field.
            applyIconTint(imageView, buttonAppearance.getAppearance().color);
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + buttonAppearance + " for ImageView", e);
        }
    }

    /**
     * A CheckBox gets backgroundColor as a single-color tint for its box; the pressed color,
     * corner radius and shape are ignored. The cast reaches the label overload because CheckBox is
     * a TextView subclass.
     */
    protected void applyTheme(CheckBox checkBox, ButtonAppearance buttonAppearance) {
        try {
            int backgroundColor = buttonAppearance.backgroundColor;
            if (backgroundColor > 0) {
                // ColorStateList.valueOf builds a list that gives the same color for every state.
                checkBox.setButtonTintList(ColorStateList.valueOf(resolveColor(ContextCompat.getColor(this.context, backgroundColor))));
            }
            // Label styling runs even when no box tint is set.
            applyTheme((TextView) checkBox, buttonAppearance.appearance);
        } catch (Exception e) {
            AppLogger.logWarnException("Appearance", "Failed to apply " + buttonAppearance + " for CheckBox", e);
        }
    }

    /**
     * Параметры анимаций для перемещения к фрагменту.
     */
    public static class AnimationAppearance
            extends AnimationAppearanceView {
        /**
         * Ресурс стиля анимаций окна; -1, если не задан.
         */
        public int windowAnimations;

        /**
         * windowAnimations holds a style resource for window animations, or -1 when none is set;
         * the enter and exit ids go to the base class.
         */
        protected AnimationAppearance(int animationEnter, int animationExit, int windowAnimations) {
            super(animationEnter, animationExit);
            this.windowAnimations = windowAnimations;
        }
    }

    /**
     * Параметры анимаций.
     */
    public static class AnimationAppearanceView {
        /**
         * Ресурс анимации появления.
         */
        public int animationEnter;

        /**
         * Ресурс анимации скрытия.
         */
        public int animationExit;

        /**
         * Holds two animation resource ids; the defaults use 0 and -1 where a direction has no
         * animation.
         */
        protected AnimationAppearanceView(int animationEnter, int animationExit) {
            this.animationEnter = animationEnter;
            this.animationExit = animationExit;
        }
    }

    /**
     * Параметры анимаций по умолчанию.
     */
    public static class Animations {

        /**
         * Only makeDefaultAnimations creates instances, and every field stays null until that
         * factory assigns it.
         */
        private Animations() {

        }

        /**
         * Each field holds the animations of one screen or element of the flow; fields typed
         * AnimationAppearanceView carry no window style.
         */
        protected AnimationAppearance awaitingDeviceFragment;
        protected AnimationAppearance createPinFragment;
        protected AnimationAppearance dialogs;
        protected AnimationAppearance documentFragment;
        protected AnimationAppearance fragmentTransition;
        protected AnimationAppearance loader;
        protected AnimationAppearance operationFragment;
        protected AnimationAppearance pinFragment;
        protected AnimationAppearanceView pinNotMatchError;
        protected AnimationAppearance profileFragment;
        protected AnimationAppearance scannerFragment;
        protected AnimationAppearanceView titleEnteringPinBackToFirstInput;
        protected AnimationAppearanceView titleEnteringPinCompleteFirstInput;

        /**
         * Возвращает параметры анимаций по умолчанию.
         */
        protected static Animations makeDefaultAnimations() {
            // Loader and dialogs use only window animation styles, with enter and exit set to -1.
            // Fragment transitions use slide resources, mostly entering from the right with no
            // exit animation (0). The PIN fragment slides in and out at the bottom, and the
            // document fragment slides out to the right. createPinFragment uses 0 for both, so it
            // has no animation.
            Animations animations = new Animations();
            animations.loader = new AnimationAppearance(-1, -1, R.style.dsssdk_LoaderAnimations);
            animations.dialogs = new AnimationAppearance(-1, -1, R.style.dsssdk_DialogAnimations);
            animations.pinFragment = new AnimationAppearance(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, -1);
            animations.createPinFragment = new AnimationAppearance(0, 0, -1);
            animations.awaitingDeviceFragment = new AnimationAppearance(R.anim.slide_in_from_right, 0, -1);
            animations.documentFragment = new AnimationAppearance(R.anim.slide_in_from_right, R.anim.slide_out_to_right, -1);
            animations.operationFragment = new AnimationAppearance(R.anim.slide_in_from_right, 0, -1);
            animations.profileFragment = new AnimationAppearance(R.anim.slide_in_from_right, 0, -1);
            animations.scannerFragment = new AnimationAppearance(R.anim.slide_in_from_right, 0, -1);
            // For both PIN-title entries, animationEnter receives an outgoing slide and
            // animationExit an incoming one, so code reading these fields gets them in that order.
            animations.titleEnteringPinCompleteFirstInput = new AnimationAppearanceView(R.anim.slide_out_to_left, R.anim.slide_in_from_right);
            animations.titleEnteringPinBackToFirstInput = new AnimationAppearanceView(R.anim.slide_out_to_right, R.anim.slide_in_from_left);
            // The PIN mismatch error uses a shake as its enter animation and 0 for exit.
            animations.pinNotMatchError = new AnimationAppearanceView(R.anim.shake, 0);
            animations.fragmentTransition = new AnimationAppearance(R.anim.slide_in_from_right, 0, -1);
            return animations;
        }

        /**
         * Возвращает параметры анимаций для перемещения к фрагменту ожидания устройства.
         * По умолчанию используется анимация slide_in_from_right при появлении фрагмента.
         */
        public AnimationAppearance getAwaitingDeviceFragment() {
            return this.awaitingDeviceFragment;
        }

        /**
         * Возвращает параметры анимаций для перемещения к фрагменту задания и подтверждения пароля при создании пинкода. По умолчанию - без анимации.
         */
        public AnimationAppearance getCreatePinFragment() {
            return this.createPinFragment;
        }

        /**
         * Возвращает параметры анимаций для диалоговых окон. По умолчанию используется анимация windowAnimations для стиля dsssdk_DialogAnimations.
         */
        public AnimationAppearance getDialogs() {
            return this.dialogs;
        }

        /**
         * Возвращает параметры анимаций для перемещения к фрагменту, отображающему документ. По умолчанию используются анимации slide_in_from_right при появлении фрагмента и slide_out_to_right - при скрытии.
         */
        public AnimationAppearance getDocumentFragment() {
            return this.documentFragment;
        }

        /**
         * Возвращает параметры анимаций окна загрузки. По умолчанию используется анимация windowAnimations для стиля dsssdk_LoaderAnimations.
         */
        public AnimationAppearance getLoader() {
            return this.loader;
        }

        /**
         * Возвращает параметры анимаций для перемещения к фрагменту операции. По умолчанию используются те же анимации, что и для {@link Animations#getAwaitingDeviceFragment()}.
         */
        public AnimationAppearance getOperationFragment() {
            return this.operationFragment;
        }

        /**
         * Возвращает параметры анимаций для перемещения к фрагменту, отображающему поля PIN-кода.
         * По умолчанию используются анимации slide_in_from_bottom при появлении фрагмента и slide_out_to_bottom - при скрытии.
         */
        public AnimationAppearance getPinFragment() {
            return this.pinFragment;
        }

        /**
         * Returns the animation for a PIN mismatch; by default a shake with no exit animation.
         */
        public AnimationAppearanceView getPinNotMatchError() {
            return this.pinNotMatchError;
        }

        /**
         * Возвращает параметры анимаций для перемещения к фрагменту, отображающему профили DSS. По умолчанию используется анимация slide_in_from_right при появлении фрагмента.
         */
        public AnimationAppearance getProfileFragment() {
            return this.profileFragment;
        }

        /**
         * Возвращает параметры анимаций сканера QR-кодов. По умолчанию используются те же анимации, что и для {@link Animations#getAwaitingDeviceFragment()}.
         */
        public AnimationAppearance getScannerFragment() {
            return this.scannerFragment;
        }

        /**
         * Возвращает параметры анимаций заголовка ввода PIN-кода при возврате к первому вводу.
         */
        public AnimationAppearanceView getTitleEnteringPinBackToFirstInput() {
            return this.titleEnteringPinBackToFirstInput;
        }

        /**
         * Возвращает параметры анимаций заголовка ввода PIN-кода после завершения первого ввода.
         */
        public AnimationAppearanceView getTitleEnteringPinCompleteFirstInput() {
            return this.titleEnteringPinCompleteFirstInput;
        }
    }

    /**
     * Holds settings shared by the SDK windows: the toolbar appearance, plus status and navigation
     * bar colors and light flags, kept separately for normal windows and for dialogs. Within this
     * class, only the toolbar part is read, by applyTheme(Toolbar).
     */
    public static class BaseAppearance {

        protected BaseAppearance(ToolbarAppearance main) {
            this.main = main;
            // The chained assignment gives both status bar colors the same white resource; the
            // navigation bar colors start at 0.
            this.statusBarColorForDialogs = this.statusBarColor = R.color.dsssdk_color_white;
            this.navigationBarColor = 0;
            this.navigationBarColorForDialogs = 0;
            this.isLightStatusBar = true;
            this.isLightStatusBarForDialogs = true;
            this.isLightNavigationBar = false;
            this.isLightNavigationBarForDialogs = false;
        }

        /**
         * Holds the toolbar settings that applyTheme(Toolbar) reads.
         */
        protected ToolbarAppearance main;

        /**
         * Цвет статус бара, применяемый в UI окнах DSS SDK. По умолчанию dsssdk_color_white.
         */
        public int statusBarColor;

        /**
         * Цвет статус бара, применяемый в диалоговых окнах DSS SDK. По умолчанию dsssdk_color_white.
         */
        public int statusBarColorForDialogs;

        /**
         * Цвет нижнего бара в UI окнах DSS SDK. По умолчанию 0.
         */
        public int navigationBarColor;

        /**
         * Цвет нижнего бара в диалоговых окнах DSS SDK. По умолчанию 0.
         */
        public int navigationBarColorForDialogs;

        /**
         * Светлый ли статус бар в UI окнах DSS SDK (true по умолчанию).
         */
        public boolean isLightStatusBar;

        /**
         * Светлый ли статус бар в диалоговых окнах DSS SDK (true по умолчанию).
         */
        public boolean isLightStatusBarForDialogs;

        /**
         * Светлый ли нижний бар в UI окнах DSS SDK (false по умолчанию).
         */
        public boolean isLightNavigationBar;

        /**
         * Светлый ли нижний бар в диалоговых окнах DSS SDK (false по умолчанию).
         */
        public boolean isLightNavigationBarForDialogs;

        /**
         * Default toolbar: the title label uses the grey_2 color and caption size in bold without
         * all-caps, the bar background is the white resource, and icons are tinted with grey_3.
         */
        static BaseAppearance makeDefaultBaseAppearance() {
            return new BaseAppearance(new ToolbarAppearance(new LabelAppearance(
                    R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_caption,
                    LabelAppearance.FontWeight.Bold, null, false), R.color.dsssdk_color_white,
                    R.color.dsssdk_color_grey_3));
        }

        public ToolbarAppearance getMain() {
            return this.main;
        }
    }

    /**
     * Параметры представления кнопок
     */
    public static class ButtonAppearance {
        /**
         * Holds the label settings for the button text; the field is final, so the object can be
         * edited but not replaced.
         */
        protected final LabelAppearance appearance;
        /**
         * Ресурс цвета фона; не применяется, если не больше 0.
         */
        public int backgroundColor;

        /**
         * Ресурс цвета фона при нажатии; если не больше 0, цвет получается
         * затемнением цвета фона.
         */
        public int backgroundColorPressed;

        /**
         * Ресурс радиуса углов фона; -1 - без скругления.
         */
        public int cornerRadius;

        /**
         * Форма фона
         */
        public android.graphics.drawable.shapes.Shape shape;


        /**
         * Stores the values as given; resource ids are resolved only when a theme is applied.
         */
        protected ButtonAppearance(LabelAppearance appearance, int backgroundColor, int backgroundColorPressed, int cornerRadius, android.graphics.drawable.shapes.Shape shape) {
            this.appearance = appearance;
            this.backgroundColor = backgroundColor;
            this.backgroundColorPressed = backgroundColorPressed;
            this.cornerRadius = cornerRadius;
            this.shape = shape;
        }

        /**
         * Внешний вид лэйбла на кнопке
         */
        public LabelAppearance getAppearance() {
            return this.appearance;
        }

    }

    /**
     * Определяет фон.
     */
    static class BackgroundFactory {
        /**
         * Builds the shape drawable used both as ripple content and as its mask. RoundRectShape
         * takes eight floats, an x and a y radius for each of four corners, so all eight are set
         * to the same radius. A non-null shape replaces the rounded rectangle, and the radius then
         * has no effect, as with the keyboard's OvalShape.
         */
        public static ShapeDrawable createRoundedBackground(int backgroundColor, int cornerRadius, android.graphics.drawable.shapes.Shape shape) {
            float[] radius = new float[8];
            // For example, cornerRadius 24 gives eight entries of 24f, while -1 gives eight zeros
            // and square corners.
            Arrays.fill(radius, (float) Math.max(cornerRadius, 0));
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radius, null, null));

            if (shape != null)
                shapeDrawable.setShape(shape);

            // ShapeDrawable fills its shape with this paint, so this color is the whole fill.
            shapeDrawable.getPaint().setColor(backgroundColor);
            return shapeDrawable;
        }

        /**
         * The color list picks the first state set that matches: pressed, focused and activated
         * all use backgroundColorPressed, and the empty set matches every other state, giving
         * backgroundColor. The ripple draws the rounded content and uses a second, separate
         * drawable of the same shape as its mask, which keeps the ripple inside the rounded or
         * custom outline.
         */
        public Drawable createRippleDrawable(int backgroundColor, int backgroundColorPressed, int cornerRadius, android.graphics.drawable.shapes.Shape shape) {
            final ColorStateList stateProvider = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_activated},
                            new int[]{}
                    },
                    new int[]{
                            backgroundColorPressed, backgroundColorPressed, backgroundColorPressed, backgroundColor
                    }
            );

            // Both drawables are filled with backgroundColor. The content shows that color, while
            // the mask contributes only its opaque area.
            return new RippleDrawable(stateProvider,
                    createRoundedBackground(backgroundColor, cornerRadius, shape),
                    createRoundedBackground(backgroundColor, cornerRadius, shape));
        }

        /**
         * Replaces any existing background; the view does not keep its previous drawable.
         */
        public void setBackground(View view, int backgroundColor, int backgroundColorPressed, int cornerRadius, android.graphics.drawable.shapes.Shape shape) {
            view.setBackground(createRippleDrawable(backgroundColor, backgroundColorPressed, cornerRadius, shape));
        }
    }

    /**
     * Параметры кнопок.
     */
    public static class Buttons {

        /**
         * Holds one ButtonAppearance per button kind; these fields stay null until
         * makeDefaultButtons assigns them.
         */
        protected ButtonAppearance primary;
        protected ButtonAppearance secondary;
        protected ButtonAppearance modalPrimary;
        protected ButtonAppearance modalSecondary;
        protected ButtonAppearance modal;
        /**
         * applyThemeForDot reads dots: its backgroundColor becomes the image tint and its label
         * size becomes the image size.
         */
        protected ButtonAppearance dots;
        protected ButtonAppearance keyboard;
        protected ButtonAppearance documentSnippet;
        protected ButtonAppearance checkBoxes;
        protected ButtonAppearance selectedDocuments;
        protected ButtonAppearance forgotPIN;
        protected ButtonAppearance useStandartKeyboard;

        protected Buttons() {
        }

        /**
         * Builds the default button set. Where backgroundColorPressed is -1, as for the keyboard,
         * the pressed color comes from darkening. If the background resolves to opaque white,
         * 0xFFFFFFFF, each channel becomes round(255 * 0.8) = 204, giving 0xFFCCCCCC. Buttons with
         * equal normal and pressed resources, such as documentSnippet and selectedDocuments, show
         * no color change when pressed.
         */
        protected static Buttons makeDefaultButtons() {
            Buttons buttons = new Buttons();
            buttons.primary = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_white, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Bold, null, true),
                    R.color.dsssdk_colorButtonNormal,
                    R.color.dsssdk_colorButtonPressed,
                    R.dimen.dsssdk_radius_medium,
                    null
            );

            buttons.secondary = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_green_1, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Bold, null, true),
                    R.color.dsssdk_color_white,
                    R.color.dsssdk_color_grey_4,
                    R.dimen.dsssdk_radius_medium,
                    null
            );

            buttons.modalPrimary = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_3, R.dimen.dsssdk_text_upper_medium,
                            LabelAppearance.FontWeight.Bold, null, true),
                    R.color.dsssdk_color_white,
                    R.color.dsssdk_color_grey_4,
                    R.dimen.dsssdk_radius_extra_extra_small,
                    null
            );

            buttons.modalSecondary = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_3, R.dimen.dsssdk_text_upper_medium,
                            LabelAppearance.FontWeight.Bold, null, true),
                    R.color.dsssdk_color_white,
                    R.color.dsssdk_color_grey_4,
                    R.dimen.dsssdk_radius_extra_extra_small,
                    null
            );

            buttons.modal = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Medium, null, true),
                    R.color.dsssdk_color_white,
                    R.color.dsssdk_color_grey_4,
                    -1,
                    null
            );

            // The dots label has color -1 and a null font weight; applyThemeForDot uses only its
            // size from these settings.
            buttons.dots = new ButtonAppearance(
                    new LabelAppearance(-1, R.dimen.dsssdk_text_small,
                            null, null, false),
                    R.color.dsssdk_color_grey_6,
                    R.color.dsssdk_color_green_2,
                    -1,
                    null
            );

            // The keyboard uses an OvalShape, which replaces the rounded rectangle, so its corner
            // radius of -1 plays no part.
            buttons.keyboard = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_colorKeyboard, R.dimen.dsssdk_keyboard_item_size,
                            LabelAppearance.FontWeight.Regular, null, false),
                    R.color.dsssdk_color_white,
                    -1,
                    -1,
                    new OvalShape()
            );

            buttons.documentSnippet = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_colorButtonMoreDetails, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Medium, null, false),
                    R.color.dsssdk_color_grey_7,
                    R.color.dsssdk_color_grey_7,
                    R.dimen.dsssdk_radius_medium,
                    null
            );

            buttons.checkBoxes = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Medium, null, false),
                    R.color.dsssdk_color_grey_3,
                    R.color.dsssdk_color_grey_2,
                    R.dimen.dsssdk_radius_medium,
                    null
            );

            buttons.selectedDocuments = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_4, R.dimen.dsssdk_text_small,
                            LabelAppearance.FontWeight.Medium, null, false),
                    R.color.dsssdk_color_grey_8,
                    R.color.dsssdk_color_grey_8,
                    R.dimen.dsssdk_radius_medium,
                    null
            );

            // With transparent background and pressed resources, the ripple has no visible fill
            // and no visible pressed color.
            buttons.forgotPIN = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_3, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Medium, null, false),
                    R.color.dsssdk_color_transparent,
                    R.color.dsssdk_color_transparent,
                    R.dimen.dsssdk_radius_medium,
                    null
                    );

            buttons.useStandartKeyboard = new ButtonAppearance(
                    new LabelAppearance(R.color.dsssdk_color_grey_3, R.dimen.dsssdk_text_medium,
                            LabelAppearance.FontWeight.Medium, null, false),
                    R.color.dsssdk_color_transparent,
                    R.color.dsssdk_color_transparent,
                    R.dimen.dsssdk_radius_medium,
                    null
                    );
            return buttons;
        }

        /**
         * Параметры представления флажков (CheckBox).
         */
        public ButtonAppearance getCheckBoxes() {
            return this.checkBoxes;
        }

        /**
         * Параметры представления кнопки "Подробнее" в документе.
         */
        public ButtonAppearance getDocumentSnippet() {
            return this.documentSnippet;
        }

        /**
         * Параметры представления точек: цвет и размер.
         */
        public ButtonAppearance getDots() {
            return this.dots;
        }

        /**
         * Параметры при отображении текста ссылки "Забыли PIN-код".
         */
        public ButtonAppearance getForgotPIN() {
            return this.forgotPIN;
        }

        /**
         * Внешний вид кнопок клавиатуры.
         */
        public ButtonAppearance getKeyboard() {
            return this.keyboard;
        }

        /**
         * Параметры кнопок модального окна.
         */
        public ButtonAppearance getModal() {
            return this.modal;
        }

        /**
         * Внешний вид основной кнопки модального окна.
         */
        public ButtonAppearance getModalPrimary() {
            return this.modalPrimary;
        }

        /**
         * Внешний вид второстепенной кнопки модального окна.
         */
        public ButtonAppearance getModalSecondary() {
            return this.modalSecondary;
        }

        /**
         * Параметры основных кнопок.
         */
        public ButtonAppearance getPrimary() {
            return this.primary;
        }

        /**
         * Параметры второстепенных кнопок.
         */
        public ButtonAppearance getSecondary() {
            return this.secondary;
        }

        /**
         * Параметры представления для кнопок с названиями выбранных документов.
         */
        public ButtonAppearance getSelectedDocuments() { return this.selectedDocuments; }

        /**
         * Параметры при отображении текста ссылки "Использовать стандартную клавиатуру"
         */
        public ButtonAppearance getUseStandartKeyboard() { return this.useStandartKeyboard; }
    }

    /**
     * Параметры изображений.
     */
    public static class Images {
        /**
         * Each field holds the icon and tint of one image in the UI; makeDefaultImages assigns
         * them, and a new Images has them all null.
         */
        protected ImageAppearance downloadOriginalDocument;
        protected ImageAppearance dotsForOperations;
        protected ImageAppearance scannerBackButton;
        protected ImageAppearance scannerFlashOnButton;
        protected ImageAppearance scannerFlashOffButton;
        protected ImageAppearance scannerPickQrButton;
        protected ImageAppearance keysSourcePhone;
        protected ImageAppearance keysSourceNfc;
        protected ImageAppearance nfcConnect;
        protected ImageAppearance nfcRead;

        protected Images() {
        }

        /**
         * Every default sets a drawable and an iconTint of -1, so applying any default removes an
         * earlier color filter. Fields declared further down in the class are assigned here too,
         * which Java allows inside methods.
         */
        protected static Images makeDefaultImages() {
            Images images = new Images();
            images.passedInputImage = new ImageAppearance(
                    R.drawable.dsssdk_icon_password_success, -1
            );

            images.keyboardRemove = new ImageAppearance(
                    R.drawable.dsssdk_icon_reset, -1
            );

            images.keyboardFingerprint = new ImageAppearance(
                    R.drawable.dsssdk_icon_fingerprint, -1
            );

            images.operationInfoIcon = new ImageAppearance(
                    R.drawable.dsssdk_icon_question, -1
            );

            images.downloadOriginalDocument = new ImageAppearance(
                    R.drawable.dsssdk_icon_download_document, -1
            );

            images.dotsForOperations = new ImageAppearance(
                    R.drawable.dsssdk_icon_menu, -1
            );

            images.scannerBackButton = new ImageAppearance(
                    R.drawable.dsssdk_icon_back_scanner, -1
            );

            images.scannerFlashOnButton = new ImageAppearance(
                    R.drawable.dsssdk_icon_enable_flash, -1
            );

            images.scannerFlashOffButton = new ImageAppearance(
                    R.drawable.dsssdk_icon_disable_flash, -1
            );

            images.scannerPickQrButton = new ImageAppearance(
                    R.drawable.dsssdk_icon_insert_photo, -1
            );

            images.keysSourcePhone = new ImageAppearance(
                    R.drawable.dsssdk_icon_phone, -1
            );

            images.keysSourceNfc = new ImageAppearance(
                    R.drawable.dsssdk_icon_nfc, -1
            );
            images.nfcConnect = new ImageAppearance(
                    R.drawable.dsssdk_icon_connect_nfc, -1
            );

            images.nfcRead = new ImageAppearance(
                    R.drawable.dsssdk_icon_using_nfc, -1
            );

            return images;
        }

        /**
         * These fields are assigned by makeDefaultImages above, like the earlier ones.
         */
        protected ImageAppearance keyboardRemove;
        protected ImageAppearance keyboardFingerprint;
        protected ImageAppearance operationInfoIcon;
        protected ImageAppearance passedInputImage;

        /**
         * Параметры изображения меню операций (3 точки)
         */
        public ImageAppearance getDotsForOperations() {
            return this.dotsForOperations;
        }

        /**
         * Параметры изображения кнопки скачивания оригинала документа.
         */
        public ImageAppearance getDownloadOriginalDocument() {
            return this.downloadOriginalDocument;
        }

        /**
         * Параметры изображения для кнопки ввода отпечатка
         */
        public ImageAppearance getKeyboardFingerprint() {
            return this.keyboardFingerprint;
        }

        /**
         * Параметры изображения для кнопки сброса
         */
        public ImageAppearance getKeyboardRemove() {
            return this.keyboardRemove;
        }

        /**
         * Параметры изображения для выбора устройства с NFC.
         */
        public ImageAppearance getKeysSourceNfc() {
            return this.keysSourceNfc;
        }

        /** Параметры изображения для выбора текущего устройства. */
        public ImageAppearance getKeysSourcePhone() {
            return this.keysSourcePhone;
        }

        /**
         * Параметры изображения подключения по NFC
         */
        public ImageAppearance getNfcConnect() {
            return this.nfcConnect;
        }

        /** Параметры изображения чтения по NFC */
        public ImageAppearance getNfcRead() {
            return this.nfcRead;
        }

        /** Параметры изображения для справочной информации об операции */
        public ImageAppearance getOperationInfoIcon() {
            return this.operationInfoIcon;
        }

        /**
         * Параметры изображения успешно пройденного ввода
         */
        public ImageAppearance getPassedInputImage() {
            return this.passedInputImage;
        }

        /**
         * Параметры изображения кнопки возврата в окне сканера QR-кодов.
         */
        public ImageAppearance getScannerBackButton() {
            return this.scannerBackButton;
        }

        /**
         * Параметры изображения кнопки отключения вспышки в окне сканера QR-кодов.
         */
        public ImageAppearance getScannerFlashOffButton() {
            return this.scannerFlashOffButton;
        }

        /**
         * Параметры изображения кнопки включения вспышки в окне сканера QR-кодов.
         */
        public ImageAppearance getScannerFlashOnButton() {
            return this.scannerFlashOnButton;
        }

        /**
         * Параметры изображения кнопки выбора изображения с QR-кодом в окне сканера.
         */
        public ImageAppearance getScannerPickQrButton() {
            return this.scannerPickQrButton;
        }
    }

    /**
     * Параметры изображения для пользовательского интерфейса DSS.
     */
    public static class ImageAppearance {
        /**
         * Ресурс изображения; не применяется, если не больше 0.
         */
        public int icon;

        /**
         * Ресурс цвета изображения; если не больше 0, цветовой фильтр снимается.
         */
        public int iconTint;

        /**
         * icon is 0 and iconTint keeps the default 0, so the ImageView overload neither sets a
         * drawable nor keeps a tint.
         */
        protected ImageAppearance() {
            this.icon = 0;
        }

        protected ImageAppearance(int icon, int iconTint) {
            this.icon = icon;
            this.iconTint = iconTint;
        }
    }

    /**
     * Параметры лейблов.
     */
    public static class Labels {
        /**
         * Holds label settings by role; all fields stay null until makeDefaultLabels assigns them.
         */
        protected LabelAppearance editText;
        protected LabelAppearance error;
        protected LabelAppearance h1;
        protected LabelAppearance h2;
        protected LabelAppearance key;
        protected LabelAppearance subtitle;
        protected LabelAppearance modalDescription;
        protected LabelAppearance modalTitle;


        protected LabelAppearance value;

        protected Labels() {
        }

        /**
         * Параметры шрифта для заголовков EditText. По умолчанию TextAppearance = (R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_caption).
         */
        public LabelAppearance getEditText() {
            return this.editText;
        }

        /**
         * Параметры шрифта для общего заголовка ошибки. По умолчанию TextAppearance = (R.color.dsssdk_color_red, R.dimen.dsssdk_text_small).
         */
        public LabelAppearance getError() {
            return this.error;
        }

        /**
         * Параметры шрифта для основных заголовков экрана. По умолчанию TextAppearance = (android.R.color.black, R.dimen.dsssdk_text_caption).
         */
        public LabelAppearance getH1() {
            return this.h1;
        }

        /**
         * Параметр шрифта для заголовков второго уровня. По умолчанию TextAppearance = (R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_medium).
         */
        public LabelAppearance getH2() {
            return this.h2;
        }

        /**
         * Параметры шрифта для ключей. По умолчанию TextAppearance = (R.color.dsssdk_color_grey_5, R.dimen.dsssdk_text_small).
         */
        public LabelAppearance getKey() {
            return this.key;
        }

        /**
         * Параметры шрифта для значений. По умолчанию TextAppearance = (android.R.color.black, R.dimen.dsssdk_text_upper_medium).
         */
        public LabelAppearance getValue() {
            return this.value;
        }

        /**
         * Параметры шрифта для ошибок в сканере. По умолчанию TextAppearance = (R.color.dsssdk_color_white, R.dimen.dsssdk_text_upper_medium).
         */
        public LabelAppearance getScannerError() {
            return this.scannerError;
        }
        /**
         * Declared next to its getter; makeDefaultLabels assigns it like the others.
         */
        protected LabelAppearance scannerError;


        /**
         * Параметры шрифта для заголовка слайдера
         */
        public LabelAppearance getSliderTitle() {
            return this.sliderTitle;
        }

        /**
         * Assigned in makeDefaultLabels with the grey_4 color, upper-medium size and medium
         * weight.
         */
        protected LabelAppearance sliderTitle;


        /**
         * Параметры шрифта для вспомогательного лейбла. По умолчанию TextAppearance = (R.color.dsssdk_color_grey_6, R.dimen.dsssdk_text_small).
         */
        public LabelAppearance getSubtitle() { return subtitle; }


        /**
         * Параметры шрифта для модального заголовка. По умолчанию TextAppearance = (R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_caption).
         */
        public LabelAppearance getModalTitle() {
            return this.modalTitle;
        }

        /**
         * Параметр шрифта для описания в модальном окне. По умолчанию TextAppearance = (dsssdk_color_grey_3, R.dimen.dsssdk_text_medium).
         */
        public LabelAppearance getModalDescription() { return this.modalDescription; }

        /**
         * Every default sets a color and a size resource, no font file and allCaps false, so
         * applying any of them turns all-caps off. h1 and value use the platform black color, and
         * modalTitle is the only bold label. h2, value and sliderTitle are medium, which renders
         * as sans-serif in normal style.
         */
        static Labels makeDefaultLabels() {
            Labels labels = new Labels();
            labels.h1 = new LabelAppearance(
                    android.R.color.black, R.dimen.dsssdk_text_caption,
                    LabelAppearance.FontWeight.Regular, null, false
            );

            labels.h2 = new LabelAppearance(
                    R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_medium,
                    LabelAppearance.FontWeight.Medium, null, false
            );

            labels.subtitle = new LabelAppearance(
                    R.color.dsssdk_color_grey_6, R.dimen.dsssdk_text_small,
                    LabelAppearance.FontWeight.Regular, null, false
            );

            labels.key = new LabelAppearance(
                    R.color.dsssdk_color_grey_5, R.dimen.dsssdk_text_small,
                    LabelAppearance.FontWeight.Regular, null, false
            );

            labels.value = new LabelAppearance(
                    android.R.color.black, R.dimen.dsssdk_text_upper_medium,
                    LabelAppearance.FontWeight.Medium, null, false
            );

            labels.modalTitle = new LabelAppearance(
                    R.color.dsssdk_color_grey_2,
                    R.dimen.dsssdk_text_caption,
                    LabelAppearance.FontWeight.Bold,
                    null,
                    false);

            labels.modalDescription = new LabelAppearance(
                    R.color.dsssdk_color_grey_3,
                    R.dimen.dsssdk_text_medium,
                    LabelAppearance.FontWeight.Regular,
                    null,
                    false);

            labels.error = new LabelAppearance(
                    R.color.dsssdk_color_red, R.dimen.dsssdk_text_small,
                    LabelAppearance.FontWeight.Regular, null, false
            );

            labels.editText = new LabelAppearance(
                    R.color.dsssdk_color_grey_2, R.dimen.dsssdk_text_caption,
                    LabelAppearance.FontWeight.Regular, null, false
            );

            labels.scannerError = new LabelAppearance(
                    R.color.dsssdk_color_white, R.dimen.dsssdk_text_upper_medium,
                    LabelAppearance.FontWeight.Regular, null, false
            );

            labels.sliderTitle = new LabelAppearance(
                    R.color.dsssdk_color_grey_4, R.dimen.dsssdk_text_upper_medium,
                    LabelAppearance.FontWeight.Medium, null, false
            );
            return labels;
        }
    }

    /**
     * Параметры представления лейбла.
     */
    public static class LabelAppearance {
        /**
         * Ресурс цвета шрифта; не применяется, если не больше 0.
         */
        public int color;

        /**
         * Ресурс размера шрифта; не применяется, если не больше 0.
         */
        public int size;

        /**
         * Насыщенность шрифта; null считается FontWeight.Regular.
         */
        public FontWeight fontWeight;

        /**
         * Путь к файлу шрифта; при null используется системный шрифт.
         */
        public String font;

        /**
         * Отображать ли текст заглавными буквами
         */
        public boolean allCaps;

        /**
         * Stores the values as given; a null fontWeight is kept here and filled in by the first
         * applyTheme call that reads it.
         */
        protected LabelAppearance(int color, int size, FontWeight fontWeight, String font, boolean allCaps) {
            this.color = color;
            this.size = size;
            this.fontWeight = fontWeight;
            this.font = font;
            this.allCaps = allCaps;
        }

        /**
         * Коды, определяющие насыщенность шрифтов
         */
        public enum FontWeight {
            /**
             * Regular maps to the normal style with or without a font file. Medium gets no weight
             * of its own: normal sans-serif without a font file, bold with one. Bold is always
             * bold.
             */
            Regular,
            Medium,
            Bold
        }
    }

    /**
     * Параметры визуальных областей.
     */
    public static class Views {
        /**
         * Holds background settings by role; all fields stay null until makeDefaultViews runs.
         */
        protected ViewAppearance camera;
        protected ViewAppearance dialogs;
        protected ViewAppearance documentPreview;
        protected ViewAppearance editText;
        protected ViewAppearance loader;
        protected ViewAppearance main;
        protected ViewAppearance modal;
        protected ViewAppearance pdfPage;
        protected ViewAppearance pdfPageSeparator;
        protected ViewAppearance progressBar;
        protected ViewAppearance slideUpView;

        /**
         * Only modal and documentPreview get a corner radius, so only they take the rounded ripple
         * path in applyTheme(View, ViewAppearance); the rest use -1 and get a flat background.
         * camera uses the platform black color.
         */
        static Views makeDefaultViews() {
            Views views = new Views();
            views.main = new ViewAppearance(R.color.dsssdk_color_white, -1);
            views.camera = new ViewAppearance(android.R.color.black, -1);
            views.modal = new ViewAppearance(R.color.dsssdk_color_white,
                    R.dimen.dsssdk_radius_small);
            views.documentPreview = new ViewAppearance(R.color.dsssdk_color_grey_8,
                    R.dimen.dsssdk_radius_upper_medium);
            views.slideUpView = new ViewAppearance(R.color.dsssdk_color_white, -1);
            views.progressBar = new ViewAppearance(R.color.dsssdk_color_grey_3, -1);
            views.editText = new ViewAppearance(R.color.dsssdk_color_grey_3, -1);
            views.loader = new ViewAppearance(R.color.dsssdk_colorDialogTransparent, -1);
            views.dialogs = new ViewAppearance(R.color.dsssdk_colorDialogTransparent, -1);
            views.pdfPage = new ViewAppearance(R.color.dsssdk_colorBackground, -1);
            views.pdfPageSeparator = new ViewAppearance(R.color.dsssdk_color_grey_7, -1);
            return views;
        }

        protected Views() {
        }

        /**
         * Параметры представления камеры.
         */
        public ViewAppearance getCamera() {
            return this.camera;
        }

        /**
         * Возвращает параметры диалоговых окон.
         */
        public ViewAppearance getDialogs() {
            return this.dialogs;
        }

        /**
         * Возвращает параметры представления предпросмотра документа.
         */
        public ViewAppearance getDocumentPreview() {
            return this.documentPreview;
        }

        /**
         * Параметры по умолчанию для полей ввода.
         */
        public ViewAppearance getEditText() {
            return this.editText;
        }

        /**
         * Возвращает параметры представления загрузки.
         */
        public ViewAppearance getLoader() {
            return this.loader;
        }

        /**
         * Возвращает основные параметры представлений.
         */
        public ViewAppearance getMain() {
            return this.main;
        }

        /**
         * Возвращает параметры представлений модальных окон.
         */
        public ViewAppearance getModal() {
            return this.modal;
        }

        /**
         * Возвращает параметры представления страниц PDF-документа.
         */
        public ViewAppearance getPdfPage() {
            return this.pdfPage;
        }

        /**
         * Возвращает параметры представления разделителя между страницами PDF-документа.
         */
        public ViewAppearance getPdfPageSeparator() {
            return this.pdfPageSeparator;
        }

        /**
         * Возвращает параметры индикатора загрузки.
         */
        public ViewAppearance getProgressBar() {
            return this.progressBar;
        }

        /**
         * Возвращает параметры выдвижной панели.
         */
        public ViewAppearance getSlideUpView() {
            return this.slideUpView;
        }
    }

    /**
     * Параметры внешнего вида представления.
     */
    public static class ViewAppearance {
        /**
         * Ресурс цвета фона; не применяется, если не больше 0.
         */
        public int backgroundColor;

        /**
         * Ресурс радиуса углов фона; -1 - без скругления.
         */
        public int cornerRadius;

        /**
         * Both values are resource ids, except -1 for cornerRadius, which means no rounding.
         */
        protected ViewAppearance(int backgroundColor, int cornerRadius) {
            this.backgroundColor = backgroundColor;
            this.cornerRadius = cornerRadius;
        }
    }

    /**
     * Holds the title label, the bar background resource and the icon tint resource, all read by
     * applyTheme(Toolbar); each color is applied only when it is positive.
     */
    public static class ToolbarAppearance {

        protected ToolbarAppearance(LabelAppearance title, int toolbarTintColor, int tintColor) {
            this.title = title;
            this.toolbarTintColor = toolbarTintColor;
            this.tintColor = tintColor;
        }

        /**
         * If title is null, the TextView children of the toolbar get no label styling.
         */
        protected LabelAppearance title;

        /**
         * Ресурс цвета фона панели инструментов. По умолчанию dsssdk_color_white.
         */
        public int toolbarTintColor;

        /**
         * Ресурс цвета значков панели инструментов. По умолчанию dsssdk_color_grey_3.
         */
        public int tintColor;

        public LabelAppearance getTitle() {
            return this.title;
        }
    }

}
