/*
 * Builds the rows of the details screen for one history record when the view model is created,
 * then publishes them through the items LiveData. Rows are added in a fixed order: the operation
 * id, then the certificate id if there is one, then the state text and the formatted date. Last
 * come a documents header and one row for each document that has a content id. Nothing rebuilds
 * the list later, so the rows reflect the record exactly as it was passed in.
 */
package app.syvidor.details

import androidx.lifecycle.MutableLiveData
import app.certificates.getLongDateTimeFormatter
import app.certificates.toLocalDateTime
import app.details.DetailsHeaderItem
import app.details.DssDetailsInfoItem
import app.details.DssDocumentDetailsItem
import app.details.DssHistoryRecord
import app.details.stateLabelAndIcon
import app.lantavel.DssUserItem
import app.ui2.BaseViewModel
import app.ui2.ListItem
import app.ui2.ResourceManager
import ru.altatro.mydss.v2.R

class OperationDetailsViewModel(
    argDssUserItem: DssUserItem?,
    argDssHistoryRecord: DssHistoryRecord,
    private val resourceManager: ResourceManager
) : BaseViewModel() {

    val items = MutableLiveData<List<ListItem>>()

    private val argDssUserItem = argDssUserItem
    private val argDssHistoryRecord = argDssHistoryRecord

    init {
        // Runs from init, so items already holds a value before any observer subscribes, and
        // LiveData hands that value to the first observer.
        buildItems()
    }

    private fun buildItems() {
        val items = mutableListOf<ListItem>()

        items.add(
            DssDetailsInfoItem(
                title = resourceManager.getString(R.string.history_id_operation),
                description = argDssHistoryRecord.itemId
            )
        )

        // The certificate row appears only when the record carries a certificate id.
        argDssHistoryRecord.certificateId?.let {
            items.add(
                DssDetailsInfoItem(
                    title = resourceManager.getString(R.string.history_id_certificate),
                    description = it
                )
            )
        }

        // The label gets the total document count and the count with a content id; for example, 3
        // documents with 2 content ids give 3 and 2, and null documentInfo gives 0 and 0. The icon
        // half is dropped.
        val (stateString, _) = argDssHistoryRecord.code.stateLabelAndIcon(
            resourceManager,
            argDssHistoryRecord.documentInfo?.size ?: 0,
            argDssHistoryRecord.documentInfo?.count { it.contentId != null } ?: 0
        )

        items.add(
            DssDetailsInfoItem(
                title = resourceManager.getString(R.string.history_state_message),
                description = stateString
            )
        )

        items.add(
            DssDetailsInfoItem(
                title = resourceManager.getString(R.string.history_date),
                description = getLongDateTimeFormatter().format(argDssHistoryRecord.date.toLocalDateTime())
            )
        )

        // Documents without a content id are skipped, and the header is added only if at least one
        // remains, so a record whose documents all lack content ids shows no documents section.
        argDssHistoryRecord.documentInfo?.let { documents ->
            val filteredDocuments = documents.filter { it.contentId != null }

            if (filteredDocuments.isNotEmpty()) {
                items.add(
                    DetailsHeaderItem(
                        title = resourceManager.getString(R.string.documents)
                    )
                )

                filteredDocuments.forEach { document ->
                    items.add(
                        DssDocumentDetailsItem(
                            code = argDssHistoryRecord.code,
                            contentId = document.contentId,
                            contentName = document.contentName,
                            originalContentId = document.originalContentId,
                            originalContantName = document.originalContentName
                        )
                    )
                }
            }
        }

        // Assigning value rather than posting means this must run on the main thread, as LiveData
        // requires.
        this.items.value = items
    }
}
