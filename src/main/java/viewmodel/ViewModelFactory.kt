@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.pickFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

fun <T : ViewModel> createViewModelFactory(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?,
    state: (() -> Bundle)?,
    scope: Scope
): ViewModelProvider.Factory {
    // The saved state owner is only needed when a state provider is given
    val registryOwner: SavedStateRegistryOwner? = if (state != null) {
        // If the owner is not a SavedStateRegistryOwner, state is still passed but the registry owner stays null.
        if (owner is SavedStateRegistryOwner) owner else null
    } else {
        null
    }

    val viewModelParams = ViewModelParameter(clazz, qualifier, state, parameters, owner, registryOwner)
    return scope.pickFactory(viewModelParams)
}
