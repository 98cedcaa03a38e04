/*
 * Renders one DSS user's screen: a RecyclerView of operation items, a certificate warning banner
 * and a banner for a user account that expires soon. The list comes from showOperations, which may
 * insert an extra header when a Register deeplink target matches the current user. onDssUserReady
 * picks at most one banner variant from the certificate returned by findCertificate, and
 * dismissWarning records the dismissal in settingsStore and runs onDssUserReady again so the
 * banner is re-evaluated. dssUserItem, settingsStore, router and parentCallbacks come from the
 * base class and are shared by every handler here.
 */
package app.bellator

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.ContextUtils
import app.certificates.DateTimeUtils
import app.certificates.Logger
import app.certificates.ViewUtils
import app.certificates.stripUrlScheme
import app.certificates.getDisplayName
import app.deeplink.DeeplinkTarget
import app.lantavel.DssUserItem
import app.operations.adapter.ActionItemFactory
import app.operations.adapter.HeaderItem
import app.operations.adapter.ItemFooterFactory
import app.operations.adapter.createOperationHeaderDelegate
import app.operations.adapter.createRecentOperationsDelegate
import app.operations.adapter.createDssOperationDelegate
import app.operations.adapter.createEmptyOperationDelegate
import app.scan.KeysSourceIdentifierScreen
import app.scan.OpenRenewAction
import app.scan.RecentOperationsListScreen
import ad.WarningType
import app.support.DssUserFragment
import app.ui.DeviceInfo
import app.ui.ThemeAttributes
import app.ui2.BackupCellFactory
import app.ui2.ListItem
import dsseventmodel.WarningDismissedEvent
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import org.greenrobot.eventbus.EventBus
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.ClickableLinkMovement
import ru.altatro.mydss.v2.environment.custom.ClickableLinkSpan
import ui.binding.FullBellaTorBinding

/**
 * Контент пользователя, рендерит указанный в аргументах [android.os.Bundle]
 * пользователя, его операции и информацию о нем
 */
class FullBellaTorFragment : DssUserFragment<FullBellaTorBinding>(R.layout.fragment_full_dss_info) {

    /**
     * The user goes into the fragment arguments rather than a constructor parameter because the
     * framework restores arguments when it recreates the fragment; bundleOf throws at runtime if
     * DssUserItem is not a type a Bundle can hold.
     */
    companion object {
        fun newInstance(dssUserItem: DssUserItem): FullBellaTorFragment {
            val fragment = FullBellaTorFragment()
            val args = bundleOf("arg_dss_user" to dssUserItem)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Lazy, so the delegates are built on first access in setupViews and read dssUserItem at that
     * point rather than at construction.
     */
    private val itemsAdapterLazy = lazy {
        // Each delegate renders the ListItem subtypes it accepts, and the AsyncListDiffer computes
        // the difference off the main thread whenever items is assigned, so showOperations can
        // pass a whole new list each time.
        AsyncListDifferDelegationAdapter<ListItem>(
                BackupCellFactory,
                createRecentOperationsDelegate {
                    handleOnRecentOperationsClick()
                },
                createEmptyOperationDelegate(),
                createDssOperationDelegate(dssUserItem, { item ->
                    parentCallbacks?.confirmOperationIfUser(item.dssOperation)
                }, {
                    handleMyDssHolderLost()
                }),
                createOperationHeaderDelegate {
                    parentCallbacks?.loadOperations()
                },
                ActionItemFactory.createActionItemDelegate(
                        { handleOnCreateBackupClick() },
                        { handleOnCloseWarningClick() }
                ),
                ItemFooterFactory.createItemFooterDelegate {
                    // The double-bang operators need parentCallbacks attached and userItemLiveData
                    // holding a value when the footer is tapped, otherwise a NullPointerException
                    // is thrown.
                    DeeplinkTarget.runIfMatches(requireActivity(), parentCallbacks!!.userItemLiveData.value!!.user) { deeplinkTarget, activity ->
                        when (deeplinkTarget) {
                            is DeeplinkTarget.Register -> {
                                deeplinkTarget.open(activity)
                            }
                            else -> {}
                        }
                        // This sits inside the block, so the user state is refreshed with
                        // openedNow = true only when runIfMatches invokes the block, whatever the
                        // target type.
                        parentCallbacks?.refreshUserState(openedNow = true)
                    }
                }
        )
    }
    /**
     * Reading adapter for the first time runs the lazy block and builds every delegate.
     */
    private val adapter: AsyncListDifferDelegationAdapter<ListItem> by itemsAdapterLazy
    /**
     * Null until showRecentOperations is first called.
     */
    private var recentOperationsInfo: Array<DSSOperationInfo>? = null

    /**
     * An expired or soon-expiring certificate leads to the same release screen as a rejected
     * request.
     */
    private fun onReleaseCertificateClick(view: View) {
        router.navigateTo(OpenRenewAction(dssUserItem))
    }

    /**
     * Unlike the release paths, this one passes the unsigned request itself on to the next screen.
     */
    private fun onUnsignedRequestClick(certificate: DSSCertificate, view: View) {
        router.navigateTo(KeysSourceIdentifierScreen(dssUserItem, certificate))
    }

    private fun onRejectedReleaseClick(view: View) {
        router.navigateTo(OpenRenewAction(dssUserItem))
    }

    /**
     * The close icon's click permanently dismisses this certificate and warning type, as recorded
     * by dismissWarning.
     */
    private fun onWarningClick(certificate: DSSCertificate, warningType: WarningType, view: View) {
        dismissWarning(certificate, warningType)
    }

    /**
     * Prefers info.link and falls back to info.description; with no info, or both null, the string
     * is empty and the link view is hidden. The hold branch of onDssUserReady reads the resulting
     * visibility.
     */
    private fun showMoreOnSiteLink() {
        val link = dssUserItem.info?.let { it.link ?: it.description } ?: ""
        binding.tvLink.visibility = if (link.isBlank()) View.GONE else View.VISIBLE
        if (link.isBlank()) return

        // Only the shown text has its scheme stripped; the click handler below opens the full link
        // value.
        val text = getString(R.string.more_on_site, stripUrlScheme(link))
        val colorPrimary = ThemeAttributes.resolveColor(requireContext(), ru.alrotia.JCSP.R.attr.colorPrimary)
        val colorDisabled = ThemeAttributes.resolveColor(requireContext(), R.attr.button_disabled_alpha70)

        val textView: TextView = binding.tvLink

        if (text.contains(text) && text.isNotEmpty()) {
            val spannable = SpannableStringBuilder(text)

            // indexOf of a string in itself is 0, so start = 0 and end = text.length, and the span
            // covers the whole line.
            val start = text.indexOf(text)
            val end = start + text.length

            spannable.setSpan(
                object : ClickableLinkSpan(colorPrimary, colorDisabled, false) {
                    override fun onClick(v: View) {
                        ContextUtils.openLink(requireContext(), link)
                    }
                },
                start,
                end,
                0
            )

            // Clickable spans in a TextView only receive taps when a movement method is set; the
            // transparent highlight keeps the tap from painting a coloured background.
            textView.highlightColor = Color.TRANSPARENT
            textView.movementMethod = ClickableLinkMovement.getInstance()
            textView.text = spannable
        } else {
            textView.text = text
        }
    }

    /**
     * runIfMatches returns whether its block ran. When a Register target matches, the header with
     * its activation label is inserted at index 1, so [A, B] becomes [A, Header, B]. This needs at
     * least one item, otherwise add(1, …) throws IndexOutOfBoundsException. Other matching
     * targets, and the case where nothing matches, show the list unchanged.
     */
    override fun showOperations(items: List<ListItem>) {
        val handled = DeeplinkTarget.runIfMatches(requireActivity(), parentCallbacks!!.userItemLiveData.value!!.user) { deeplinkTarget, activity ->
            when (deeplinkTarget) {
                is DeeplinkTarget.Register -> {
                    val updatedItems = items.toMutableList().apply {
                        add(1, HeaderItem(deeplinkTarget.activationCallbackButtonLabel)) // Insert the new item at the second position
                    }
                    adapter.items = updatedItems
                }
                else -> adapter.items = items
            }
        }
        if (!handled) {
            adapter.items = items
        }
    }

    override fun showRecentOperations(newRecentOperationsInfo: Array<DSSOperationInfo>) {
        recentOperationsInfo = newRecentOperationsInfo
    }

    /**
     * The banner is hidden first, so it stays hidden when there is no certificate or when no
     * branch shows it. This matters because dismissWarning calls this method again on views that
     * are already filled in.
     */
    override fun onDssUserReady() {
        Logger.debug(this, message = "Defining whether some warnings are to be shown")
        ViewUtils.hide(binding.llCertWarning)

        val certificate = dssUserItem.findCertificate(settingsStore)
        if (certificate != null) {
            val type = certificate.type
            val id1 = certificate.dssCertificateRequestId
            val id2 = certificate.dssCertificateId
            val state = certificate.state
            Logger.warning(binding, "FullBellaTorFragment", "Problem $type: rid/cid = $id1/$id2, state = $state")
        } else {
            Logger.debug(binding, "FullBellaTorFragment", "No problem certificates found")
        }

        if (certificate != null) {
            ViewUtils.show(binding.llCertWarning)
            ViewUtils.show(binding.btnReleaseCertificate)
            // The bottom padding is reset to 0 before branching because an earlier run may have
            // set it to the 20dp margin. Branches that hide the release button put that margin
            // back.
            binding.tvDesc.setPadding(
                binding.tvDesc.paddingLeft,
                binding.tvDesc.paddingTop,
                binding.tvDesc.paddingRight,
                0
            )
            // Expire is only a default: each branch that shows the banner assigns its own type,
            // and the close listener below captures the final value.
            var warningType = WarningType.Expire
            when (certificate.type) {
                // Сертификат
                DSSCertificate.Type.Crt -> when {
                    // The not-installed warning needs all four conditions: a client certificate,
                    // state active or out_of_order, accessible on this device, and not yet
                    // installed. Its button installs the certificate instead of releasing a new
                    // one.
                    certificate.isClient &&
                            (certificate.state == DSSCertificate.State.active || certificate.state == DSSCertificate.State.out_of_order) &&
                            DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(
                                    dssUserItem.user,
                                    certificate
                            ) &&
                            !DSSCertificatesManagerNonQual.isCertificateInstalled(
                                    dssUserItem.user,
                                    certificate
                            ) -> {
                        binding.llCertWarning.setBackgroundResource(R.drawable.bg_cert_not_installed_round)
                        binding.ivStatus.setImageResource(R.drawable.ic_status_certificate_need_new)
                        binding.tvDesc.text = getString(
                                R.string.certificate_warning_template,
                                getString(R.string.not_installed_certificate_warning),
                                getString(R.string.not_installed_certificate_warning_details)
                        )
                        warningType = WarningType.NotInstalled
                        binding.btnReleaseCertificate.text = getString(R.string.not_installed_certificate_warning_process)
                        binding.btnReleaseCertificate.setOnClickListener { view: View -> onShowCertificateClick(certificate, view) }
                    }

                    // A held certificate gets no action button, only the optional site link.
                    certificate.state == DSSCertificate.State.hold -> {
                        binding.llCertWarning.setBackgroundResource(R.drawable.bg_cert_will_expire_round)
                        binding.ivStatus.setImageResource(R.drawable.ic_status_certificate_hold)
                        binding.tvDesc.text = getString(
                                R.string.certificate_hold_description,
                                certificate.getDisplayName(requireContext())
                        )
                        warningType = WarningType.Hold

                        // showMoreOnSiteLink must run before the visibility check below, because
                        // it is what decides whether tvLink is GONE.
                        showMoreOnSiteLink()

                        ViewUtils.hide(binding.btnReleaseCertificate)
                        if (binding.tvLink.visibility == View.GONE) {
                            binding.tvDesc.setPadding(
                                    binding.tvDesc.paddingLeft,
                                    binding.tvDesc.paddingTop,
                                    binding.tvDesc.paddingRight,
                                    resources.getDimensionPixelOffset(R.dimen.default_margin_20)
                            )
                        } else {
                            binding.tvDesc.setPadding(
                                    binding.tvDesc.paddingLeft,
                                    binding.tvDesc.paddingTop,
                                    binding.tvDesc.paddingRight,
                                    0
                            )
                        }
                    }

                    else -> {
                        // notAfter is compared with the current time in epoch seconds, so a
                        // certificate counts as expired once the current second passes notAfter,
                        // or at any time while its state is not_valid.
                        if (DeviceInfo.currentEpochSeconds() > certificate.notAfter || certificate.state == DSSCertificate.State.not_valid) {
                            // Сертификат просрочен
                            binding.llCertWarning.setBackgroundResource(R.drawable.bg_cert_expire_round)
                            binding.ivStatus.setImageResource(R.drawable.ic_status_certificate_expired)
                            binding.tvDesc.text = getString(
                                    R.string.certificate_expired_description,
                                    certificate.getDisplayName(requireContext())
                            )
                            warningType = WarningType.Expire
                        } else {
                            // Сертификат в скором времени просрочится
                            val diff = DateTimeUtils.getDaysUntil(certificate.notAfter)
                            binding.llCertWarning.setBackgroundResource(R.drawable.bg_cert_will_expire_round)
                            binding.ivStatus.setImageResource(R.drawable.ic_status_certificate_will_expire)
                            binding.tvDesc.text = getString(
                                    R.string.certificate_will_expire_description,
                                    certificate.getDisplayName(requireContext()),
                                    ContextUtils.getPluralString(requireContext(), R.plurals.days, diff, R.string.today)
                            )
                            warningType = WarningType.WillExpire
                        }

                        // The comparison is with false, so a null info or a null flag hides the
                        // release button, just as restricted release does.
                        if (dssUserItem.info?.isReleaseRestricted == false) {
                            binding.btnReleaseCertificate.text = getString(R.string.release_new_certificate)
                            binding.btnReleaseCertificate.setOnClickListener { view: View -> onReleaseCertificateClick(view) }
                        } else {
                            ViewUtils.hide(binding.btnReleaseCertificate)
                            binding.tvDesc.setPadding(
                                    binding.tvDesc.paddingLeft,
                                    binding.tvDesc.paddingTop,
                                    binding.tvDesc.paddingRight,
                                    resources.getDimensionPixelOffset(R.dimen.default_margin_20)
                            )
                        }
                    }
                }

                // Only a client request waiting for signature gets the not-signed warning. A
                // rejected request gets its own warning whether or not it is a client one.
                DSSCertificate.Type.Req -> if (certificate.isClient &&
                        certificate.state == DSSCertificate.State.sign_wait) { // Неподписанный запрос на сертификат
                    binding.llCertWarning.setBackgroundResource(R.drawable.bg_cert_not_installed_round)
                    binding.ivStatus.setImageResource(R.drawable.ic_status_certificate_need_new)
                    binding.tvDesc.text = getString(
                            R.string.certificate_warning_template,
                            getString(R.string.unsigned_certificate_request_warning),
                            getString(R.string.unsigned_certificate_request_warning_details)
                    )
                    warningType = WarningType.NotSigned
                    binding.btnReleaseCertificate.text = getString(R.string.unsigned_certificate_request_warning_process)
                    binding.btnReleaseCertificate.setOnClickListener { view: View -> onUnsignedRequestClick(certificate, view) }
                } else if (certificate.state == DSSCertificate.State.rejected) { // Заявка отклонена
                    binding.llCertWarning.setBackgroundResource(R.drawable.bg_cert_expire_round)
                    binding.ivStatus.setImageResource(R.drawable.ic_status_certificate_expired)
                    binding.tvDesc.text = getString(
                            R.string.certificate_rejected_description,
                            certificate.getDisplayName(requireContext())
                    )
                    warningType = WarningType.Rejected
                    if (dssUserItem.info?.isReleaseRestricted == false) {
                        binding.btnReleaseCertificate.text = getString(R.string.release_new_certificate)
                        binding.btnReleaseCertificate.setOnClickListener { view: View -> onRejectedReleaseClick(view) }
                    } else {
                        ViewUtils.hide(binding.btnReleaseCertificate)
                        binding.tvDesc.setPadding(
                                binding.tvDesc.paddingLeft,
                                binding.tvDesc.paddingTop,
                                binding.tvDesc.paddingRight,
                                resources.getDimensionPixelOffset(R.dimen.default_margin_20)
                        )
                    }
                } else {
                    // Other request states hide the banner, but the close listener below is still
                    // attached to the hidden icon.
                    ViewUtils.hide(binding.llCertWarning)
                }

                else -> ViewUtils.hide(binding.llCertWarning)
            }

            // The listener captures this certificate and warningType, so after a rerun the newest
            // assignment replaces the earlier one.
            binding.ivClose.setOnClickListener { view: View -> onWarningClick(certificate, warningType, view) }
        }
    }

    private fun onUserWillExpireClick(view: View) {
        parentCallbacks?.renewUser(dssUserItem)
    }

    /**
     * The expiry banner appears only when the parent reports a non-null expiringSoonDate. The
     * renew button is hidden only when isRenewRestricted is exactly true, so a null info still
     * shows it, which is the reverse of the release-button check.
     */
    override fun setupListeners() {
        ViewUtils.hide(binding.llUserWillExpire)
        parentCallbacks?.expiringSoonDate?.also {
            binding.tvUserDesc.text = parentCallbacks?.formatExpiration(requireContext(), it)
            ViewUtils.show(binding.llUserWillExpire)
            if (dssUserItem.info?.isRenewRestricted == true) {
                binding.btnRenewUser.visibility = View.GONE
            } else {
                binding.btnRenewUser.visibility = View.VISIBLE
                binding.btnRenewUser.setOnClickListener { view: View -> onUserWillExpireClick(view) }
            }
        }

    }

    /**
     * Certificate installation goes through the parent's default installation path.
     */
    private fun onShowCertificateClick(certificate: DSSCertificate, view: View) {
        parentCallbacks?.installCertificateDefault(certificate)
    }

    /**
     * Assigning adapter here is the first read in the shown code, so the delegates are built at
     * this point.
     */
    override fun setupViews() {
        binding.rvFullInfo.layoutManager = LinearLayoutManager(this.activity)
        binding.rvFullInfo.adapter = adapter
        ViewUtils.prepare(binding.rvFullInfo)
    }

    /**
     * attachToParent is false because the fragment framework adds the returned root view to its
     * container itself.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FullBellaTorBinding = FullBellaTorBinding.inflate(inflater, container, false)

    private fun handleOnRecentOperationsClick() {
        router.navigateTo(RecentOperationsListScreen(dssUserItem))
    }

    /**
     * Rejected and NotSigned warnings come only from request-type entries, so they are keyed by
     * the request ID; every other type is keyed by the certificate ID. The matching ID must be
     * non-null or the double-bang operator throws.
     */
    private fun dismissWarning(certificate: DSSCertificate, warningType: WarningType) {
        val dssCertificateId: String
        if (warningType == WarningType.Rejected || warningType == WarningType.NotSigned) {
            dssCertificateId = certificate.dssCertificateRequestId!!
        } else {
            dssCertificateId = certificate.dssCertificateId!!
        }
        settingsStore.addWarningCertificate(dssCertificateId, warningType)
        // A sticky post keeps the last WarningDismissedEvent so that subscribers registering later
        // still receive it.
        EventBus.getDefault().postSticky(WarningDismissedEvent)
        // Re-running the evaluation hides the banner or replaces it with whichever certificate
        // findCertificate returns next.
        onDssUserReady()
    }
}
