package navigation

/** The fragment screen of the in-tree navigation under the name the destinations use. */
typealias NavigationScreen = app.navigation.FragmentScreen
