/*
 * Shows a list of signature services for a registration flow and moves on with the one the user
 * taps. The view model's items LiveData feeds a RecyclerView through a delegating adapter with a
 * link delegate and a DSS delegate. A tap on a service hands it to onClickItem, which navigates
 * with a copy of the registration data. That data comes from the fragment arguments written by
 * newInstance. On a network error, a dialog offers refresh or cancel, and cancel clears the router
 * stack.
 */
package jaltazo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.DelegatingAdapter
import app.deeplink.BellaTor
import app.deeplink.RegistrationData
import app.dss.DssAdapterDelegates
import app.extensions.bindNonNull
import app.extensions.byArgOrThrow
import app.certificates.setDataAndNotify
import app.scan.BellaTorScreen
import app.support.LinkAdapterDelegates
import app.ui2.BaseFragment
import app.ui2.DialogEvent
import app.ui2.DialogResult
import app.ui2.ListItem
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ui.binding.JaltaZoBinding

class JaltaZoFragment : BaseFragment<JaltaZoBinding>(R.layout.fragment_choose_dss) {

    companion object {
        /**
         * The argument key must match the one registrationData reads below, or the fragment cannot
         * get its registration data.
         */
        fun newInstance(registrationData: RegistrationData) = JaltaZoFragment().apply {
            arguments = bundleOf(
                    "arg_registration_data" to registrationData
            )
        }
    }

    /**
     * Reloads the list through the view model, which posts a new items list when loading succeeds.
     */
    override fun onRetryRequested() {
        viewModel.loadDss()
    }

    override fun showNetworkError() {
        showDialog(
            getString(R.string.failure_network_connection),
            title = getString(R.string.error),
            okTextRes = R.string.action_refresh,
            cancelTextRes = R.string.cancel,
            requestCode = "error_dialog_tag",
            cancelable = true,
            extras = BaseFragment.RetryAction(),
            checkboxChecked = false
        )
    }

    override fun onEvent(event: DialogEvent) {
        super.onEvent(event)
        // The tag compared here must equal the requestCode passed in showNetworkError; only the
        // cancel button on that dialog clears the stack.
        if (event.tag == "error_dialog_tag" && event.button == DialogResult.CANCEL) {
            router.clearStack()
        }
    }

    /**
     * Данные регистрации, переданные в аргументах фрагмента
     */
    private val registrationData: RegistrationData by byArgOrThrow("arg_registration_data")

    override val viewModel: JaltaZoViewModel by viewModel()

    /**
     * Lazy, so one adapter is built per fragment instance; DSS rows route their clicks to
     * onClickItem.
     */
    private val adapter by lazy {
        DelegatingAdapter<List<ListItem>>(
                LinkAdapterDelegates.createDelegate(),
                DssAdapterDelegates.createDelegate(::onClickItem)
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
            JaltaZoBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecycler()
        observeDss()
    }

    private fun setupToolbar() {
        // Обработчик клика по кнопке "назад"
        binding.toolbar.setNavigationOnClickListener {
            clearRequests()
        }
    }

    private fun setupRecycler() {
        binding.rvDss.layoutManager = LinearLayoutManager(activity)
        binding.rvDss.adapter = adapter
    }

    private fun observeDss() {
        // Each list the view model posts replaces the adapter's data through handleDss.
        bindNonNull(viewModel.items, ::handleDss)
    }

    private fun handleDss(list: ArrayList<Any>) {
        adapter.setDataAndNotify(list)
    }

    /**
     * Переход на следующий экран с выбранным DSS
     */
    private fun onClickItem(dss: BellaTor) {
        // copy keeps every other registration field and replaces only dss with the tapped service.
        router.navigateTo(BellaTorScreen(registrationData.copy(dss = dss)))
    }
}
