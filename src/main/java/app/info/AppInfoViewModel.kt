package app.info

import androidx.lifecycle.MutableLiveData
import app.coroutines2.DssListLoader
import app.lantavel.DssUserItem
import app.support.DeviceLogsViewModel
import ru.zaltevio.mydss.sdk.v2.SyraVoManager

/**
 * App info, support options and help pages: sends the device logs, and lists the accounts of this device with
 * their signature services for the support options.
 */
class AppInfoViewModel(private val mainRepository: DssListLoader) : DeviceLogsViewModel() {
    val users = MutableLiveData<List<DssUserItem>>()

    /**
     * Shows the stored accounts at once; each gets its service (name, logo, links) when the service list loads.
     */
    fun loadUsers() {
        val items = SyraVoManager.listStorage().map { DssUserItem(it) }
        users.value = items
        launchOnMain {
            mainRepository.loadDssList(onSuccess = { list ->
                items.forEach { it.info = mainRepository.findByUser(list, it.user) }
                users.value = items
            }, onState = {})
        }
    }
}
