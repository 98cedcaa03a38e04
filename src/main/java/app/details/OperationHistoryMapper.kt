/*
 * Turns integer operation codes into a row's texts and status icon, and builds the list delegate
 * for history rows. The delegate inflates rows through HistoryBindingInflater, forwards clicks and
 * leaves binding to HistoryItemPayloadBinder. That binder calls getTypeLabel for the title and
 * stateLabelAndIcon for the status, and the latter hands its counting codes to labelWithCount.
 */
package app.details

import app.ui2.ListItem
import app.ui2.ResourceManager
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.ItemSyviDorOperationBinding

val STATE_CODES = arrayOf(
  272,
  273,
  352,
  364,
  377
)

val TYPE_CODES = arrayOf(
  268,
  272,
  387,
  269,
  273,
  350,
  351,
  352,
  349,
  362,
  363,
  354,
  361,
  375,
  376,
  377,
  374
)

/**
 * Create delegate for displaying an operation history record, [onClick] gets the clicked record.
 */
fun createOperationHistoryAdapterDelegate(onClick: (DssHistoryRecord) -> Unit): AdapterDelegate<List<ListItem>> {
  return adapterDelegateViewBinding<DssHistoryRecord, ListItem, ItemSyviDorOperationBinding>(
    HistoryBindingInflater,
    { item, _, _ ->
      item is DssHistoryRecord
    },
    HistoryInflaterFromParent
  ) {
    // The click reads the holder's current item at click time, so a recycled row reports the
    // record it shows now.
    binding.root.setOnClickListener { onClick(item) }
    bind(HistoryItemPayloadBinder(this))
  }
}

/**
 * Returns the state label and icon for the operation code.
 */
fun Int.stateLabelAndIcon(
  resourceManager: ResourceManager, all: Int, confirm: Int
): Pair<String, Int> {
  // Only 268, 387 and 272 get a document counter and the success icon. Each other listed code maps
  // to a fixed label with the failure icon. Any code not listed gets the unknown label with the
  // await icon.
  return when (this) {
    268, 387 -> labelWithCount(
      resourceManager.getString2(R.string.operation_history_state_confirmed),
      all,
      confirm
    )
    272 -> labelWithCount(
      resourceManager.getString2(R.string.operation_history_state_success),
      all,
      confirm
    )
    349,
    350,
    351,
    352 -> Pair(
      resourceManager.getString2(R.string.operation_history_state_declined),
      R.drawable.ic_failure_24dp
    )
    269, 273 -> Pair(
      resourceManager.getString2(R.string.operation_history_state_error),
      R.drawable.ic_failure_24dp
    )
    361,
    362,
    363,
    364 -> Pair(
      resourceManager.getString2(R.string.operation_history_state_canceled),
      R.drawable.ic_failure_24dp
    )
    374,
    375,
    376,
    377 -> Pair(
      resourceManager.getString2(R.string.operation_history_type_expired),
      R.drawable.ic_failure_24dp
    )
    else -> Pair(
      resourceManager.getString2(R.string.operation_history_state_unknown),
      R.drawable.ic_await24dp
    )
  }
}

/**
 * Returns the type label for the operation code.
 */
fun Int.getTypeLabel(resourceManager: ResourceManager): String {
  // Codes 272, 273, 352, 364 and 377 match neither list above and fall through to STATE_CODES,
  // which gives the decrypt label. Codes in no group get the unknown label.
  return when {
    (this == 349 ||
      this == 361 ||
      this == 387 ||
      this == 374) -> {
      resourceManager.getString2(R.string.operation_history_type_login)
    }
    (this == 268 ||
      this == 269 ||
      this == 350 ||
      this == 351 ||
      this == 362 ||
      this == 363 ||
      this == 375 ||
      this == 376) -> {
      resourceManager.getString2(R.string.operation_history_type_sign)
    }
    STATE_CODES.contains(this) -> {
      resourceManager.getString2(R.string.operation_history_type_decrypt)
    }
    else -> {
      resourceManager.getString2(R.string.operation_history_type_unknown)
    }
  }
}

/**
 * Picks the counter format from all and confirmOrDecrypt. all=0 gives Label; all=3 with 3 gives
 * Label (3); all=3 with 1 gives Label (1/3); all=1 with 0 gives Label (0/1). The icon is always
 * the success icon.
 */
fun labelWithCount(label: String, all: Int, confirmOrDecrypt: Int): Pair<String, Int> {
  val icon = R.drawable.ic_succes_24dp
  return when (all) {
    0 -> Pair(label, icon) // If no documents -> remove counter
    1 -> { // If single document -> use slash notation unless it is processed
      if (confirmOrDecrypt == 1) {
        Pair("$label (1)", icon)
      } else {
        Pair("$label ($confirmOrDecrypt/$all)", icon)
      }
    }
    confirmOrDecrypt -> Pair("$label ($confirmOrDecrypt)", icon) // if all processed -> don't use slash notation
    else -> Pair("$label ($confirmOrDecrypt/$all)", icon) // else - use slash notation
  }
}
