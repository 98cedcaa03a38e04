package app.ui2

/** A dialog's result: the event the base fragment receives as [PushEvent]. */
typealias DialogEvent = PushEvent
