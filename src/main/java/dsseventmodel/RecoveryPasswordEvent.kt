package dsseventmodel

/**
 * The recovery password entered on the recovery password screen for the screen that asked for it; null when the
 * person left without one.
 */
class RecoveryPasswordEvent(val recoveryPassword: String?)
