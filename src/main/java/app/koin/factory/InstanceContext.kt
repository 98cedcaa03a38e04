package app.koin.factory

import org.koin.core.parameter.ParametersHolder
import org.koin.core.Koin
import org.koin.core.scope.Scope

/**
 * Convenience wrapper to provide context for instance creation/resolution
 */
class InstanceContext(val koin: Koin, val scope: Scope, val parameters: ParametersHolder? = null)
