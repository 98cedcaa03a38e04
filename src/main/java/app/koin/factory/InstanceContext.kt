package app.koin.factory

import org.koin.core.parameter.ParametersHolder
import org.koin.core.Koin as AppConfig
import org.koin.core.scope.Scope as Scope2

/**
 * Convenience wrapper to provide context for instance creation/resolution
 */
class InstanceContext(val koin: AppConfig, val scope: Scope2, val parameters: ParametersHolder? = null)
