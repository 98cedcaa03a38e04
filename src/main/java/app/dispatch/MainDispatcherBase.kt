/*
 * Sealed base for main dispatchers that also support delays, using internal coroutines API.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.dispatch

import kotlinx.coroutines.Delay as DelaySupport
import kotlinx.coroutines.MainCoroutineDispatcher as MainDispatcher

sealed class MainDispatcherBase : MainDispatcher(), DelaySupport
