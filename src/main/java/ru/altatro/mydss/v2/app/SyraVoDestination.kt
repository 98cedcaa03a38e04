/*
 * Data class screen holding an optional file Uri, which its creator lambda passes to
 * SyraVoFragment.newInstance.
 */
package ru.altatro.mydss.v2.app

import android.net.Uri
import app.syravo.SyraVoFragment
import app.navigation.FragmentScreen

data class SyraVoDestination(val fileUri: Uri? = null) : FragmentScreen(
    fragmentCreator = { SyraVoFragment.newInstance(fileUri) },
) {
    // Replaces the generated text, so it prints as SyraVo(fileUri=…) and not as
    // SyraVoDestination(…).
    override fun toString(): String = "SyraVo(fileUri=$fileUri)"
}
