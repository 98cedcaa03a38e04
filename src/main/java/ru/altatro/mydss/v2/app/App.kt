/*
 * Concrete application class; all of its behavior comes from BaseApp.
 */
package ru.altatro.mydss.v2.app

class App : BaseApp()
