package dsseventmodel

/**
 * Posted when an account's backup was saved or removed, for the screens that show its backup state.
 */
object Lifecycle
