/*
 * Holds two repository settings as LiveData for the debug screen. The init block copies both
 * values from the repository, and each setter writes the repository before the LiveData, so
 * observers only see a value already stored.
 */
package debug

import androidx.lifecycle.MutableLiveData
import app.coroutines2.DssListLoader
import app.support.DeviceLogsViewModel

class DebugViewModel(private val mainRepository: DssListLoader) : DeviceLogsViewModel() {
    val testCloudsFlag = MutableLiveData<Boolean>()
    val saveBackupFlag = MutableLiveData<Boolean>()
    init {
        testCloudsFlag.value = mainRepository.isSecure
        saveBackupFlag.value = mainRepository.isAutoLoad
    }

    fun setSaveBackupFlag(newValue: Boolean) {
        mainRepository.isAutoLoad = newValue
        saveBackupFlag.value = newValue
    }

    fun setTestCloudsFlag(newValue: Boolean) {
        mainRepository.isSecure = newValue
        testCloudsFlag.value = newValue
    }
}
