/*
 * Builds ViewModels through a Koin scope: create ignores the class it is asked for, resolves
 * parameters.clazz with the stored qualifier and parameters, and casts the result to T.
 */
package app.di3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.scope.Scope
import app.viewmodel.ViewModelParameters

class ScopedViewModelFactory<T : ViewModel>(
    private val scope: Scope,
    private val parameters: ViewModelParameters<T>

) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        scope.get<ViewModel>(
            parameters.clazz,
            parameters.qualifier,
            parameters.parameters) as T
}
