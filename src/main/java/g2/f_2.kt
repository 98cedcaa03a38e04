package g2

/** Cicerone's androidx FragmentScreen, whose in-tree copy is app.navigation.FragmentScreen. */
typealias f_2 = app.navigation.FragmentScreen
