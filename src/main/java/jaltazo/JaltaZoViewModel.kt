/*
 * Loads signature services on an IO coroutine as soon as it is constructed. It then publishes a
 * header followed by only the services marked selected.
 */
package jaltazo

import androidx.lifecycle.MutableLiveData
import app.coroutines2.DssListLoader
import app.deeplink.BellaTor
import app.support.HeaderItem
import app.ui2.BaseViewModel
import ru.altatro.mydss.v2.R

class JaltaZoViewModel(
        private val mainRepository: DssListLoader
) : BaseViewModel() {

    private val selectedDss = ArrayList<BellaTor>()

    val items = MutableLiveData<ArrayList<Any>>()

    init {
        loadDss()
    }

    private fun handleDss(dss: ArrayList<BellaTor>) {
        val list = ArrayList<Any>()
        list.add(HeaderItem(titleRes = R.string.choose_signature_service))
        // Clearing first makes a reload replace the previous selection instead of appending to it.
        selectedDss.clear()
        // Comparing with true treats null as not selected; for example, flags true, null and false
        // leave one service after the header.
        selectedDss.addAll(dss.filter { it.isSelected == true })
        list.addAll(selectedDss)
        items.value = list
    }

    /**
     * Загрузка списка сервисов подписи (DSS)
     */
    fun loadDss() {
        launchOnIo {
            mainRepository.loadDssList(::handleDss, ::handleState)
        }
    }
}
