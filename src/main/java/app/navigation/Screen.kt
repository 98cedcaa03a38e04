package app.navigation

/**
 * A navigation destination; its key defaults to the class name.
 */
interface Screen {
    /**
     * Instances of the same class share a key unless this is overridden.
     */
    val key: String
        get() = this::class.java.name
}
