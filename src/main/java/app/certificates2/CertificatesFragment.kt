/*
 * Shows one DSS user's certificates in a RecyclerView and routes taps to certificate details,
 * certificate creation, external NFC certificate intake, or saving through a recovery password
 * screen. The view model's observed streams (items, operation state, policy availability,
 * messages) drive the list, the swipe-refresh spinner and the create button. Every navigation
 * method checks the adapter's item count: above 10 it starts a new root chain, otherwise it pushes
 * onto the current one. The view model is on the default EventBus only between onStart and onStop,
 * and the two sticky subscribers remove each event as they consume it.
 */
package app.certificates2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.DelegatingAdapter
import app.certificates3.CreateCertificateItem
import app.certificates3.ItemDssCertificate
import app.certificates3.createAddDelegate
import app.certificates3.createCannotCreateDelegate
import app.certificates3.createCertificateDelegate
import app.certificates3.certificateRequestDelegate as createDssCertificateDelegate
import app.certificates3.headerDelegate as createHeaderDelegate
import ui.binding.CertificatesBinding
import app.lantavel.DssUserItem
import dsseventmodel.RecoveryPasswordEvent
import dsseventmodel.UpdateScreenByPushEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.ui2.BaseFragment
import app.ui2.DownloadState as State
import app.deeplink.DssPush
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.CertificateInfo
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.SyraVoDestination
import app.scan.NfcExternalCertificatesAttentionScreen
import app.scan.OpenRenewAction
import app.scan.RecoveryPasswordScreen
import app.certificates.LazyValueProperty
import app.certificates.dp
import app.certificates.observe
import app.certificates.observeNotNull
import app.certificates.setDataAndNotify
import app.certificates.showToast

class CertificatesFragment :
    BaseFragment<CertificatesBinding>(R.layout.fragment_certificates) {

    companion object {
        private const val ARG_DSS_USER = "arg_dss_user"

        /**
         * Stores the user in the arguments under ARG_DSS_USER, which is where dssUserItem reads it
         * back.
         */
        fun newInstance(dssUserItem: DssUserItem): CertificatesFragment {
            return CertificatesFragment().apply {
                arguments = bundleOf(ARG_DSS_USER to dssUserItem)
            }
        }
    }

    // The DSS user is passed through the fragment arguments and must be present
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER)
        // A non-null value of another type fails here with the key in the message; a missing value
        // passes this check and fails at the non-null cast below instead.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER has different class type")
        }
        value as DssUserItem
    }
    /**
     * Koin builds the view model with dssUserItem as its parameter, so the arguments must already
     * be set when viewModel is first read.
     */
    override val viewModel: CertificatesViewModel by viewModel { parametersOf(dssUserItem) }

    private fun handleCertificatesItems(items: List<Any>?) {
        // Builds a fresh adapter on every emission; the delegates call back into this fragment's
        // navigation and save methods.
        val adapter = DelegatingAdapter(
            createCertificateDelegate(
                dssUserItem,
                { navigateToCertificate(it) },
                { saveCertificate(it) },
            ),
            createDssCertificateDelegate(::navigateToCertificate),
            createAddDelegate(::navigateToCertificateCreation),
            createCannotCreateDelegate(),
            createHeaderDelegate(::navigateToGetExternalCertificate)
        )

        binding.rvCertificates.adapter = adapter
        adapter.setDataAndNotify(items)
        // The button appears only when restricted is explicitly false, so a null info or flag
        // hides it. If the first item is a CreateCertificateItem, neither branch runs and the
        // button keeps whatever visibility it had.
        if (dssUserItem.info?.restricted == false && items != null && items.isNotEmpty()) {
            if (items.isNotEmpty() && items[0] !is CreateCertificateItem) {
                binding.btnCreateCertificate.visibility = View.VISIBLE
                binding.btnCreateCertificate.setText(R.string.release_another_certificate)
            }
        } else {
            binding.btnCreateCertificate.visibility = View.GONE
        }
    }

    private fun handleDssState(state: State) {
        // The spinner follows Loading only; every other state stops it before the base class
        // handles the state.
        binding.swipeRefreshLayout.isRefreshing = state is State.Loading
        handleState(state)
    }

    private fun handleShowCreateCrtButton(enable: Boolean?) {
        // A null enable counts as false, so the button stays hidden until policies are reported
        // available.
        if (enable == true && dssUserItem.info?.restricted == false) {
            binding.btnCreateCertificate.visibility = View.VISIBLE
        } else {
            binding.btnCreateCertificate.visibility = View.GONE
        }
    }

    private fun navigateToCertificate(itemDssCertificate: ItemDssCertificate) {
        // Elvis binds tighter than the comparison, so this reads (itemCount or 0) > 10. With 11
        // items it rebuilds the chain, with 10 it pushes, and without an adapter it counts 0.
        if (binding.rvCertificates.adapter?.itemCount ?: 0 > 10) {
            // The push is built positionally from the user id, the request id and the certificate
            // id, with every other field null.
            stateModel.newRootChain(
                SyraVoDestination(),
                DssUserInfo(dssUserId = dssUserItem.user.getDSSUserId()),
                CertificateInfo(
                    dssPush = DssPush(
                        null,
                        null,
                        null,
                        dssUserItem.user.getDSSUserId(),
                        null,
                        null,
                        itemDssCertificate.certificate.getDssCertificateRequestId(),
                        itemDssCertificate.certificate.getDssCertificateId()
                    )
                )
            )
        } else {
            // For short lists the destination receives the full user item and certificate object.
            stateModel.navigateTo(CertificateInfo(dssUserItem, itemDssCertificate.certificate))
        }
    }

    private fun navigateToCertificateCreation() {
        // Same item-count threshold as navigateToCertificate.
        if (binding.rvCertificates.adapter?.itemCount ?: 0 > 10) {
            stateModel.newRootChain(
                SyraVoDestination(),
                DssUserInfo(dssUserId = dssUserItem.user.getDSSUserId()),
                OpenRenewAction(dssUserItem)
            )
        } else {
            stateModel.navigateTo(OpenRenewAction(dssUserItem))
        }
    }

    /**
     * The whole navigation runs as the block passed to requireNfc.
     */
    private fun navigateToGetExternalCertificate() = requireNfc {
        // Same item-count threshold as the other navigation methods.
        if (binding.rvCertificates.adapter?.itemCount ?: 0 > 10) {
            stateModel.newRootChain(
                SyraVoDestination(),
                DssUserInfo(dssUserId = dssUserItem.user.getDSSUserId()),
                NfcExternalCertificatesAttentionScreen(dssUserItem)
            )
        } else {
            stateModel.navigateTo(NfcExternalCertificatesAttentionScreen(dssUserItem))
        }
    }

    private fun observeViewModel() {
        observe(viewModel.items, ::handleCertificatesItems)
        observeNotNull(viewModel.operationState, ::handleDssState)
        observe(viewModel.policiesAvailable, ::handleShowCreateCrtButton)
        observeNotNull(viewModel.message) { showToast(it) }
    }

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener { clearRequests() }
        // Places the refresh indicator 60 dp from the top, converted to pixels by dp().
        binding.swipeRefreshLayout.setProgressViewOffset(false, 0, 60.dp())
        binding.swipeRefreshLayout.setOnRefreshListener { viewModel.loadCertificates() }
        // The button and the add delegate lead to the same creation flow.
        binding.btnCreateCertificate.setOnClickListener { navigateToCertificateCreation() }
        binding.rvCertificates.layoutManager = LinearLayoutManager(activity)
    }

    private fun saveCertificate(dssCertificate: DSSCertificate) {
        // Keeps the certificate in the view model before opening the password screen in input-only
        // mode; the entered password comes back through handleUpdateConfirmDssScreenEvent to
        // unlockAndSign.
        viewModel.setSelectedCertificate(dssCertificate)
        stateModel.navigateTo(RecoveryPasswordScreen(onlyInput = true))
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CertificatesBinding =
        CertificatesBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Registers the view model, not the fragment, and onStop undoes this before calling super.
        EventBus.getDefault().register(viewModel)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(viewModel)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleUpdateConfirmDssScreenEvent(event: RecoveryPasswordEvent) {
        // Removing the sticky event stops it from being delivered again on the next registration;
        // a null password is ignored.
        EventBus.getDefault().removeStickyEvent(event)
        event.recoveryPassword?.let {
            viewModel.unlockAndSign(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleUpdateScreenByPushEvent(event: UpdateScreenByPushEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Only pushes of this exact type trigger a reload; the event is removed either way.
        if (event.dssPush?.type == "certificates.state.changed") {
            viewModel.loadCertificates()
        }
    }

}
