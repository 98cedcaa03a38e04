package app.bellator

import androidx.lifecycle.SavedStateHandle
import app.coroutines2.DssListLoader
import app.deeplink.BellaTor
import app.ui2.BaseViewModel

/**
 * A signature service's card: the service, kept in the saved state so that a recreated screen shows the same
 * one, and the loader of the service list it comes from.
 */
class BellaTorViewModel(
    private val savedStateHandle: SavedStateHandle,
    bellaTor: BellaTor,
    private val loader: DssListLoader,
) : BaseViewModel() {

    val bellaTor = savedStateHandle.getLiveData("arg_dss", bellaTor)
}
