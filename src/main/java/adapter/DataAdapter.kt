package adapter

import com.hannesdorfmann.adapterdelegates4.AbsDelegationAdapter

/**
 * The adapters that take a whole list at once: the adapterdelegates library's delegation adapter.
 */
typealias DataAdapter<T> = AbsDelegationAdapter<T>
