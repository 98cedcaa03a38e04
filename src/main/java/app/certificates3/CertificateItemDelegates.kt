/*
 * Builds the adapter delegate that draws one certificate row: CertificateItemMatcher picks the
 * items, CertificateBindingInflater creates the view, and the bind block fills in the title, place
 * icon, restore icon and warning. A click on the row passes the whole item to onClick, and the
 * restore icon passes the certificate to onRestoreClick. Whether the certificate is reachable or
 * installed on this device is asked of DSSCertificatesManagerNonQual, using the user held by
 * dssUserItem.
 */
package app.certificates3

import android.graphics.Typeface
import android.view.View
import app.adapter.AdapterDelegate
import app.adapter.BindingAdapterDelegate
import app.adapter.bindPayloads
import app.deeplink.StorageType
import app.lantavel.DssUserItem
import app.ui2.ListItem
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.altatro.mydss.v2.R
import ui.binding.CertificateItemBinding

fun createCertificateDelegate(
    dssUserItem: DssUserItem,
    onClick: (CertificateItem) -> Unit,
    onRestoreClick: (DSSCertificate) -> Unit,
): AdapterDelegate<List<ListItem>> {
    return BindingAdapterDelegate<CertificateItem, ListItem, CertificateItemBinding>(
        inflate = CertificateBindingInflater,
        matchItem = CertificateItemMatcher::matches,
        onBind = {
            binding.root.setOnClickListener {
                onClick(item)
            }
            bindPayloads {
                with(binding) {
                    val certificate = item.certificate
                    val cn: String? = certificate.subjectDN["2.5.4.3"] as String?
                    if (certificate.friendlyName.isNullOrEmpty()) {
                        // The title falls back in order: friendly name, then common name with id,
                        // then id alone. Both fallbacks throw through !! when dssCertificateId is
                        // null.
                        if (cn.isNullOrEmpty()) {
                            tvTitle.text = getString(R.string.certificate_id, certificate.dssCertificateId!!)
                        } else {
                            tvTitle.text =
                                getString(R.string.certificate_common_name_id, cn, certificate.dssCertificateId!!)
                        }
                    } else {
                        tvTitle.text = certificate.friendlyName
                    }
                    // The restore icon is hidden on every bind and shown again only in the
                    // archived, other-device case below, so a recycled view never keeps it
                    // visible.
                    ivRestore.visibility = View.GONE
                    ivRestore.setOnClickListener {
                        onRestoreClick(certificate)
                    }
                    // Card containers show the NFC icon and all other certificates show the phone
                    // icon.
                    if (item.isCardContainer.not()) {
                        ivPlace.setImageResource(R.drawable.ic_add_this_phone)
                    } else {
                        ivPlace.setImageResource(R.drawable.ic_nfc)
                    }
                    // Shown here, then hidden again below for non-client certificates, for
                    // non-card certificates on another device, and for certificates not yet
                    // installed.
                    ivPlace.visibility = View.VISIBLE
                    // Only client certificates get a warning: the access check comes first, and
                    // the install check runs only when access succeeds.
                    if (certificate.isClient) {
                        if (DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(
                                dssUserItem.user,
                                certificate
                            ).not()
                        ) { // access
                            // A card container that fails the access check gets no warning and
                            // keeps its NFC place icon.
                            if (item.isCardContainer.not()) {
                                tvWarning.visibility = View.VISIBLE
                                // The typeface is reset because the install branch sets it to bold
                                // and rows are recycled.
                                tvWarning.typeface = Typeface.DEFAULT
                                tvWarning.text = getString(R.string.certificate_on_another_device)
                                ivPlace.visibility = View.GONE
                                // Restore is offered only for Dss storage and an archived
                                // certificate; a null info counts as not Dss.
                                if (dssUserItem.info?.storageType == StorageType.Dss && certificate.isArchived) {
                                    ivRestore.visibility = View.VISIBLE
                                }
                            } else {
                                tvWarning.visibility = View.GONE
                            }
                        } else if (DSSCertificatesManagerNonQual.isCertificateInstalled( // install
                                dssUserItem.user,
                                certificate
                            ).not()
                        ) {
                            tvWarning.visibility = View.VISIBLE
                            tvWarning.text = getString(R.string.certificate_to_be_installed)
                            tvWarning.typeface = Typeface.DEFAULT_BOLD
                            ivPlace.visibility = View.GONE
                        } else {
                            tvWarning.visibility = View.GONE
                        }
                    } else {
                        // Non-client certificates show neither the place icon nor a warning.
                        ivPlace.visibility = View.GONE
                        tvWarning.visibility = View.GONE
                    }
                }
            }
        },
        makeInflater = CertificateInflaterFactory,
    )
}
