package app.navigator

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.navigation.BackTo
import app.navigation.ClearBackStack
import app.navigation.Command
import app.navigation.FragmentScreen
import app.navigation.Forward
import app.navigation.Navigator
import app.navigation.Replace
import app.navigation.Screen

/**
 * Carries out navigation commands on the activity's fragment container: each forward screen is a back stack
 * entry named by its key; a replace swaps the top; going back past the first screen finishes the activity.
 */
open class FragmentNavigator(
    private val activity: FragmentActivity,
    private val containerId: Int,
    private val fragmentManager: FragmentManager = activity.supportFragmentManager
) : Navigator {

    private val stack = mutableListOf<String>()

    override fun execute(commands: Array<out Command>) {
        fragmentManager.executePendingTransactions()
        // The local copy of the stack follows the fragment manager's back stack.
        stack.clear()
        for (i in 0 until fragmentManager.backStackEntryCount) {
            stack.add(fragmentManager.getBackStackEntryAt(i).name ?: "")
        }
        commands.forEach { command ->
            when (command) {
                is Forward -> forward(command.screen, command.clearContainer)
                is Replace -> replace(command.screen)
                is BackTo -> backTo(command.screen)
                is ClearBackStack -> back()
            }
        }
    }

    private fun commit(screen: Screen, clearContainer: Boolean, addToBackStack: Boolean) {
        val fragmentScreen = screen as FragmentScreen
        val fragment = fragmentScreen.createFragment(fragmentManager.fragmentFactory)
        fragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            if (clearContainer) replace(containerId, fragment, screen.key) else add(containerId, fragment, screen.key)
            if (addToBackStack) {
                addToBackStack(screen.key)
                stack.add(screen.key)
            }
        }.commit()
    }

    private fun forward(screen: Screen, clearContainer: Boolean) {
        // The first screen of an empty container is the root and is not put on the back stack.
        val isRoot = stack.isEmpty() && fragmentManager.findFragmentById(containerId) == null
        commit(screen, clearContainer, !isRoot)
    }

    private fun replace(screen: Screen) {
        if (stack.isNotEmpty()) {
            fragmentManager.popBackStack()
            stack.removeAt(stack.lastIndex)
            commit(screen, true, true)
        } else {
            commit(screen, true, false)
        }
    }

    private fun back() {
        if (stack.isNotEmpty()) {
            fragmentManager.popBackStack()
            stack.removeAt(stack.lastIndex)
        } else {
            activity.finish()
        }
    }

    private fun backTo(screen: Screen?) {
        if (screen == null) {
            if (stack.isNotEmpty()) fragmentManager.popBackStack(stack.first(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
            stack.clear()
            return
        }
        val index = stack.indexOf(screen.key)
        if (index == -1) {
            backTo(null)
        } else {
            stack.subList(index + 1, stack.size).clear()
            fragmentManager.popBackStack(screen.key, 0)
        }
    }
}
