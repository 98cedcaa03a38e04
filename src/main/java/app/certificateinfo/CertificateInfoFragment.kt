/*
 * Shows the details of one certificate or certificate request and lets the user rename, share,
 * delete, install or sign it. Three optional objects from the fragment arguments are passed to a
 * Koin-built view model. After the view is created, the views and listeners are wired first. Then
 * LiveData from the view model fills the list, toggles the buttons and picks the titles and
 * warning by certificate type. User choices come back through the rename listener, the dialog
 * PushEvent callback and two sticky EventBus subscribers, and each ends in a view model call.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.certificateinfo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ChooseNameDelegateFactory
import adapter.ChooseNameItem
import adapter.createInfoItemDelegate
import app.certificates.ContextUtils
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.certificates.Logger
import app.certificates.setDataAndNotify
import app.chooseName.ChooseNameDialog
import app.chooseName.ChooseNameDialog.ChooseNameListener
import app.deeplink.DssPush
import dsseventmodel.RecoveryPasswordEvent
import dsseventmodel.UpdateScreenByPushEvent
import app.lantavel.DssUserItem
import org.koin.android.ext.android.getKoinScope
import app.listitems.ListItemClickFactory
import app.listitems.ListItemFactory
import app.params.of
import app.adapter.DelegatingAdapter
import app.scan.KeysSourceIdentifierScreen
import app.scan.RecoveryPasswordScreen
import app.ui2.BaseFragment
import app.ui2.ConfirmDialog
import app.ui2.DialogResult
import app.ui2.PushEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ui.binding.CertificateInfoBinding
import util.bundle.bundleFactory
import viewmodel.createViewModelFactory

class CertificateInfoFragment :
    BaseFragment<CertificateInfoBinding>(R.layout.fragment_certificate_info),
    ChooseNameListener {

    // Each argument is read from the fragment's bundle and must have the declared type
    private val argDssUserItem: DssUserItem? by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_user")
        // A null value passes this check, so a missing key yields null. A value of any other type
        // throws on the first read of the property, not when the fragment is created.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property arg_dss_user has different class type")
        }
        value as DssUserItem?
    }
    private val argCertificate: DSSCertificate? by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_certificate")
        if (value != null && value !is DSSCertificate) {
            throw ClassCastException("Property arg_certificate has different class type")
        }
        value as DSSCertificate?
    }
    private val argDssPush: DssPush? by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_push")
        if (value != null && value !is DssPush) {
            throw ClassCastException("Property arg_dss_push has different class type")
        }
        value as DssPush?
    }

    // The view model is created by the Koin factory with the fragment arguments as parameters
    private val certificateInfoViewModel: CertificateInfoViewModel by run {
        // createViewModelLazy keeps the instance in this fragment's own viewModelStore, so the
        // same view model outlives a recreated view.
        val ownerProducer = { this@CertificateInfoFragment }
        val state = bundleFactory()
        val scope = getKoinScope()
        createViewModelLazy(
            CertificateInfoViewModel::class,
            { ownerProducer().viewModelStore }
        ) {
            createViewModelFactory(
                ownerProducer(),
                CertificateInfoViewModel::class,
                null,
                {
                    // This lambda runs only when the factory builds the view model, so the three
                    // lazy arguments are read at that moment and must already be set by
                    // newInstance.
                    of(
                        SavedStateHandle(),
                        argDssUserItem,
                        argCertificate,
                        argDssPush
                    )
                },
                state,
                scope
            )
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CertificateInfoBinding =
        CertificateInfoBinding.inflate(inflater, container, false)

    /**
     * A null file and any thrown exception end in the same toast. On success the file is wrapped
     * in a content URI under the authority from R.string.file_provider and offered through the
     * system chooser.
     */
    private fun saveAndShareCertificate() {
        Logger.d(this, "CertificateInfoFragment", "Downloading certificate")
        try {
            val file = certificateInfoViewModel.saveCertificateFile()
            if (file == null) {
                val error = getString(R.string.error_saving_certificate)
                error?.let {
                    // The toast is shown only while the fragment is attached to an activity;
                    // otherwise the failure is silent apart from the log.
                    activity?.let { act ->
                        ContextUtils.showToast(act, error)
                    }
                }
                return
            }
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths, and that case falls into the catch below.
            val fileUri = FileProvider.getUriForFile(requireContext(), getString(R.string.file_provider), file)
            val shareIntent = Intent().apply {
                action = "android.intent.action.SEND"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                // The MIME type is fixed to text/plain whatever the saved file contains.
                type = "text/plain"
            }
            startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.share)))
        } catch (e: Exception) {
            Logger.e(
                this, "CertificateInfoFragment",
                "Caught exception trying to save certificate", e
            )
            val error = getString(R.string.error_saving_certificate)
            error?.let {
                activity?.let { act ->
                    ContextUtils.showToast(act, error)
                }
            }
        }
    }

    /**
     * BaseFragment reads this override, and reading it forces the lazy view model to be created.
     */
    override val viewModel get() = certificateInfoViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs first, so the list already has its adapter and the delete button its
        // default visibility before the observers start updating them.
        setupViews()
        observeViewModel()
    }

    private fun updateDeleteButtonVisibility() = binding.apply {
        val dssUserItem = argDssUserItem
        // The button is hidden only when the user item's info reports deletion disabled. A null
        // user item or null info leaves it visible.
        val deleteButtonVisibility = if (dssUserItem?.info?.isDeletionDisabled() == true) {
            View.GONE
        } else {
            View.VISIBLE
        }
        btnDeleteCertificate.visibility = deleteButtonVisibility
    }

    private fun observeViewModel() {
        LiveDataBinder.observe(
            this,
            certificateInfoViewModel.items
        ) {
            handleCertificatesItems(it)
        }
        LiveDataBinder.observe(
            this,
            certificateInfoViewModel.certificate
        ) {
            handleCertificate(it)
        }
        // The event carries a boolean: true shows the backup-saved message and false the
        // backup-removed message.
        LiveDataBinder.observeEvent(
            this,
            certificateInfoViewModel.signEnabled
        ) { withPassword ->
            showMessage(
                if (withPassword) {
                    getString(R.string.message_backup_saved)
                } else {
                    getString(R.string.message_backup_removed)
                }
            )
        }
    }

    private fun setupViews() = binding.apply {
        toolbar.setNavigationOnClickListener {
            clearRequests()
        }
        btnDeleteCertificate.setOnClickListener {
            showDeleteDialog()
        }
        updateDeleteButtonVisibility()
        with(infoList) {
            layoutManager = LinearLayoutManager(activity)
            // The explicit label is needed because inside with(infoList) a bare adapter would mean
            // the RecyclerView's own property, which would assign it to itself.
            adapter = this@CertificateInfoFragment.adapter
        }
        base.container.apply {
            // A clickable, focusable container takes touches itself, so taps do not fall through
            // to views stacked beneath this fragment.
            isClickable = true
            isFocusable = true
        }
        downloadCertificate.setOnClickListener {
            saveAndShareCertificate()
        }
    }

    companion object {
        /**
         * The keys must match the ones read by the three lazy argument properties. A null passed
         * here is stored as null, and the reader then returns null.
         */
        fun newInstance(
            dssUserItem: DssUserItem?,
            certificate: DSSCertificate?,
            dssPush: DssPush?
        ): CertificateInfoFragment {
            val fragment = CertificateInfoFragment()
            fragment.arguments = bundleOf(
                "arg_dss_user" to dssUserItem,
                "arg_certificate" to certificate,
                "arg_dss_push" to dssPush
            )
            return fragment
        }
    }

    /**
     * The adapter is built on first use in setupViews. The rename delegate opens the name dialog.
     * For the toggle item, a checked state at click time deletes the password-protected PFX, and
     * an unchecked state opens the recovery password screen.
     */
    private val adapter: DelegatingAdapter<List<Any>> by lazy {
        DelegatingAdapter(
            ListItemFactory.create(),
            createInfoItemDelegate(),
            ChooseNameDelegateFactory.create { showChooseNameDialog(it) },
            ListItemClickFactory.create {
                if (it.isChecked()) {
                    certificateInfoViewModel.deletePfxWithPassword()
                } else {
                    showProgress()
                }
            })
    }

    /**
     * The entered password is used for the export in handleUpdateConfirmDssScreenEvent below, when
     * a RecoveryPasswordEvent arrives with a non-null recoveryPassword.
     */
    private fun showProgress() {
        stateModel.navigateTo(
            RecoveryPasswordScreen(false)
        )
    }

    private fun handleCertificatesItems(items: List<Any>?) {
        // For example, an empty list hides both buttons even when deletion is allowed. A non-empty
        // list shows download and lets updateDeleteButtonVisibility decide the delete button.
        if (items.isNullOrEmpty()) {
            binding.apply {
                downloadCertificate.visibility = View.GONE
                btnDeleteCertificate.visibility = View.GONE
            }
        } else {
            binding.downloadCertificate.visibility = View.VISIBLE
            updateDeleteButtonVisibility()
        }
        // The adapter is given the list as received, including null or empty, so stale rows are
        // replaced.
        adapter.setDataAndNotify(items)
    }

    private fun handleCertificate(certificate: DSSCertificate?) {
        with(binding) {
            // A null certificate or any other type changes nothing here, so the title, button text
            // and warning keep their previous state.
            when (certificate?.getType()) {
                DSSCertificate.Type.Crt -> {
                    title.text = getString(R.string.certificate)
                    btnDeleteCertificate.text = getString(R.string.delete_certificate)
                    // The install warning appears only when the view model reports canInstall. Its
                    // action installs the same certificate object this callback received.
                    if (certificateInfoViewModel.canInstall()) {
                        warning.visibility = View.VISIBLE
                        warningHeading.text =
                            getString(R.string.not_installed_certificate_warning)
                        warningText.text =
                            getString(R.string.not_installed_certificate_warning_details)
                        warningAction.text =
                            getString(R.string.not_installed_certificate_warning_process)
                        warningAction.setOnClickListener {
                            certificateInfoViewModel.installCertificate(certificate)
                        }
                    } else {
                        warning.visibility = View.GONE
                    }
                }
                DSSCertificate.Type.Req -> {
                    title.text = getString(R.string.crt_request)
                    btnDeleteCertificate.text = getString(R.string.delete_certificate_req)
                    // For a request, the warning appears only when canSign is true. Its action
                    // opens the keys source screen with the view model's current user item and
                    // this request.
                    if (certificateInfoViewModel.canSign()) {
                        warning.visibility = View.VISIBLE
                        warningHeading.text =
                            getString(R.string.unsigned_certificate_request_warning)
                        warningText.text =
                            getString(R.string.unsigned_certificate_request_warning_details)
                        warningAction.text =
                            getString(R.string.unsigned_certificate_request_warning_process)
                        warningAction.setOnClickListener {
                            stateModel.navigateTo(
                                KeysSourceIdentifierScreen(
                                    certificateInfoViewModel.getDssUserItem(),
                                    certificate
                                )
                            )
                        }
                    } else {
                        warning.visibility = View.GONE
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun showChooseNameDialog(chooseNameItem: ChooseNameItem) {
        // Checking the tag first keeps repeated taps from stacking a second rename dialog over the
        // first.
        if (isDialogAbsent("choose_name_dialog_tag")) {
            ChooseNameDialog.newInstance(chooseNameItem.getName())
                .show(childFragmentManager, "choose_name_dialog_tag")
        }
    }

    /**
     * ChooseNameDialog calls this with the chosen name, and the view model applies the rename.
     */
    override fun onNameChosen(name: String) {
        certificateInfoViewModel.renameCertificate(name)
    }

    private fun showDeleteDialog() {
        val certificate = certificateInfoViewModel.certificate.value
        // A certificate or a request each gets its own title and message. For a null or other type
        // both stay null, and the dialog is built without them.
        val (title, message) = when (certificate?.getType()) {
            DSSCertificate.Type.Crt -> {
                getString(R.string.delete_certificate) to getString(R.string.delete_certificate_msg)
            }
            DSSCertificate.Type.Req -> {
                Pair(
                    getString(R.string.delete_certificate_req),
                    getString(R.string.delete_certificate_req_msg)
                )
            }
            else -> {
                Pair(null, null)
            }
        }
        // The dialog's answer comes back through onEvent, matched by this same tag.
        if (isDialogAbsent("delete_dialog_tag")) {
            ConfirmDialog.Builder()
                .setStyle(R.style.App_Dialog_OutlinedButton_PositiveRed)
                .setPositiveButton(R.string.delete_action)
                .setNegativeButton(R.string.cancel_action)
                .setTag("delete_dialog_tag")
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .build()
                .show(childFragmentManager, "delete_dialog_tag")
        }
    }

    override fun onEvent(event: PushEvent) {
        super.onEvent(event)
        // super handles every event first. Only an OK press on the delete dialog's tag triggers
        // deletion; cancel or other tags do nothing here.
        if (event.tag == "delete_dialog_tag") {
            if (event.button == DialogResult.OK) {
                certificateInfoViewModel.deleteCertificateWithPassword()
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateConfirmDssScreenEvent(event: RecoveryPasswordEvent) {
        // Removing the sticky event first keeps it from being delivered again on the next
        // subscription. A null password is ignored.
        EventBus.getDefault().removeStickyEvent(event)
        event.recoveryPassword?.let {
            certificateInfoViewModel.exportPfxWithPassword(it)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateScreenByPushEvent(event: UpdateScreenByPushEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val push: DssPush? = event.dssPush
        // Only a push whose type equals this exact string reloads the certificate. A null push or
        // any other type is ignored apart from clearing the sticky event.
        if (push?.type == "certificates.state.changed") {
            certificateInfoViewModel.findCertificate();
        }
    }
}
