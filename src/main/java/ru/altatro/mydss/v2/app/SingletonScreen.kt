/*
 * One shared screen object on the cicerone androidx FragmentScreen whose creator returns a new
 * BackupRestoreFragment from newInstance on every call.
 */
package ru.altatro.mydss.v2.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import backup.BackupRestoreFragment
import com.github.terrakok.cicerone.androidx.Creator
import com.github.terrakok.cicerone.androidx.FragmentScreen

object SingletonScreen : FragmentScreen(fragmentCreator = object : Creator<FragmentFactory, Fragment> {
    override fun create(argument: FragmentFactory): Fragment  {
        return BackupRestoreFragment.newInstance()
    }
})
