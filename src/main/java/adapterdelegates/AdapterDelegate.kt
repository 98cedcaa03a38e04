package adapterdelegates

/** AdapterDelegates' delegate. */
typealias AdapterDelegate<T> = com.hannesdorfmann.adapterdelegates4.AdapterDelegate<T>
