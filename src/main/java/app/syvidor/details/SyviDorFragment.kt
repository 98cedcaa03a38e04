/*
 * Shows a user's operation history as a pull-to-refresh list. newInstance stores the DssUserItem
 * in the arguments bundle, and the fragment reads it lazily and passes it to the Koin-built
 * SyviDorViewModel. The view model loads once when it is created and again on each
 * pull-to-refresh. Each item list it publishes replaces the adapter contents, and tapping an
 * operation row opens RecentDetailsOperationScreen for that user and record.
 */
package app.syvidor.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import app.certificates.LazyValueProperty
import app.certificates.dp
import app.certificates.observe
import app.certificates.ViewUtils
import app.lantavel.DssUserItem
import app.details.createOperationHistoryAdapterDelegate
import app.details.createHistoryAdapterDelegate
import app.ui2.BackupCellFactory
import app.ui2.BaseFragment
import app.ui2.ListItem
import app.ui2.DownloadState as State
import app.scan.RecentDetailsOperationScreen
import ui.binding.SyviDorListBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R

class SyviDorFragment : BaseFragment<SyviDorListBinding>(R.layout.fragment_operations_history_list) {

    /**
     * Read from the arguments on first access, so newInstance or the same bundle key must have
     * been used. A value of another type throws ClassCastException, and a missing value also fails
     * at the non-null cast below.
     */
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER_ITEM)
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER_ITEM has different class type")
        }
        value as DssUserItem
    }

    /**
     * Koin passes the user in as the constructor parameter, and the first access to viewModel
     * creates it, which also starts the first load.
     */
    override val viewModel: SyviDorViewModel by viewModel { parametersOf(dssUserItem) }

    /**
     * Created lazily on first use in setUpViews. Each delegate decides how a matching ListItem is
     * drawn, and only the operation delegate reacts to clicks.
     */
    private val adapter: AsyncListDifferDelegationAdapter<ListItem> by lazy {
        AsyncListDifferDelegationAdapter(
            BackupCellFactory,
            createHistoryAdapterDelegate(),
            createOperationHistoryAdapterDelegate { item ->
                navigator.navigateTo(RecentDetailsOperationScreen(dssUserItem, item))
            }
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SyviDorListBinding {
        return SyviDorListBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        observeViewModel()
    }

    private fun setUpViews() = with(binding) {
        toolbar.setNavigationOnClickListener(::onNavigationClick)
        // The refresh spinner travels from 0 to 60 dp below the top of the layout when shown.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 60.dp())
        swipeRefreshLayout.setOnRefreshListener(::onRefresh)

        rvSyviDor.layoutManager = LinearLayoutManager(activity)
        rvSyviDor.adapter = adapter
        ViewUtils.setupRecyclerView(rvSyviDor)
    }

    private fun onNavigationClick(view: View) {
        clearRequests()
    }

    /**
     * A pull re-runs the whole load, and the spinner then follows the state events the view model
     * posts.
     */
    private fun onRefresh() {
        viewModel.loadOperations()
    }

    private fun observeViewModel() = with(viewModel) {
        observe(items, ::handleDssSyviDorItems)
        // The state arrives wrapped in a ConsumableEvent, and its content is read with peekContent
        // on each emission.
        observe(state) { handleDssSyviDorState(it.peekContent()) }
    }

    private fun handleDssSyviDorItems(items: List<ListItem>) {
        adapter.items = items
        // New items also stop the spinner, separately from the Success state that follows them.
        binding.swipeRefreshLayout.isRefreshing = false
    }

    private fun handleDssSyviDorState(state: State) {
        // Cancelled is the state posted when a load begins, so it shows the spinner, while Success
        // or Error hides it.
        binding.swipeRefreshLayout.isRefreshing = state is State.Cancelled
    }

    companion object {
        /**
         * Use this instead of the constructor, because the fragment gets its user only from
         * ARG_DSS_USER_ITEM in the arguments.
         */
        fun newInstance(dssUserItem: DssUserItem): SyviDorFragment {
            return SyviDorFragment().apply {
                arguments = bundleOf(ARG_DSS_USER_ITEM to dssUserItem)
            }
        }
        const val ARG_DSS_USER_ITEM = "arg_dss_user"
    }
}
