/*
 * One shared screen object, built on the cicerone androidx FragmentScreen rather than
 * app.navigation's, whose creator returns a new DebugFragment on every call.
 */
package ru.altatro.mydss.v2.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import debug.DebugFragment
import com.github.terrakok.cicerone.androidx.Creator
import com.github.terrakok.cicerone.androidx.FragmentScreen

object SingletonFragmentScreen : FragmentScreen(fragmentCreator = object : Creator<FragmentFactory, Fragment> {
    override fun create(argument: FragmentFactory): Fragment  {
        return DebugFragment()
    }
})
