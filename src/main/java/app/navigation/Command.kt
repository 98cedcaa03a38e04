package app.navigation

/**
 * One navigation step that a [Navigator] carries out: [Forward], [Replace], [BackTo] or [ClearBackStack].
 */
interface Command
