/*
 * Picks the view model factory for a scope, with the choice depending on which saved-state inputs
 * are present.
 */
package app.viewmodel

import androidx.lifecycle.LoaderDetails
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di3.ScopedViewModelFactory
import app.scope.Scope

fun <T : ViewModel> Scope.createViewModelProvider(viewModelParameters: ViewModelParameters<T>): ViewModelProvider.Factory =

		if (viewModelParameters.registryOwner != null && viewModelParameters.state != null)
			/**
			 * Used only when both registryOwner and state are non-null. If either is missing, the
			 * scoped factory is used.
			 */
			LoaderDetails(this, viewModelParameters)
		else
			ScopedViewModelFactory(this, viewModelParameters)
