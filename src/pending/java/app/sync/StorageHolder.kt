package app.sync

import app.scope.Scope2

/**
 * Exposes a Scope2 instance to callers that only need the getter.
 */
interface StorageHolder {
    fun getStorage(): Scope2
}
