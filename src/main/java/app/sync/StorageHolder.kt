package app.sync

import org.koin.core.scope.Scope as Scope2

/**
 * Exposes a Scope2 instance to callers that only need the getter.
 */
interface StorageHolder {
    fun getStorage(): Scope2
}
