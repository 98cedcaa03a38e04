package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import app.viewmodel.a

fun <T : ViewModel> createViewModelFactory(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: ga.a_2?,
    parameters: (() -> fa.a_2)?,
    state: (() -> Bundle)?,
    scope: ia.a_2
): ViewModelProvider.Factory {
    // The saved state owner is only needed when a state provider is given
    val registryOwner: q0.d_2? = if (state != null) {
        // If the owner is not a q0.d_2, state is still passed but the registry owner stays null.
        if (owner is q0.d_2) owner else null
    } else {
        null
    }

    val viewModelParams = u9.a_2(clazz, qualifier, state, parameters, owner, registryOwner)
    return scope.a(viewModelParams)
}
