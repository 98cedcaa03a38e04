/*
 * Registers the given context as a singleton definition in a module loaded through c(), then
 * returns the receiver for chaining. An Application is declared under Application and is also
 * bound to Context. Any other context is declared under Context only. The definition lambda
 * ignores its arguments and returns the same context every time. androidLogger passes the level,
 * wrapped, to c().g and also returns the receiver.
 */
package app.di2

import android.app.Application
import android.content.Context
import app.inject.InstanceKind
import app.modules.bindClasses
import app.modules.createModule
import app.scope.Scope2
import logging.LogLevel

fun y9.b_2.androidContext(androidContext: Context): y9.b_2 {
	if (c().c().g(LogLevel.INFO)) c().c().f("[init] declare Android Context")
	if (androidContext is Application) {
		c().loadModules(
				listOf(
						createModule {
							val factory = ca.d_2(
									ba.a_2(
											ha.c_2.e.a(),
											Application::class,
											null,
											{ _: Scope2, _: fa.a_2 -> androidContext },
											InstanceKind.Singleton,
											emptyList()
									)
							)
							f(factory)
							if (e()) {
								g(factory)
							}
							Pair(this, factory).bindClasses(arrayOf(Context::class, Application::class)) // Allow bind Context to Application instance
						}
				)
		)
	} else {
		c().loadModules(
				listOf(
						createModule {
							val factory = ca.d_2(
									ba.a_2(
											ha.c_2.e.a(),
											Context::class,
											null,
											{ _: Scope2, _: fa.a_2 -> androidContext },
											InstanceKind.Singleton,
											emptyList()
									)
							)
							f(factory)
							if (e()) {
								g(factory)
							}
							Pair(this, factory)
						}
				)
		)
	}
	return this
}

/**
 * Initiate logger
 * @param level - logging level
 */
fun y9.b_2.androidLogger(level: LogLevel): y9.b_2 {
	c().g(r9.a_2(level))
	return this
}
