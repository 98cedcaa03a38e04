package app.certificates

import androidx.lifecycle.MutableLiveData

/** Tells a list's observers that its items changed in place: the same list is set again. */
object ListNotifier {
    fun <T> notifyChanged(data: MutableLiveData<T>) {
        data.value = data.value
    }
}
