package app.navigation

/** [FragmentScreen] under the name the app.scan screens use. */
typealias NavigationScreen = FragmentScreen
