/*
 * Lists three kinds of instance: Singleton, Factory and Scoped.
 */
package app.inject

enum class InstanceKind {
    Singleton,
    Factory,
    Scoped
}
