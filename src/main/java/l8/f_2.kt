package l8

/** AdapterDelegates' list adapter built from delegates. */
typealias f_2<T> = com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter<T>
