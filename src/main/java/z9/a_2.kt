/*
 * Interface whose default b() fetches the Koin instance from Koin's default global context.
 */
package z9

import org.koin.core.Koin
import org.koin.mp.KoinPlatformTools

interface a_2 {

    fun b(): Koin {
        return KoinPlatformTools.defaultContext().get()
    }
}
