package app.navigation

/** Opens the screen on top of the current one, as the account's panels call it. */
fun Router.navigateSafe(screen: Screen) = navigateTo(screen)
