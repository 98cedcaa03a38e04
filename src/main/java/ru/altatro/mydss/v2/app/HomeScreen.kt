/*
 * Home navigation screen: each create call returns a fresh AppInfoFragment with no arguments, and
 * the factory is unused.
 */
package ru.altatro.mydss.v2.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.info.AppInfoFragment
import app.navigation.Creator
import app.navigation.FragmentScreen

class HomeScreen : FragmentScreen(fragmentCreator = object : Creator<FragmentFactory, Fragment> {
        override fun create(argument: FragmentFactory): Fragment  {
                return AppInfoFragment()
        }
})
