package app.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Builds a value from an argument; screens use it to build their fragment from the activity's [FragmentFactory].
 */
fun interface Creator<A, R> {
    fun create(argument: A): R
}

/**
 * A screen shown as a fragment in the navigator's container. The key defaults to the class name.
 */
open class FragmentScreen @JvmOverloads constructor(
    private val screenKey: String? = null,
    private val fragmentCreator: Creator<FragmentFactory, Fragment>
) : Screen {
    override val key: String
        get() = screenKey ?: this::class.java.name

    /** A screen built from a plain fragment factory (callers name it `fragmentFactory`). */
    constructor(fragmentFactory: () -> Fragment) : this(fragmentCreator = Creator { fragmentFactory() })

    fun createFragment(factory: FragmentFactory): Fragment = fragmentCreator.create(factory)
}
