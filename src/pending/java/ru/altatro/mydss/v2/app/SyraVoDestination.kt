package ru.altatro.mydss.v2.app

import android.net.Uri
import app.syravo.SyraVoFragment
import navigation.NavigationScreen

/**
 * The factory captures fileUri, which may be null, and passes it to each fragment it creates.
 */
data class SyraVoDestination(val fileUri: Uri? = null) : NavigationScreen(
    fragmentFactory = { SyraVoFragment.factory.create(fileUri) },
) {
    override fun toString(): String = "SyraVo(fileUri=$fileUri)"
}
