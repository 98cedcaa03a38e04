/*
 * Singleton screen whose factory lambda creates a new DefaultFragment on each call.
 */
package ru.altatro.mydss.v2.app

import defaults.DefaultFragment
import navigation.NavigationScreen

object DefaultFragmentDestination : NavigationScreen(
    fragmentFactory = { DefaultFragment() },
)
