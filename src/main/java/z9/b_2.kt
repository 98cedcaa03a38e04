/*
 * Extends a_2 with an abstract a() returning a Koin Scope.
 */
package z9

import org.koin.core.scope.Scope

interface b_2 : a_2 {
    fun a(): Scope
}
