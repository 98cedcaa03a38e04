/*
 * Shows the list of DSS users and, when the fragment was opened with a file URI, passes that file
 * to one of them for signing. Sticky EventBus events posted by other screens are handled once each
 * and turned into view model calls or router navigation. The view model's items feed handleSyraVo,
 * which fills the adapter and then picks the file's path: an error dialog for an empty URI or no
 * users, a direct send for one user, or a chooser title for several. In the chooser case the URI
 * stays pending until onClickItem takes it, and load states from the view model stop the swipe
 * indicator once loading ends.
 */
package app.syravo

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.getFileName
import app.certificates.LiveDataBinder
import app.certificates.ViewUtils
import app.deeplink.DssScreen
import app.lantavel.DeviceStatusBinder
import app.lantavel.DssUserItem
import app.scan.ChooseMethodScreen
import ad.ApplicationSettings
import app.ui2.BackupCellFactory
import app.ui2.BaseFileFragment
import app.ui2.DownloadState
import app.ui2.ListItem
import app.ui2.PushEvent
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import dsseventmodel.CreateDssScreenEvent
import dsseventmodel.DssUserEvent
import dsseventmodel.UpdateScreenByPushEvent
import dsseventmodel.UserChangedEvent
import dsseventmodel.WarningDismissedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.HomeScreen
import ui.binding.FragmentDssBinding

/**
 * Экран со списком пользователей DSS.
 */
class SyraVoFragment : BaseFileFragment<FragmentDssBinding>(
    layoutRes = R.layout.fragment_dss
) {

    companion object {
        /**
         * Puts the URI, which may be null, into the arguments under "arg_file_uri".
         */
        fun newInstance(fileUri: Uri?) = SyraVoFragment().apply {
            arguments = bundleOf("arg_file_uri" to fileUri)
        }
    }

    override val viewModel by viewModel<SyraVoViewModel>()

    /**
     * Resolved from Koin on first access, so the lookup happens only when the adapter is first
     * built.
     */
    private val dssManager: ApplicationSettings by lazy { get() }

    /**
     * Lazy, so the adapter is created only when setupViews first uses it. Row clicks go to
     * onClickItem, and the second callback is the same handler that the holderLost LiveData
     * drives.
     */
    private val dssAdapter: AsyncListDifferDelegationAdapter<ListItem> by lazy {
        AsyncListDifferDelegationAdapter(
            BackupCellFactory,
            DeviceStatusBinder.createDelegate(
                dssManager,
                ::onClickItem,
                ::handleMyDssHolderLost
            )
        )
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleCreateDssScreenEvent(event: CreateDssScreenEvent) {
        // Removing the sticky event stops it from being delivered again when this subscriber
        // registers next time, so each post causes one navigation; the handlers below follow the
        // same pattern.
        EventBus.getDefault().removeStickyEvent(event)
        router.navigateTo(ChooseMethodScreen(DssScreen.MAIN_DSS))
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleRefreshDssUserNameEvent(event: UserChangedEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        viewModel.replaceUser(event.user)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateMainDssScreenEvent(event: DssUserEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        viewModel.updateUserOperations(event.user)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateScreenByPushEvent(event: UpdateScreenByPushEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // A push update reloads the list the same way a retry or a swipe does.
        onRetryRequested()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleRefreshScreenEvent(event: WarningDismissedEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        viewModel.notifyItems()
    }

    override fun onEvent(event: PushEvent) {
        super.onEvent(event)
        // This is the same tag as the non-cancelable dialogs in handleSyraVo, so their event
        // ends the whole activity.
        if (event.tag == "error_begin_sign_doc") {
            requireActivity().finish()
        }
    }

    override fun onRetryRequested() {
        viewModel.loadUsers()
    }

    override fun onStart() {
        super.onStart()
        // Each start redisplays the stored users instead of loading them again; a reload goes
        // through onRetryRequested.
        viewModel.showStored()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentDssBinding {
        return FragmentDssBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() = with(binding) {
        // SwipeRefresh
        swipeRefresh.setProgressViewOffset(false, 0, ViewUtils.dpToPx(60))
        swipeRefresh.setOnRefreshListener {
            onRetryRequested()
            // The indicator is cleared after 200 ms even if loading is still running; the view
            // check skips this when the view has been destroyed in the meantime.
            view?.postDelayed({
                if (view != null) swipeRefresh.isRefreshing = false
            }, 200)
        }

        // RecyclerView
        rvSyraVo.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = dssAdapter
        }
        ViewUtils.setupRecyclerView(rvSyraVo)

        // Кнопка добавления аккаунта
        btnAddAccount.setOnClickListener { onMainDssClick(it) }

        // The appInfo view opens HomeScreen, while the add-account button opens the method
        // chooser.
        appInfo.setOnClickListener { onNewAccountClick(it) }
    }

    private fun onMainDssClick(view: View?) {
        router.navigateTo(ChooseMethodScreen(DssScreen.MAIN_DSS))
    }

    private fun onNewAccountClick(view: View?) {
        router.navigateTo(HomeScreen())
    }

    private fun observeViewModel() {
        LiveDataBinder.observe(this, viewModel.items, ::handleSyraVo)

        LiveDataBinder.observeNonNull(this, viewModel.events, ::handleDssState)

        LiveDataBinder.observeNonNull(this, viewModel.holderLost, ::handleMyDssHolderLost)
    }

    private fun handleDssState(state: DownloadState) {
        // Loading and other intermediate states leave the indicator as it is; every state is still
        // passed to the base class handleState.
        if (state is DownloadState.Error || state is DownloadState.Success) {
            binding.swipeRefresh.isRefreshing = false
        }
        handleState(state)
    }

    private fun handleSyraVo(dssUserItems: List<DssUserItem>?) {
        // A null list is passed through to the adapter as null.
        dssAdapter.setItems(dssUserItems?.map { it.copyWith() })

        val rawUri = getFileUri()
        // With no file URI, the list is only displayed.
        if (rawUri != null) {
            // Uri.EMPTY counts as a file request with nothing to sign, so a non-cancelable dialog
            // is shown and the URI is then cleared.
            if (getFileUri() == Uri.EMPTY) {
                showDialog(
                    message = getString(R.string.error_empty_uri_for_sign),
                    title = getString(R.string.error),
                    tag = "error_begin_sign_doc",
                    cancelable = false
                )
            } else {
                // With zero users the registration dialog is shown, and with one user the file
                // goes straight to that user. With three users, or with a null list whose size is
                // null, the title turns into a chooser prompt with the file name.
                when (dssUserItems?.size) {
                    0 -> showDialog(
                        message = getString(R.string.title_register_account),
                        title = getString(R.string.error),
                        tag = "error_begin_sign_doc",
                        cancelable = false
                    )
                    1 -> {
                        viewModel.sendFile(router, dssUserItems.first(), rawUri)
                    }
                    else -> {
                        // Показать экран выбора подписанта
                        val fileName = requireContext().getFileName(rawUri)
                        binding.titleMyDss.text = buildString {
                            append(getString(R.string.my_dss)).append('\n')
                            append(getString(R.string.choose_signature_service)).append('\n')
                            append(fileName).append('\n')
                        }

                        ViewUtils.show(binding.btnAddAccount)
                        // Returning here keeps the URI pending, which onClickItem relies on to
                        // send the file after the user picks a row.
                        return
                    }
                }
            }
            // Clearing the URI stops later list updates from showing the dialog or sending the
            // file again.
            setFileUri(null)
        }
    }

    private fun onClickItem(dssUserItem: DssUserItem) {
        // Without a pending file, a click opens the user's details. With a pending file, the click
        // picks the signer, and the URI is cleared so the file is sent only once.
        if (getFileUri() == null) {
            router.navigateTo(DssUserInfo(dssUserItem = dssUserItem))
        } else {
            viewModel.sendFile(router, dssUserItem, getFileUri()!!)
            setFileUri(null)
        }
    }
}
