package app.ui.text

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.bellator.ApproveDeviceFragment
import app.bellator.CertificateExpireFragment
import app.bellator.ConfirmCreationFragment
import app.bellator.FullBellaTorFragment
import app.bellator.HoldCertificateFragment
import app.bellator.NeedCertificatesFragment
import app.bellator.NeedInstallCertificateFragment
import app.bellator.NeedSignCertificateRequestFragment
import app.bellator.RejectedCertificateFragment
import app.lantavel.CertificateRequestState
import app.scan.DevicesScreen
import app.scan.DialogRequest
import app.scan.OtherActionsScreen
import app.bellator.ConfirmRegistrationFragment
import app.bellator.ErrorFragment
import app.bellator.NoInternetFragment
import app.bellator.RejectDeviceFragment
import app.bellator.UserExpireFragment
import app.certificates2.CertificatesFragment
import app.certificates.isDeviceExpired
import app.certificates.observe
import app.lantavel.DssUserItem
import app.scan.UploadDocumentAction
import app.navigation.FragmentScreen
import app.navigation.Router
import app.ui2.BaseFragment
import dsseventmodel.DssUserEvent
import dsseventmodel.UpdateScreenByPushEvent
import dsseventmodel.UserChangedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSDevice.DSSDeviceStatus
import ui.binding.DssUserInfoBinding

/**
 * An account's screen: its name, and below it the panel of app/bellator that its state calls for. The
 * panels read and act through this fragment's view model.
 */
class DssUserInfoFragment : BaseFragment<DssUserInfoBinding>(R.layout.fragment_dss_user_info) {

    companion object {
        fun newInstance(dssUserItem: DssUserItem?, dssUserId: String?, operationTransactionId: String?, fileUri: Uri?) =
            DssUserInfoFragment().apply {
                arguments = bundleOf(
                    "arg_dss_user" to dssUserItem,
                    "arg_dss_user_id" to dssUserId,
                    "arg_transaction_id" to operationTransactionId,
                    "arg_file_uri" to fileUri,
                )
            }
    }

    override val viewModel by viewModel<DssUserInfoViewModel> {
        parametersOf(
            arguments?.getParcelable<DssUserItem>("arg_dss_user"),
            arguments?.getString("arg_dss_user_id"),
            arguments?.getString("arg_transaction_id"),
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DssUserInfoBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnDevices.setOnClickListener { viewModel.userItemLiveData.value?.let { router.navigateTo(DevicesScreen(it)) } }
        binding.btnSettings.setOnClickListener { viewModel.userItemLiveData.value?.let { Router.showDialog(router, DialogRequest(it, false)) } }
        binding.btnOtherActions.setOnClickListener { viewModel.userItemLiveData.value?.let { router.navigateTo(OtherActionsScreen(it)) } }
        observe(viewModel.userItemLiveData) { item ->
            binding.tvTitle.text = item.name
            showPanel(choosePanel(item))
            // A file shared into the app and given to this account (the users list's choose-signer mode) is signed
            // by it, once the account's certificates are known (or their refresh failed).
            val sharedFile = arguments?.getParcelable<Uri>("arg_file_uri")
            if (sharedFile != null && (item.certificates != null || item.error != null)) {
                requireArguments().remove("arg_file_uri")
                view.post { router.navigateTo(UploadDocumentAction(item, sharedFile, true)) }
            }
        }
        binding.btnCertificates.setOnClickListener {
            viewModel.userItemLiveData.value?.let { stateModel.navigateTo(FragmentScreen { CertificatesFragment.newInstance(it) }) }
        }
    }

    /**
     * The account changed on a screen above this one (a certificate requested or installed, its settings): its state
     * is asked again. The event stays for the users list, which takes it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleDssUserEvent(event: DssUserEvent) {
        if (event.user.dssUserId == viewModel.userItemLiveData.value?.user?.dssUserId) viewModel.refreshUserState()
    }

    /** The account was renamed in its settings: the title shows the new name. The event stays for the users list. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUserChangedEvent(event: UserChangedEvent) {
        val item = viewModel.userItemLiveData.value ?: return
        if (event.user.dssUserId == item.user.dssUserId) viewModel.userItemLiveData.value = item.copyWith(dssUser = event.user, name = event.user.name)
    }

    /** The panel for the item's state; null while the state is still being asked for, or when no panel fits it. */
    private fun choosePanel(item: DssUserItem): Fragment? {
        val error = item.error
        return when {
            error != null && error.isNetworkType1 -> NoInternetFragment.newInstance()
            error != null && !error.isNetworkType17 -> ErrorFragment.newInstance(error, item.info?.link.orEmpty())
            item.user.isDeviceExpired(item.status) || error?.isNetworkType17 == true ->
                UserExpireFragment.createNewFragmentInstance(item)
            item.status == DSSDeviceStatus.ApproveRequired -> ApproveDeviceFragment.newInstance(item)
            item.status == DSSDeviceStatus.Rejected -> RejectDeviceFragment.newInstance()
            item.status == DSSDeviceStatus.Installed -> ConfirmRegistrationFragment.newInstance(item)
            item.status == DSSDeviceStatus.NotVerified -> ConfirmCreationFragment.newInstance(item)
            item.status == DSSDeviceStatus.Active -> certificatePanel(item)
            else -> null
        }
    }

    /** An active account's panel, by the state of its certificates; null until they are loaded. */
    private fun certificatePanel(item: DssUserItem): Fragment? {
        val certificates = item.certificates ?: return null
        val crts = certificates.filter { it.type == DSSCertificate.Type.Crt }
        return when (val state = item.buildCertificateSet()) {
            CertificateRequestState.ACTIVE_CRT -> FullBellaTorFragment.newInstance(item)
            CertificateRequestState.HOLD -> HoldCertificateFragment.createNewFragmentInstance(item)
            CertificateRequestState.REJECTED -> RejectedCertificateFragment.newInstance(item)
            CertificateRequestState.INACTIVE_CRT -> CertificateExpireFragment.createNewFragmentInstance(item, crts.maxByOrNull { it.notAfter }!!)
            CertificateRequestState.UNSIGNED_REQUEST, CertificateRequestState.UNSIGNED_REQUEST_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE,
            CertificateRequestState.UNSIGNED_REQUEST_AND_NO_ACTIVE_CERTIFICATES_AT_ALL -> NeedSignCertificateRequestFragment.newInstance(
                certificates.first { it.isClient && it.state == DSSCertificate.State.sign_wait }, state == CertificateRequestState.UNSIGNED_REQUEST)
            CertificateRequestState.NOT_INSTALLED, CertificateRequestState.NOT_INSTALLED_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE,
            CertificateRequestState.NOT_INSTALLED_AND_NO_ACTIVE_CERTIFICATES_AT_ALL -> NeedInstallCertificateFragment.newInstance(
                crts.first { it.isClient && !DSSCertificatesManagerNonQual.isCertificateInstalled(item.user, it) })
            else -> NeedCertificatesFragment.newInstance(item)
        }
    }

    private fun showPanel(panel: Fragment?) {
        val shown = childFragmentManager.findFragmentById(R.id.flContainer)
        if (shown?.javaClass == panel?.javaClass) return
        childFragmentManager.beginTransaction().apply {
            if (panel != null) replace(R.id.flContainer, panel) else shown?.let { remove(it) }
        }.commitNow()
    }

    /**
     * A push (a new operation, a changed state or certificate) while the account shows: the account is asked again. The
     * event stays for the users list, which reloads as the person comes back to it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateScreenByPushEvent(event: UpdateScreenByPushEvent) {
        viewModel.refreshUserState()
    }
}
