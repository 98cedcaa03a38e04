/*
 * Checks the names typed in the credentials screen against the users returned by
 * SyraVoManager.listStorage() and publishes the results as LiveData. The user list is read once at
 * construction. generateUniqueName picks a default that avoids it, and validateInput updates
 * nameTaken and canSubmit on each edit.
 */
package app.credentials

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.coroutines2.DssListLoader
import app.navigation.Router
import app.ui2.BaseViewModel
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager

class CredentialsViewModel(
    state: SavedStateHandle,
    private val router: Router,
    private val mainRepository: DssListLoader
) :
    BaseViewModel() {

    val firstCreation: MutableLiveData<Boolean> = state.getLiveData("KeyFirstCreation", true)
    val canSubmit = MutableLiveData<Boolean>()
    val nameTaken = MutableLiveData<Boolean>()

    private val existingUsers: List<DSSUser> = SyraVoManager.listStorage()

    fun generateUniqueName(template: String): String {
        var n = 1
        var isUnique = true
        // Raise the number while an existing user already has the formatted name
        do {
            // On a match the scan restarts with n raised; with no users the loop body never runs
            // and n stays 1. Example: template "Acc %d" with users "Acc 1" and "Acc 2" yields "Acc
            // 3".
            for (user in existingUsers) {
                if (user.name == String.format(template, n)) {
                    n++
                    isUnique = false
                    break
                }
                isUnique = true
            }
        } while (!isUnique)
        return String.format(template, n)
    }

    fun validateInput(etAccName: String?, etDeviceName: String) {
        // A null account name counts as not taken and not blank, so only the device name can then
        // block submitting.
        val nameAlreadyTaken = etAccName != null && existingUsers.any { it.name == etAccName }
        nameTaken.value = nameAlreadyTaken
        canSubmit.value = (etAccName?.isBlank() != true && etDeviceName.isNotBlank() && !nameAlreadyTaken)
    }

    companion object
}
