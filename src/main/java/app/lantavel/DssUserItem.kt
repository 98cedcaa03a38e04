/*
 * Wraps one DSSUser as a parcelable list item that tracks its device status, a matched list entry,
 * certificates, operations, recent operation info and the last error, and refreshes them in place
 * through a chain of SDK callbacks. A refresh runs in a fixed order: check that MyDss exists, load
 * the list, check approval or update the status, list certificates, then list operations and their
 * info. Each step hands the same item and the onRefreshItem, onComplete and onError callbacks to
 * the next, and mutates the item's fields before notifying. A successful chain ends in onComplete,
 * while a failing step ends in onError only.
 */
package app.lantavel

import android.os.Parcel
import android.os.Parcelable
import app.certificates.findCertificateToDisplay
import app.certificates.getCertificatesStatus
import app.certificates.isIgnorableNetworkError
import app.coroutines2.DssListLoader
import app.deeplink.BellaTor
import ad.ApplicationSettings
import app.ui2.DownloadState
import app.ui2.ListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.parcelize.parcelableCreator
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.hours
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager
import ru.zaltevio.mydss.sdk.v2.DSSDevice.DSSDeviceStatus
import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsInfoCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback
import ru.altatro.mydss.v2.environment.custom.DssErrorInfo
import ru.altatro.mydss.v2.environment.custom.DssUserCallbackImpl

/**
 * The defaults take the name and status from dssUser and the item id from its myDSSKeyID, so only
 * dssUser has to be given. A null status, certificates or operations array stands for "not loaded
 * yet".
 */
class DssUserItem(
    dssUser: DSSUser,
    val name: String = dssUser.name,
    dssDeviceStatus: DSSDeviceStatus? = dssUser.status,
    bellaTor: BellaTor? = null,
    dssCertificates: Array<out DSSCertificate>? = null,
    dssOperations: Array<out DSSOperation>? = null,
    error: DssErrorInfo? = null,
    final override val itemId: String = dssUser.myDSSKeyID,
) : ListItem, Parcelable {

    /**
     * Holds the Parcelable creator and the refresh chain as static helpers that take the item
     * explicitly, so each SDK callback can reach the item without capturing an outer instance.
     */
    companion object {

        @JvmField
        val CREATOR = DssUserItemCreator()

        /**
         * Handles the last step of a refresh. On both outcomes it applies the status, certificates
         * and operations gathered earlier and then calls onComplete, so a failure here never fails
         * the whole refresh.
         */
        private class OperationsInfoHandler(
            private val status: DSSDeviceStatus?,
            private val certificates: Array<out DSSCertificate>?,
            private val operations: Array<out DSSOperation>,
            private val onComplete: (DssUserItem) -> Unit,
            private val item: DssUserItem,
            private val onRefreshItem: (DssUserItem) -> Unit,
        ) : DSSOperationsInfoCallback {
            // The earlier data is still applied, and operationsInfo keeps whatever value it had
            // before.
            override fun error(error: DSSNetworkError) {
                applyStatusCertsOps(
                    item = item,
                    onRefreshItem = onRefreshItem,
                    status = status,
                    certificates = certificates,
                    operations = operations,
                )
                onComplete(item)
            }

            override fun success(dssOperationInfo: Array<out DSSOperationInfo>?) {
                // Arrays of zero or one element are left as they are, because there is nothing to
                // order.
                if (dssOperationInfo != null && dssOperationInfo.size > 1) {
                    dssOperationInfo.sortWith(CreatedAtComparator())
                }
                // The SDK's Array<out DSSOperationInfo> is copied into a plain Array to fit the
                // field's type. A null result sets operationsInfo to null.
                item.operationsInfo = dssOperationInfo?.let { arrayOf(*it) }
                applyStatusCertsOps(
                    item = item,
                    onRefreshItem = onRefreshItem,
                    status = status,
                    certificates = certificates,
                    operations = operations,
                )
                onComplete(item)
            }
            private class CreatedAtComparator : Comparator<DSSOperationInfo> {
                /**
                 * The arguments are swapped, so the order is descending: createdAt values 5, 9, 7
                 * come out as 9, 7, 5. Since compareValues ranks null below any value, entries
                 * with a null createdAt sort last.
                 */
                override fun compare(a: DSSOperationInfo?, b: DSSOperationInfo?): Int = compareValues(b?.createdAt, a?.createdAt)
            }
        }

        /**
         * Sets only the status and clears the error, leaving certificates and operations as they
         * were. It then notifies the item as changed and as finished, in that order.
         */
        private fun applyStatusAndClearError(
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            status: DSSDeviceStatus?,
        ) {
            item.status = status
            item.error = null
            onRefreshItem(item)
            onComplete(item)
        }

        /**
         * Does not call onComplete. Each caller calls it right after this, once nothing more is
         * going to be fetched.
         */
        private fun applyStatusCertsOps(
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            status: DSSDeviceStatus?,
            certificates: Array<out DSSCertificate>?,
            operations: Array<out DSSOperation>?,
        ) {
            item.status = status
            item.certificates = certificates
            item.operations = operations
            item.error = null
            onRefreshItem(item)
        }

        /**
         * Stores the error and reports its message with false as the third argument. No
         * onRefreshItem or onComplete follows, so fields that refresh cleared stay null.
         */
        private fun applyError(item: DssUserItem, onError: (DSSUser, String?, Boolean) -> Unit, user: DSSUser, error: DssErrorInfo?) {
            item.error = error
            onError(user, error?.message, false)
        }

        /**
         * Lists the user's operations and, on success, asks for their info through
         * OperationsInfoHandler. The status and certificates are only passed along, to be applied
         * together once the last call ends.
         */
        private fun fetchOperationsList(
            item: DssUserItem,
            onError: (DSSUser, String?, Boolean) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            onRefreshItem: (DssUserItem) -> Unit,
            user: DSSUser,
            status: DSSDeviceStatus?,
            certificates: Array<out DSSCertificate>?,
        ) {
            DSSOperationsManager.getOperationsList(
                user,
                null,
                null,
                object : DSSOperationsNetworkCallback {
                    override fun error(error: DSSNetworkError) {
                        // A failure in listing operations stops the chain here, and none of the
                        // fetched certificates are applied to the item.
                        applyError(item, onError, user, DssErrorInfo(error.message, error.isIgnorableNetworkError(), true, error.type))
                    }

                    override fun success(dssOperations: Array<out DSSOperation>) {
                        // 24.hours.inWholeSeconds is 86400, the window passed to the operations
                        // info request.
                        DSSOperationsManager.getOperationsInfo(
                            user,
                            24.hours.inWholeSeconds,
                            null,
                            OperationsInfoHandler(
                                status = status,
                                certificates = certificates,
                                operations = dssOperations,
                                onComplete = onComplete,
                                item = item,
                                onRefreshItem = onRefreshItem,
                            ),
                        )
                    }
                },
            )
        }

        /**
         * Certificates are listed only for an Active user. The status is read from the user handed
         * in by the approval step, not from the item.
         */
        private fun fetchCertificates(
            item: DssUserItem,
            onComplete: (DssUserItem) -> Unit,
            onError: (DSSUser, String?, Boolean) -> Unit,
            onRefreshItem: (DssUserItem) -> Unit,
            user: DSSUser,
        ) {
            if (user.status == DSSDeviceStatus.Active) {
                DSSCertificatesManager.listCertificates(
                    item.user,
                    object : DSSCertificatesNetworkCallback {
                        override fun error(error: DSSNetworkError) {
                            applyError(item, onError, item.user, DssErrorInfo(error.message, error.isIgnorableNetworkError(), true, error.type))
                        }

                        override fun success(dssCertificates: Array<out DSSCertificate>) {
                            // Operations are fetched only when at least one certificate is of type
                            // Crt and in the active state. Otherwise the certificates are applied
                            // with an empty operations array and the refresh completes.
                            if (user.status == DSSDeviceStatus.Active && dssCertificates.any {
                                    it.type == DSSCertificate.Type.Crt && it.state == DSSCertificate.State.active
                                }
                            ) {
                                loadOperations(item, onError, onComplete, onRefreshItem, item.user, user.status, dssCertificates)
                            } else {
                                applyStatusCertsOps(
                                    item = item,
                                    onRefreshItem = onRefreshItem,
                                    status = user.status,
                                    certificates = dssCertificates,
                                    operations = emptyArray(),
                                )
                                onComplete(item)
                            }
                        }
                    },
                )
            } else {
                // Non-active users get empty arrays rather than null, so operationsCount reads 0
                // and the certificate lookups receive an empty array instead of returning null.
                applyStatusCertsOps(
                    item = item,
                    onRefreshItem = onRefreshItem,
                    status = user.status,
                    certificates = emptyArray(),
                    operations = emptyArray(),
                )
                onComplete(item)
            }
        }

        /**
         * Refreshes the user's status through SyraVoManager and, on success, goes on to the
         * certificate step with the user the SDK returns.
         */
        private fun verifyApproval(
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            onError: (DSSUser, String?, Boolean) -> Unit,
        ) {
            // A user waiting for approval is asked for the approval result. Every other status
            // goes through updateStatus instead.
            if (item.user.status == DSSDeviceStatus.ApproveRequired) {
                SyraVoManager.checkApprovalStatus(
                    item.user,
                    true,
                    3f,
                    DssUserCallbackImpl(
                        onError = { error ->
                            // Network error types 8 and 9 report a still pending or a rejected approval
                            if (error.isFromNetwork && error.errorType == 8) {
                                // These two outcomes end the refresh with a plain status change:
                                // no certificates are listed, and the existing error is cleared.
                                applyStatus(item, onRefreshItem, onComplete, DSSDeviceStatus.ApproveRequired)
                            } else if (error.isFromNetwork && error.errorType == 9) {
                                applyStatus(item, onRefreshItem, onComplete, DSSDeviceStatus.Rejected)
                            } else {
                                applyError(item, onError, item.user, error)
                            }
                        },
                        onSuccess = { dssUser ->
                            loadCertificatesFor(item, onComplete, onError, onRefreshItem, dssUser)
                        },
                    )
                )
            } else {
                // Both callbacks mirror the approval branch, except that every error is reported
                // through applyError.
                SyraVoManager.updateStatus(
                    item.user,
                    DssUserCallbackImpl(
                        onError = { error -> applyError(item, onError, item.user, error) },
                        onSuccess = { dssUser -> loadCertificatesFor(item, onComplete, onError, onRefreshItem, dssUser) },
                    )
                )
            }
        }

        /**
         * Lets the companion chain reach the private member function. The receiver and the item
         * argument are the same object when refresh calls it.
         */
        private suspend fun startRefresh(
            onMyDssLost: () -> Unit,
            loader: DssListLoader,
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            onError: (DSSUser, String?, Boolean) -> Unit,
        ) {
            item.refreshInternal(onMyDssLost, loader, item, onRefreshItem, onComplete, onError)
        }

        /**
         * The helpers from here down only forward their arguments unchanged to the functions
         * above.
         */
        private fun applyStatus(
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            status: DSSDeviceStatus?,
        ) = applyStatusAndClearError(item, onRefreshItem, onComplete, status)

        private fun applyStatusAndData(
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            status: DSSDeviceStatus?,
            certificates: Array<out DSSCertificate>?,
            operations: Array<out DSSOperation>?,
        ) = applyStatusCertsOps(item, onRefreshItem, status, certificates, operations)

        private fun notifyError(
            item: DssUserItem,
            onError: (DSSUser, String?, Boolean) -> Unit,
            user: DSSUser,
            error: DssErrorInfo?,
        ) = applyError(item, onError, user, error)

        private fun checkApproval(
            item: DssUserItem,
            onRefreshItem: (DssUserItem) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            onError: (DSSUser, String?, Boolean) -> Unit,
        ) = verifyApproval(item, onRefreshItem, onComplete, onError)

        private fun loadCertificatesFor(
            item: DssUserItem,
            onComplete: (DssUserItem) -> Unit,
            onError: (DSSUser, String?, Boolean) -> Unit,
            onRefreshItem: (DssUserItem) -> Unit,
            user: DSSUser,
        ) = fetchCertificates(item, onComplete, onError, onRefreshItem, user)

        private fun loadOperations(
            item: DssUserItem,
            onError: (DSSUser, String?, Boolean) -> Unit,
            onComplete: (DssUserItem) -> Unit,
            onRefreshItem: (DssUserItem) -> Unit,
            user: DSSUser,
            status: DSSDeviceStatus?,
            certificates: Array<out DSSCertificate>?,
        ) = fetchOperationsList(item, onError, onComplete, onRefreshItem, user, status, certificates)

        /**
         * Reads fields in exactly the order writeToParcel writes them. Each nullable field begins
         * with an int flag, where 0 means null and any other value means data follows.
         */
        class DssUserItemCreator : Parcelable.Creator<DssUserItem> {
            override fun createFromParcel(parcel: Parcel): DssUserItem {
                return DssUserItem(
                    parcel.readSerializable() as DSSUser,
                    parcel.readString()!!,
                    when (parcel.readInt()) {
                        // The status comes back by enum name through valueOf, so the name written
                        // must match a DSSDeviceStatus constant.
                        0 -> null
                        else -> DSSDeviceStatus.valueOf(parcel.readString()!!)
                    },
                    when (parcel.readInt()) {
                        0 -> null
                        else -> BellaTor.CREATOR.createFromParcel(parcel)
                    },
                    when (parcel.readInt()) {
                        0 -> null
                        else -> Array(parcel.readInt()) { parcel.readSerializable() as DSSCertificate }
                    },
                    when (parcel.readInt()) {
                        0 -> null
                        else -> Array(parcel.readInt()) { parcel.readSerializable() as DSSOperation }
                    },
                    when (parcel.readInt()) {
                        0 -> null
                        else -> parcelableCreator<DssErrorInfo>().createFromParcel(parcel)
                    },
                    parcel.readString()!!
                )
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<DssUserItem?> {
                return arrayOfNulls(
                    size
                )
            }
        }
    }
    /**
     * These fields are mutable and are changed in place by the refresh chain. Listeners therefore
     * get back the same instance, not a copy.
     */
    var user = dssUser
    var status = dssDeviceStatus
    var info = bellaTor
    var certificates: Array<out DSSCertificate>? = dssCertificates
    var operations: Array<out DSSOperation>? = dssOperations
    var error: DssErrorInfo? = error
    /** The operations of the last 24 hours, newest first, as the account screen's recent-operations row counts them. */
    var operationsInfo: Array<DSSOperationInfo>? = null

    /**
     * This is null while operations is null, for example just after refresh clears it, and 0 for
     * users that are not active.
     */
    val operationsCount get() = operations?.size

    /**
     * Builds a new item from the given or current values. operationsInfo is not carried over, so
     * the copy starts with it as null.
     */
    fun copyWith(
        dssUser: DSSUser = user,
        name: String = this.name,
        status: DSSDeviceStatus? = this.status,
        bellaTor: BellaTor? = this.info,
        dssCertificates: Array<out DSSCertificate>? = this.certificates,
        dssOperations: Array<out DSSOperation>? = this.operations,
        error: DssErrorInfo? = this.error,
        itemId: String = this.itemId,
    ): DssUserItem = DssUserItem(
        dssUser = dssUser,
        name = name,
        dssDeviceStatus = status,
        bellaTor = bellaTor,
        dssCertificates = dssCertificates,
        dssOperations = dssOperations,
        error = error,
        itemId = itemId,
    )

    /**
     * Returns null while certificates is null. Otherwise it delegates to findCertificateToDisplay
     * with the current user and the optional settings.
     */
    fun findCertificate(settings: ApplicationSettings? = null): DSSCertificate? {
        return this.certificates?.let { it.findCertificateToDisplay(user, settings) }
    }

    /**
     * Also returns null while certificates is null, and otherwise derives the state through
     * getCertificatesStatus.
     */
    fun buildCertificateSet(): CertificateRequestState? {
        return this.certificates?.let { it.getCertificatesStatus(user) }
    }

    /**
     * Returns right away: the work runs in a coroutine on coroutineScope, and the results arrive
     * through the callbacks.
     */
    fun refresh(
        onRefreshItem: (DssUserItem) -> Unit,
        onComplete: (DssUserItem) -> Unit,
        onError: (DSSUser, String?, Boolean) -> Unit,
        mainRepository: DssListLoader,
        coroutineScope: CoroutineScope,
        clearFields: Boolean = true,
        onMyDssLost: () -> Unit,
    ) {
        // Clearing status, certificates, error and operations, then notifying, lets listeners show
        // an unloaded item at once. info and operationsInfo are kept.
        if (clearFields) {
            status = null
            certificates = null
            error = null
            operations = null
            onRefreshItem(this)
        }
        coroutineScope.launch {
            startRefresh(
                onMyDssLost = onMyDssLost,
                loader = mainRepository,
                item = this@DssUserItem,
                onRefreshItem = onRefreshItem,
                onComplete = onComplete,
                onError = onError,
            )
        }
    }

    private suspend fun refreshInternal(
        onMyDssLost: () -> Unit,
        loader: DssListLoader,
        item: DssUserItem,
        onRefreshItem: (DssUserItem) -> Unit,
        onComplete: (DssUserItem) -> Unit,
        onError: (DSSUser, String?, Boolean) -> Unit,
    ) {
        // Without a MyDss instance nothing is loaded: onMyDssLost is called and no other callback
        // fires.
        val myDss = MyDss.getInstance()
        if (myDss == null) {
            onMyDssLost()
            return
        }
        // On success the matching list entry is stored in info and announced before the approval
        // step starts.
        loader.loadDssList(
            onSuccess = {
                item.info = loader.findByUser(it, item.user)
                onRefreshItem(item)
                checkApproval(
                    item = item,
                    onRefreshItem = onRefreshItem,
                    onComplete = onComplete,
                    onError = onError,
                )
            },
            onState = {
                if (it is DownloadState.Error) {
                    // If list loading fails, the approval and status chain still runs, and info
                    // keeps its earlier value.
                    checkApproval(
                        item = item,
                        onRefreshItem = onRefreshItem,
                        onComplete = onComplete,
                        onError = onError,
                    )
                }
            }
        )
    }

    /**
     * Returns 0 because the item writes no file descriptors into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the user and name first, then a flag and payload for each nullable field, then itemId
     * last. Any change here must be mirrored in createFromParcel. operationsInfo is not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(user)
        dest.writeString(name)
        // The status is stored by enum name and restored with valueOf.
        status?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }
        info?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }
        certificates?.let {
            // Both arrays are written as flag, size and then each element serialized, matching the
            // Array(size) reads.
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { dest.writeSerializable(it) }
        } ?: run {
            dest.writeInt(0)
        }
        operations?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { dest.writeSerializable(it) }
        } ?: run {
            dest.writeInt(0)
        }
        error?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(itemId)
    }

    override fun toString(): String {
        // contentToString prints the array elements instead of array identities.
        return "DssUserItem(dssUser=$user, name=$name, status=$status, bellaTor=$info, dssCertificates=${certificates?.contentToString()}, dssOperations=${operations?.contentToString()}, error=$error, itemId=$itemId)"
    }

    /**
     * Compares every constructor-backed field. operationsInfo is left out, so items that differ
     * only in it are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DssUserItem) return false

        if (user != other.user) return false
        if (name != other.name) return false
        if (status != other.status) return false
        if (info != other.info) return false
        // contentEquals compares the arrays element by element and treats two null arrays as
        // equal.
        if (!certificates.contentEquals(other.certificates)) return false
        if (!operations.contentEquals(other.operations)) return false
        if (error != other.error) return false
        if (itemId != other.itemId) return false

        return true
    }

    /**
     * Hashes the same fields as equals, with contentHashCode for arrays and 0 for nulls, so equal
     * items get equal hashes.
     */
    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (certificates?.contentHashCode() ?: 0)
        result = 31 * result + (operations?.contentHashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        result = 31 * result + itemId.hashCode()
        return result
    }
}
