package app.scan

import account.AccountManagementFragment
import app.lantavel.DssUserItem
import app.navigation.FragmentScreen

/**
 * An account's settings screen; withCreate starts the account's backup as soon as it shows.
 */
data class DialogRequest(
    val item: DssUserItem,
    val withCreate: Boolean = false
) : FragmentScreen(
    fragmentCreator = { AccountManagementFragment.newInstance(item, withCreate) }
)
