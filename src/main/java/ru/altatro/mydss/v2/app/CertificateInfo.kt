/*
 * Navigation screen whose creator builds a CertificateInfoFragment from the screen's optional user
 * item, certificate and push; the FragmentFactory argument is not used.
 */
package ru.altatro.mydss.v2.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.certificateinfo.CertificateInfoFragment
import app.deeplink.DssPush
import app.lantavel.DssUserItem
import app.navigation.Creator
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSCertificate

/**
 * As a data class, two screens with equal fields compare equal.
 */
data class CertificateInfo(
        val dssUserItem: DssUserItem? = null,
        val certificate: DSSCertificate? = null,
        val dssPush: DssPush? = null
) : FragmentScreen(fragmentCreator = object : Creator<FragmentFactory, Fragment> {
    override fun create(argument: FragmentFactory): Fragment  {
        return CertificateInfoFragment.newInstance(dssUserItem,certificate,dssPush)
    }
})
