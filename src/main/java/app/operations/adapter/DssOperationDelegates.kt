/*
 * Builds the adapter delegate that draws each DssOperationItem row inside a list of ListItem
 * entries, inflating OperationItemBinding through two function objects. The setup block runs when
 * a view holder is created. It wires the click handler and then checks the MyDss singleton. If
 * MyDss is missing, the row is hidden and onMyDssLost is called. Otherwise a bind callback fills
 * the description, expiry text and enabled state on every bind, and asks
 * checkCertificateOnOtherDevice whether the operation's certificate can only be used elsewhere.
 */
package app.operations.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.certificates.getDayMonthTimeFormatter
import app.certificates.getTimeFormatter
import app.certificates.log
import app.certificates.parseTimeStamp
import app.certificates.toMillis
import ui.binding.OperationItemBinding
import app.lantavel.DssUserItem
import app.operationtypes.OperationType
import app.ui2.ListItem
import app.ui2.ResourceManager
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSKeysManagerNonQual
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.altatro.mydss.v2.R

private object DssOperationInflaterProvider: (ViewGroup) -> LayoutInflater {
  override fun invoke(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
}

private object DssOperationViewInflater: (LayoutInflater, ViewGroup) -> OperationItemBinding {
  override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): OperationItemBinding {
    // attachToRoot is false because the RecyclerView adds the item view to its parent itself.
    return OperationItemBinding.inflate(layoutInflater, root, false)
  }
}

typealias ClickListener = (DssOperationItem) -> Unit

fun createDssOperationDelegate(
  dssUserItem: DssUserItem,
  onClick: ClickListener,
  onMyDssLost: () -> Unit
): AdapterDelegate<List<ListItem>> {
  val setup: (AdapterDelegateViewBindingViewHolder<DssOperationItem, OperationItemBinding>) -> Unit = { holder ->
    holder.binding.root.setOnClickListener {
      // holder.item is read when the click happens, so a recycled holder reports the item bound to
      // it at that moment.
      onClick(holder.item)
    }

    if (MyDss.getInstance() == null) {
      log(holder, "operationDelegate", "MyDss is lost")
      holder.binding.root.visibility = View.GONE
      onMyDssLost()
    } else {
      holder.bind { _ ->
        with(holder.binding) {
          val blockedOnOtherDevice = checkCertificateOnOtherDevice(holder.item, dssUserItem)
          // A certificate held on another device replaces the operation description with a fixed
          // message and disables the card and arrow.
          val descriptionText = if (blockedOnOtherDevice) {
            holder.context.resources.getString(R.string.certificate_on_another_device_but_request).also {
              cardView.isClickable = false
              arrow.visibility = View.GONE
          }} else {
            OperationType.toDescriptionText(
              OperationType.forCode(holder.item.dssOperation.description?.type),
              ResourceManager(holder.context),
              holder.item.countDocuments
            ).also {
              // While showProgress is true the card cannot be clicked and the arrow is hidden.
              cardView.isClickable = !(holder.item.showProgress)
              arrow.visibility = if (!holder.item.showProgress) View.VISIBLE else View.GONE
            }
          }
          tvCountDocuments.text = descriptionText

          val expiresAt = holder.item.expiresAt
          // An expiry later today shows only the time under expires_today. An expiry on any other
          // day shows day, month and time under expires_at.
          tvExpiresAt.text = if (DateUtils.isToday(expiresAt.toMillis())) {
            holder.getString(
              R.string.expires_today,
              expiresAt.parseTimeStamp().format(getTimeFormatter())
            )
          } else {
            holder.getString(
              R.string.expires_at,
              expiresAt.parseTimeStamp().format(getDayMonthTimeFormatter())
            )
          }

          // Rows with an operation in progress are drawn at half opacity.
          cardView.alpha = if (holder.item.showProgress) .5f else 1f
        }
      }
    }
  }
  return adapterDelegateViewBinding<DssOperationItem, ListItem, OperationItemBinding>(
    DssOperationViewInflater,
    { item, _, _ -> item is DssOperationItem },
    block = setup,
    layoutInflater = DssOperationInflaterProvider
  )
}

// True when the operation's certificate is known but neither accessible on this device
// nor backed by a local keys source.
private fun checkCertificateOnOtherDevice(item: DssOperationItem, dssUserItem: DssUserItem): Boolean {
  // A null certificate list falls through to false.
  dssUserItem.certificates?.let {
    val certs = it.firstOrNull {
      it.dssCertificateId == item.dssOperation.certificateId
    }

    // With no matching certificate, accessible defaults to false.
    val accessible = certs?.let {
      DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(dssUserItem.user, it)
    }?: false

    // The result is true only when a matching certificate exists, is not accessible here, and has
    // no keys source identifier. For example, a matching certificate that is inaccessible but has
    // a keys source gives false.
    return certs?.let {
      !accessible &&
        DSSKeysManagerNonQual.getKeysSourceIdentifier(dssUserItem.user, item.dssOperation.certificateId) == null
    }?:false
  }
  return false
}
