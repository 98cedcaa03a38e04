package app.scan

import app.lantavel.DssUserItem
import app.navigation.FragmentScreen
import zennero.CertificateRequestFragment

/** The certificate request screen of the account: a CA policy, a template and the subject's fields. */
data class OpenRenewAction(
    val dssUserItem: DssUserItem
) : FragmentScreen(
    fragmentCreator = { CertificateRequestFragment.newInstance(dssUserItem) }
) {
    override fun toString() = "OpenRenewAction(dssUserItem=$dssUserItem)"
}
