package l8

/** AdapterDelegates' delegate. */
typealias c_2<T> = com.hannesdorfmann.adapterdelegates4.AdapterDelegate<T>
