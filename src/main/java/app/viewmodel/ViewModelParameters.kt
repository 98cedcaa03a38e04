/*
 * Bundles what is needed to create a view model of class clazz: an optional qualifier, suppliers
 * for a state bundle and for parameters, a store owner, and an optional saved-state registry
 * owner.
 */
package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.qualifier.Qualifier
import org.koin.core.parameter.ParametersHolder
import androidx.savedstate.SavedStateRegistryOwner as SavedStateOwner
import kotlin.reflect.KClass

class ViewModelParameters<T : Any>(
		val clazz: KClass<T>,
		val qualifier: Qualifier?,
		val state: (() -> Bundle)?,
		/**
		 * Parameters definition
		 */
		val parameters: (() -> ParametersHolder)?,

		private val viewModelStoreOwner: ViewModelStoreOwner,
		val registryOwner: SavedStateOwner?
)
