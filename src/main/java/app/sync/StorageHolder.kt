package app.sync

import org.koin.core.scope.Scope

/**
 * Exposes a Scope instance to callers that only need the getter.
 */
interface StorageHolder {
    fun getStorage(): Scope
}
