/*
 * Singleton screen whose factory lambda creates a new SupportOptionsFragment on each call.
 */
package ru.altatro.mydss.v2.app

import navigation.NavigationScreen
import app.info.SupportOptionsFragment

object ListFragmentDestination : NavigationScreen(fragmentFactory = { SupportOptionsFragment() })
