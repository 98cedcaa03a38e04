package app.dispatch

import coroutines.DelaySupport
import coroutines.MainDispatcher

/**
 * Sealed, so every subclass, such as HandlerDispatcher, lives in this package and module.
 */
sealed class MainDispatcherBase : MainDispatcher(), DelaySupport
