/*
 * Shows the details of one document from an operation history and lets the user download either
 * the resulting or the original file. The companion factory packs three items into the arguments
 * bundle under fixed keys. Lazy delegates read them back, and the view model is built from them on
 * first access. onViewCreated sets up the views and then observes the view model's rows, download
 * status and progress. The share button opens a context menu, and each entry in it starts a
 * download with the matching content id.
 */
package app.syvidor.details

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.certificates.ViewUtils
import app.details.createDssDetailsInfoDelegate
import app.details.DssDocumentDetailsItem
import app.details.DssHistoryRecord
import app.details.STATE_CODES
import app.lantavel.DssUserItem
import app.ui2.BackupCellFactory
import app.ui2.BaseDownloadDocumentFragment
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ui.binding.SyviDorDocumentBinding

class SyviDorDocumentFragment :
    BaseDownloadDocumentFragment<SyviDorDocumentBinding>(R.layout.fragment_operations_history_document) {

    /**
     * Reads the value stored by create under the same key. A value of another type throws
     * ClassCastException, and a missing value also fails at the non-null cast below.
     */
    private val dssUserItem: DssUserItem by LazyValueProperty {
        val value = it.arguments?.get("arg_dss_user")
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property arg_dss_user has different class type")
        }
        value as DssUserItem
    }
    private val dssOperationInfoItem: DssHistoryRecord by LazyValueProperty {
        val value = it.arguments?.get("arg_dss_operation_info")
        if (value != null && value !is DssHistoryRecord) {
            throw ClassCastException("Property arg_dss_operation_info has different class type")
        }
        value as DssHistoryRecord
    }
    private val dssDocumentDetailsItem: DssDocumentDetailsItem by LazyValueProperty {
        val value = it.arguments?.get("arg_dss_document_info")
        if (value != null && value !is DssDocumentDetailsItem) {
            throw ClassCastException("Property arg_dss_document_info has different class type")
        }
        value as DssDocumentDetailsItem
    }

    /**
     * Koin passes the three argument items in this order, matching the first three constructor
     * parameters of DocumentDetailsViewModel. The arguments bundle must therefore be set before
     * the view model is first touched.
     */
    override val viewModel: DocumentDetailsViewModel by viewModel {
        parametersOf(
            dssUserItem, dssOperationInfoItem, dssDocumentDetailsItem
        )
    }

    /**
     * Created on first use, so setupViews and the items handler share one adapter instance.
     */
    private val adapter by lazy {
        AsyncListDifferDelegationAdapter<ListItem>(
            BackupCellFactory,
            createDssDetailsInfoDelegate()
        )
    }

    companion object Factory {
        fun create(
            dssUserItem: DssUserItem,
            dssOperationInfoItem: DssHistoryRecord,
            dssDocumentDetailsItem: DssDocumentDetailsItem
        ): SyviDorDocumentFragment {
            return SyviDorDocumentFragment().apply {
                arguments = bundleOf(
                    "arg_dss_user" to dssUserItem,
                    "arg_dss_operation_info" to dssOperationInfoItem,
                    "arg_dss_document_info" to dssDocumentDetailsItem
                )
            }
        }
    }

    private fun handleDssRecentDocumentDetailsItems(items: List<ListItem>) {
        // The async differ compares the new list with the current one in the background and then
        // dispatches only the changed rows.
        adapter.items = items
    }

    private fun observeViewModel() {
        LiveDataBinder.observeNonNull(this, viewModel.documents, this::handleDssRecentDocumentDetailsItems)
        LiveDataBinder.observe(this, viewModel.status, this::handleDownloadDocumentState)
        LiveDataBinder.observe(this, viewModel.progress, this::handleDownloadPercentage)
    }

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener { clearRequests() }
        // Uses the resulting name when the code is in STATE_CODES and the original name otherwise.
        // Unlike the view model, this checks the details item's code rather than the history
        // record's.
        binding.tvToolbarTitle.text =
            if (STATE_CODES.contains(dssDocumentDetailsItem.code))
                dssDocumentDetailsItem.contentName else dssDocumentDetailsItem.originalContantName
        binding.ivShareDocument.run {
            // Registering the share button makes showContextMenu on it call onCreateContextMenu
            // below.
            registerForContextMenu(this)
            setOnClickListener {
                showContextMenu()
            }
        }
        // Entry 101 downloads by contentId with a non-null assertion, so without that id the share
        // button is hidden and the menu cannot be opened.
        if (dssDocumentDetailsItem.contentId == null) {
            ViewUtils.hide(binding.ivShareDocument)
        }
        binding.rvSyviDorDocument.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@SyviDorDocumentFragment.adapter
            ViewUtils.addDivider(binding.rvSyviDorDocument)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        menu.apply {
            setHeaderIcon(R.drawable.ic_share_24dp)
            setHeaderTitle(R.string.history_select_doc)
            // 101: resulting document, 102: original document
            add(0, 101, 0, dssDocumentDetailsItem.contentName)
            add(0, 102, 0, dssDocumentDetailsItem.originalContantName)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Both entries set documentName before starting the download with isSigned false. They
        // differ only in the name and the id they pass. Any other id is left to the superclass.
        return when (item.itemId) {
            101 -> {
                viewModel.documentName = dssDocumentDetailsItem.contentName
                viewModel.downloadDocument(
                    isSigned = false,
                    dssUser = dssUserItem.user,
                    id = dssDocumentDetailsItem.contentId!!
                )
                true
            }
            102 -> {
                viewModel.documentName = dssDocumentDetailsItem.originalContantName
                viewModel.downloadDocument(
                    isSigned = false,
                    dssUser = dssUserItem.user,
                    id = dssDocumentDetailsItem.originalContentId!!
                )
                true
            }
            else -> super.onContextItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews attaches the adapter before observeViewModel, so the list set during init is
        // delivered to an adapter that is already attached.
        setupViews()
        observeViewModel()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SyviDorDocumentBinding {
        return SyviDorDocumentBinding.inflate(inflater, container, false)
    }
}
