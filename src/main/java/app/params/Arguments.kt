/*
 * Helpers that build Koin parameter holders, either empty or from given values.
 */
package app.params

import org.koin.core.parameter.ParametersHolder

fun empty() = ParametersHolder()

fun of(vararg parameters: Any?) = ParametersHolder(parameters.toMutableList())
