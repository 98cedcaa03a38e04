package ru.altatro.mydss.v2.app

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.lantavel.DssUserItem
import app.ui.text.DssUserInfoFragment
import com.github.terrakok.cicerone.androidx.Creator
import com.github.terrakok.cicerone.androidx.FragmentScreen

/**
 * All four arguments are optional and forwarded in this order. Data class equality compares all
 * four.
 */
data class DssUserInfo(
        val dssUserItem: DssUserItem? = null,
        val dssUserId: String? = null,
        val operationTransactionId: String? = null,
        val fileUri: Uri? = null
) : FragmentScreen(fragmentCreator = object : Creator<FragmentFactory, Fragment> {
    override fun create(argument: FragmentFactory): Fragment  {
        return DssUserInfoFragment.newInstance(dssUserItem, dssUserId,operationTransactionId,fileUri)
    }
})
