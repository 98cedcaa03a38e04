/*
 * Shows an account's operations in a delegate-based list whose cells forward clicks to the parent
 * view model. Those clicks confirm an operation, reload from the header, or create a backup or
 * close its reminder. Incoming items are filtered before they reach the adapter.
 */
package app.support

import androidx.viewbinding.ViewBinding
import app.operations.adapter.DssOperationItem
import app.operations.adapter.DssRecentOperationsItem
import app.operations.adapter.ActionItemFactory
import app.operations.adapter.createDssOperationDelegate
import app.operations.adapter.createEmptyOperationDelegate
import app.operations.adapter.createOperationHeaderDelegate
import app.ui2.BackupCellFactory
import app.ui2.ListItem
import app.operationtypes.OperationType
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

abstract class OperationsFragment<VB : ViewBinding> : DssUserFragment<VB> {

    constructor(layout: Int) : super(layout)

    /**
     * Built on first use, which reads dssUserItem, so the fragment arguments must be set by then.
     */
    protected val adapter by lazy {
        AsyncListDifferDelegationAdapter<ListItem>(
            BackupCellFactory,
            createEmptyOperationDelegate(),
            createDssOperationDelegate(dssUserItem, {
                // Tapping an operation asks the view model to confirm it; does nothing without a
                // parent view model.
                parentCallbacks?.confirmOperationIfUser(it.dssOperation)
            }, {
                handleMyDssHolderLost()
            }),
            createOperationHeaderDelegate {
                parentCallbacks?.loadOperations()
            },
            ActionItemFactory.createActionItemDelegate(
                onRenewedClicked = { handleOnCreateBackupClick() },
                onCloseRemindClick = { handleOnCloseWarningClick() },
            )
        )
    }

    // Recent operations and document operations are left out of this list.
    override fun handleDssOperationItems(items: List<ListItem>?) {
        // A null list stays null and is passed on as is to the adapter.
        var newItems = items

        if (items != null) {
            newItems = items.filter { it !is DssRecentOperationsItem }
        }

        // Operation items are dropped when their description type maps to decryptDocument,
        // signDocument or signDocuments; other cells pass through. For example, [recent,
        // sign-document op, other op, header] becomes [other op, header].
        if (items != null) {
            newItems = newItems?.filter {
                if (it is DssOperationItem) {
                    val t = OperationType.fromType(it.dssOperation.description?.type)
                    t != OperationType.decryptDocument && t != OperationType.signDocument && t != OperationType.signDocuments
                } else true
            }
        }

        // AsyncListDifferDelegationAdapter diffs the new list against the old one off the main
        // thread before updating cells.
        adapter.items = newItems
    }
}
