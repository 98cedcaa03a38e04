package app.koin.factory

import app.params.ParametersHolder
import core.AppConfig
import scope.Scope2

/**
 * Convenience wrapper to provide context for instance creation/resolution
 */
class InstanceContext(val koin: AppConfig, val scope: Scope2, val parameters: ParametersHolder? = null)
