package com.github.terrakok.cicerone.androidx

/** Cicerone's androidx screen and creator: the in-tree copy under app.navigation. */
typealias FragmentScreen = app.navigation.FragmentScreen

typealias Creator<A, R> = app.navigation.Creator<A, R>
