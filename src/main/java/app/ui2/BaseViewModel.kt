package app.ui2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import dsseventmodel.DssUserEvent
import dsseventmodel.UpdateCertificatesScreenEvent
import org.greenrobot.eventbus.EventBus
import ru.zaltevio.mydss.sdk.v2.DSSUser

/**
 * Base of the app's view models: the state its screen shows (each value handled once), a busy flag and
 * coroutine helpers bound to the view model's life.
 */
abstract class BaseViewModel : ViewModel() {

    val state = MutableLiveData<ConsumableEvent<DownloadState>>()

    val loading = MutableLiveData<ConsumableEvent<Boolean>>()

    fun postState(downloadState: DownloadState) = state.postValue(ConsumableEvent(downloadState))

    @JvmName("postOwnState")
    fun DownloadState.postState() = postState(this)

    /** Shows the state on the screen; the form loaders take as their state callback. */
    fun handleState(downloadState: DownloadState) = postState(downloadState)

    /** Tells the users list and the certificates screen that the user changed. */
    fun postUserEvents(user: DSSUser) = EventBus.getDefault().run { postSticky(DssUserEvent(user)); postSticky(UpdateCertificatesScreenEvent(user)) }

    fun setBusy(busy: Boolean) = loading.postValue(ConsumableEvent(busy))

    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.Main, block = block)

    fun launchOnIo(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(Dispatchers.IO, block = block)
}
