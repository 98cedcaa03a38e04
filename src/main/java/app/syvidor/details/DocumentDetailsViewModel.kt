/*
 * Builds the label and value rows shown for one document of a history operation and publishes them
 * through LiveData. The init block builds the rows at construction, so documents already holds its
 * list when the view model is first handed out. The history record's code picks sign or decrypt
 * wording, and optional details fields add rows only when present.
 */
package app.syvidor.details

import androidx.lifecycle.MutableLiveData
import app.details.DssDetailsInfoItem
import app.details.DssDocumentDetailsItem
import app.details.DssHistoryRecord
import app.details.STATE_CODES
import app.lantavel.DssUserItem
import app.ui2.BaseDocumentViewModel
import app.ui2.ListItem
import app.ui2.ResourceManager
import ru.altatro.mydss.v2.R

class DocumentDetailsViewModel(
    argDssUserItem: DssUserItem?,
    argDssOperationInfoItem: DssHistoryRecord,
    argDssDocumentDetailsItem: DssDocumentDetailsItem,
    resourceManager: ResourceManager
) : BaseDocumentViewModel(resourceManager) {

    private val resourceManager2 = resourceManager
    private val dssUserItem = argDssUserItem
    private val dssOperationInfoItem = argDssOperationInfoItem
    private val dssDocumentDetailsItem = argDssDocumentDetailsItem

    val documents = MutableLiveData<List<ListItem>>()

    init {
        signatureSuffix = ""
        buildDocumentItems()
    }

    private fun buildDocumentItems() {
        // A code found in STATE_CODES selects the decrypt labels for the name and id rows; any
        // other code selects the sign labels.
        val isDecrypt = STATE_CODES.contains(dssOperationInfoItem.code)
        val docItems = mutableListOf<ListItem>()
        val idRes = if (isDecrypt) R.string.history_decrypt_name else R.string.history_sign_name
        // The name row is always added first, so the list is never empty.
        docItems.add(DssDetailsInfoItem(resourceManager2.getString(idRes), dssDocumentDetailsItem.contentName))
        // Each optional field adds a row only when non-null, giving one to four rows; for example,
        // with only contentId set the list has two rows: name, then id.
        dssDocumentDetailsItem.contentId?.let {
            val idRes2 = if (isDecrypt) R.string.history_decrypt_id else R.string.history_sign_id
            docItems.add(DssDetailsInfoItem(resourceManager2.getString(idRes2), it))
        }
        dssDocumentDetailsItem.originalContantName?.let {
            docItems.add(DssDetailsInfoItem(resourceManager2.getString(R.string.history_original_name), it))
        }
        dssDocumentDetailsItem.originalContentId?.let {
            docItems.add(DssDetailsInfoItem(resourceManager2.getString(R.string.history_original_id), it))
        }
        // Assigned synchronously from init, so an observer that attaches later still receives this
        // latest value from LiveData.
        documents.value = docItems
    }
}
