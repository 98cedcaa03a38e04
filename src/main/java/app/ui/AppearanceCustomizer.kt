/*
 * Fills the SDK's Appearance object with this context's theme values: base bar colors, view
 * backgrounds, label styles, button styles and image icons, in that order. If the SDK has no
 * Appearance yet, it logs a warning and returns without setting anything, so it must run after the
 * SDK can supply one. Night mode is read once from the configuration and only decides the light
 * status and navigation bar flags. Colors are resolved through getThemeAttrResource on the
 * receiver, so the theme of the context it is called on decides the result.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import app.certificates.error
import app.certificates.getThemeAttrResource
import app.certificates.info
import app.certificates.warning
import ru.zaltevio.mydss.sdk.v2.Appearance
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.altatro.mydss.v2.R

/*
 Содержит настройки внешнего вида SDK.
 */
fun Context.applyAppearance() {
    // The return inside run leaves applyAppearance itself, not just the lambda, because run is
    // inline; no later line runs when getAppearance gives null.
    val appearance: Appearance = MyDss.getAppearance() ?: run {
        warning("Appearance", "Appearance is not ready yet, cannot customize SDK")
        return
    }
    info("Appearance", "Customizing MyDss SDK appearance")
    val isNightMode = try {
        // The infix and binds tighter than ==, so this compares (uiMode and UI_MODE_NIGHT_MASK)
        // with UI_MODE_NIGHT_YES; the mask drops the UI mode type bits, and UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED give false.
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    } catch (e: Exception) {
        error("Appearance", "Cannot determine whether night mode is on", e)
        // On failure the code treats the device as day mode, so the light bar flags below become
        // true.
        false
    }

    // базовые стили
    appearance.baseAppearance.apply {
        main.apply {
            tintColor = getThemeAttrResource(R.attr.textColor)
            toolbarTintColor = getThemeAttrResource(R.attr.bgColor)
            title.apply {
                color = getThemeAttrResource(R.attr.textColor)
                fontWeight = Appearance.LabelAppearance.FontWeight.Bold
                // Sizes here and below are assigned the resource ids as they stand, while colors
                // are passed through getThemeAttrResource first.
                size = R.dimen.font_20
            }
        }
        statusBarColor = getThemeAttrResource(R.attr.bgColor)
        // Day mode gives true for both main bar flags and night mode gives false; they are the
        // only settings that depend on isNightMode.
        isLightStatusBar = !isNightMode
        navigationBarColor = getThemeAttrResource(R.attr.colorNavigationBar)
        isLightNavigationBar = !isNightMode
        statusBarColorForDialogs = getThemeAttrResource(R.attr.bgColorSdkDialogs)
        // The dialog bar flags stay false in both day and night mode, unlike the main bar flags
        // above.
        isLightStatusBarForDialogs = false
        navigationBarColorForDialogs = getThemeAttrResource(R.attr.bgColorSdkDialogs)
        isLightNavigationBarForDialogs = false
    }

    // другие вьюхи
    appearance.views.apply {
        main.backgroundColor = getThemeAttrResource(R.attr.bgColor)
        camera.backgroundColor = getThemeAttrResource(R.attr.bgColor)
        documentPreview.backgroundColor = getThemeAttrResource(R.attr.bgCardColor)
        dialogs.backgroundColor = getThemeAttrResource(R.attr.bgColorSdkDialogs)
        // colorPrimary comes from the ru.alrotia.JCSP resource class, not the app's own R.
        progressBar.backgroundColor = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
        modal.backgroundColor = getThemeAttrResource(R.attr.bgColorAlert)
        loader.backgroundColor = getThemeAttrResource(R.attr.bgColor)
        slideUpView.backgroundColor = getThemeAttrResource(R.attr.bgColorAlert)
        editText.backgroundColor = getThemeAttrResource(R.attr.bgColor)
        pdfPage.backgroundColor = getThemeAttrResource(R.attr.white)
        pdfPageSeparator.backgroundColor = getThemeAttrResource(R.attr.bgColorPdfPageSeparator)
    }

    // лейблы
    appearance.labels.apply {
        h1.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_22
            fontWeight = Appearance.LabelAppearance.FontWeight.Bold
        }
        h2.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_18
            fontWeight = Appearance.LabelAppearance.FontWeight.Medium
        }
        subtitle.apply {
            color = getThemeAttrResource(R.attr.gray_3)
            size = R.dimen.font_14
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        key.apply {
            color = getThemeAttrResource(R.attr.gray_3)
            size = R.dimen.font_14
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        value.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_16
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        modalTitle.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_18
            fontWeight = Appearance.LabelAppearance.FontWeight.Bold
        }
        modalDescription.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_14
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        // Inside labels.apply this name resolves to the label slot on the receiver, not to the
        // imported error logging function used above.
        error.apply {
            color = getThemeAttrResource(R.attr.red)
            size = R.dimen.font_16
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        editText.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_16
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        scannerError.apply {
            color = getThemeAttrResource(R.attr.white)
            size = R.dimen.font_16
            fontWeight = Appearance.LabelAppearance.FontWeight.Regular
        }
        sliderTitle.apply {
            color = getThemeAttrResource(R.attr.textColor)
            size = R.dimen.font_20
            fontWeight = Appearance.LabelAppearance.FontWeight.Bold
        }
    }

    // кнопки
    appearance.buttons.apply {
        primary.apply {
            backgroundColor = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
            backgroundColorPressed = getThemeAttrResource(R.attr.button_pressed)
            cornerRadius = R.dimen.radius_8
            // The explicit this is required: a bare appearance would resolve to the local val
            // holding the whole SDK Appearance, because a local variable takes priority over
            // members of implicit receivers. With this, the button's own label appearance is
            // styled instead.
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Bold
                color = getThemeAttrResource(R.attr.white)
            }
        }
        secondary.apply {
            backgroundColor = getThemeAttrResource(R.attr.gray_1)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_2)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Medium
                color = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
            }
        }
        modalPrimary.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColorAlert)
            backgroundColorPressed = getThemeAttrResource(R.attr.bgColorAlert)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Bold
                color = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
                // Only the three modal button styles set allCaps; every other button leaves it at
                // whatever value the SDK object already holds.
                allCaps = false
            }
        }
        modalSecondary.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColorAlert)
            backgroundColorPressed = getThemeAttrResource(R.attr.bgColorAlert)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Bold
                color = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
                allCaps = false
            }
        }
        modal.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColor)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_2)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Regular
                color = getThemeAttrResource(R.attr.gray_4)
                allCaps = false
            }
        }
        // No cornerRadius, fontWeight or color is set for the dots, so those keep their current
        // values; only the background pair and size change.
        dots.apply {
            backgroundColor = getThemeAttrResource(R.attr.gray_2)
            backgroundColorPressed = getThemeAttrResource(R.attr.textColor)
            this.appearance.apply {
                size = R.dimen.font_16
            }
        }
        // The keyboard style, like dots and checkBoxes, sets no cornerRadius, and uses the largest
        // font of all buttons.
        keyboard.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColor)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_4)
            this.appearance.apply {
                size = R.dimen.font_28
                fontWeight = Appearance.LabelAppearance.FontWeight.Bold
                color = getThemeAttrResource(R.attr.textColor)
            }
        }
        forgotPIN.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColor)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_2)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Regular
                color = getThemeAttrResource(R.attr.gray_4)
            }
        }
        checkBoxes.apply {
            backgroundColor = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
            backgroundColorPressed = getThemeAttrResource(R.attr.button_pressed)
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Regular
                color = getThemeAttrResource(R.attr.textColor)
            }
        }
        // The pressed background equals the normal one, so a press shows no color change, as with
        // the two modal primary and secondary styles.
        documentSnippet.apply {
            backgroundColor = getThemeAttrResource(R.attr.gray_2)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_2)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Regular
                color = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorOnBackground)
            }
        }
        selectedDocuments.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColor)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_2)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_14
                fontWeight = Appearance.LabelAppearance.FontWeight.Regular
                color = getThemeAttrResource(R.attr.gray_4)
            }
        }
        useStandartKeyboard.apply {
            backgroundColor = getThemeAttrResource(R.attr.bgColor)
            backgroundColorPressed = getThemeAttrResource(R.attr.gray_2)
            cornerRadius = R.dimen.radius_8
            this.appearance.apply {
                size = R.dimen.font_16
                fontWeight = Appearance.LabelAppearance.FontWeight.Regular
                color = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
            }
        }
    }

    // изображения
    appearance.images.apply {
        // Most image entries set only iconTint and keep the SDK's own icon; passedInputImage sets
        // only the icon, and the two keysSource entries set both.
        scannerBackButton.apply {
            iconTint = getThemeAttrResource(R.attr.white)
        }
        dotsForOperations.apply {
            iconTint = getThemeAttrResource(R.attr.black)
        }
        operationInfoIcon.apply {
            iconTint = getThemeAttrResource(R.attr.textColor)
        }
        downloadOriginalDocument.apply {
            iconTint = getThemeAttrResource(R.attr.textColor)
        }
        keyboardFingerprint.apply {
            iconTint = getThemeAttrResource(R.attr.textColor)
        }
        passedInputImage.apply {
            icon = R.drawable.ic_pin_entered
        }
        keysSourcePhone.apply {
            icon = R.drawable.ic_add_this_phone
            iconTint = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
        }
        keysSourceNfc.apply {
            icon = R.drawable.ic_nfc
            iconTint = getThemeAttrResource(ru.alrotia.JCSP.R.attr.colorPrimary)
        }
    }
}
