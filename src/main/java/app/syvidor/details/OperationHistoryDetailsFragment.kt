/*
 * Shows the details of one history record as a scrolling list. newInstance packs the user and the
 * record into the fragment arguments. The fragment reads them back and hands them to
 * OperationDetailsViewModel through Koin parameters. The view model's items flow through observe
 * into an adapter with three delegates: info rows, a header and document rows. Tapping a document
 * row opens the recent document details screen for that document, and the toolbar title comes from
 * the record's code.
 */
package app.syvidor.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.byArgOrThrow as argument
import app.certificates.observe
import app.certificates.setupBottomInsets
import app.lantavel.DssUserItem
import app.details.createDetailsHeaderDelegate
import app.details.createDssDetailsInfoDelegate
import app.details.DssHistoryRecord
import app.details.createDocumentDetailsDelegate
import app.details.getTypeLabel
import app.scan.RecentDocumentDetailsScreen
import app.ui2.BaseFragment
import app.ui2.ListItem
import app.ui2.BackupCellFactory as ListItemDiffCallback
import app.ui2.ResourceManager
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ui.binding.SyviDorDetailsBinding
import ru.altatro.mydss.v2.R

class OperationHistoryDetailsFragment :
    BaseFragment<SyviDorDetailsBinding>(R.layout.fragment_operations_history_details) {

    companion object {
        private const val ARG_DSS_USER = "arg_dss_user"
        private const val ARG_DSS_HISTORY_RECORD = "arg_dss_history_record"

        /**
         * bundleOf only accepts types a Bundle can hold, so both values must be of such a type, or
         * building the arguments fails.
         */
        fun newInstance(dssUserItem: DssUserItem, dssHistoryRecord: DssHistoryRecord) =
            OperationHistoryDetailsFragment().apply {
                arguments = bundleOf(
                    ARG_DSS_USER to dssUserItem,
                    ARG_DSS_HISTORY_RECORD to dssHistoryRecord
                )
            }
    }

    /**
     * Keyed by the same constant newInstance writes, so the two must stay in step.
     */
    private val dssUserItem by argument<DssUserItem>(ARG_DSS_USER)

    private val dssHistoryRecord by argument<DssHistoryRecord>(ARG_DSS_HISTORY_RECORD)

    /**
     * parametersOf passes values by position, so the order here (user, then record) must match the
     * view model's constructor.
     */
    override val viewModel: OperationDetailsViewModel by viewModel { parametersOf(dssUserItem, dssHistoryRecord) }

    /**
     * Lazy, so the adapter and its click lambda, which uses router and both arguments, are first
     * built when setupViews attaches it.
     */
    private val adapter by lazy {
        AsyncListDifferDelegationAdapter(
            ListItemDiffCallback,
            createDssDetailsInfoDelegate(),
            createDetailsHeaderDelegate(),
            createDocumentDetailsDelegate {
                // The delegate supplies the tapped item, which is sent on together with the same
                // user and record this screen was opened with.
                router.navigateTo(RecentDocumentDetailsScreen(dssUserItem, dssHistoryRecord, it))
            }
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = SyviDorDetailsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeDetails()
    }

    private fun handleDssOperationDetails(items: List<ListItem>) {
        // notifyDataSetChanged makes every row rebind, in addition to whatever diff the adapter's
        // items setter computes.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    private fun observeDetails() {
        observe(viewModel.items, ::handleDssOperationDetails)
    }

    private fun setupViews() = binding.run {
        toolbar.setNavigationOnClickListener(::onNavigateUp)
        // A ResourceManager is built here from the fragment's context to resolve the title for the
        // record's code.
        tvToolbarTitle.text = dssHistoryRecord.code.getTypeLabel(ResourceManager(requireContext()))
        rvSyviDorDetails.layoutManager = LinearLayoutManager(activity)
        rvSyviDorDetails.adapter = adapter
        rvSyviDorDetails.setupBottomInsets()
    }

    /**
     * The View parameter is there only to match the click listener signature for the method
     * reference, and it is ignored.
     */
    private fun onNavigateUp(view: View) {
        navigateUp()
    }
}
