/*
 * Navigation screen that creates a CredentialsFragment from optional registration data; the
 * creator captures the constructor argument and ignores the FragmentFactory.
 */
package ru.altatro.mydss.v2.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.credentials.CredentialsFragment
import app.deeplink.RegistrationData
import app.navigation.Creator
import app.navigation.FragmentScreen

data class Credentials(
        val registrationData: RegistrationData? = null
) : FragmentScreen(fragmentCreator = object : Creator<FragmentFactory, Fragment> {
    override fun create(argument: FragmentFactory): Fragment  {
        return CredentialsFragment.newInstance(registrationData)
    }
})
