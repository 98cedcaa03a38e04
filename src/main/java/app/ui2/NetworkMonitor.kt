/*
 * Tells registered listeners whether the device is connected whenever connectivity changes. On
 * Android P and later it registers a default-network callback that reports true on onAvailable and
 * false on onLost. On older versions it listens for the connectivity broadcast and reports the
 * current state from NetworkHandler. Registration happens once in init, as soon as the monitor is
 * constructed.
 */
package app.ui2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * NetworkMonitor
 * <p>
 * Класс-обертка для обеспечения функциональности сообщения о потере/появлении сигнала
 *
 * @property context Контекст вашего приложеню
 * @property networkHandler Хелпер для предоставления информации о наличии сигнала
 */
class NetworkMonitor(
    private val context: Context,
    private val networkHandler: NetworkHandler
) {
    /**
     * Duplicates are kept, so a listener added twice is called twice; removeListener drops one
     * match by equality, so the same lambda instance must be passed.
     */
    private val listeners = arrayListOf<((Boolean) -> Unit)>()

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            listeners.forEach {
                it.invoke(networkHandler.isConnected())
            }
        }
    }

    inner class ConnectivityNetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            listeners.forEach {
                it.invoke(true)
            }
        }

        override fun onLost(network: Network) {
            listeners.forEach {
                it.invoke(false)
            }
        }
    }

    /**
     * These lazy delegates must stay declared above init, which reads them; otherwise init would
     * run while their delegate fields are still unset.
     */
    private val intentFilter by lazy { IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION) }

    private val receiver by lazy { ConnectivityReceiver() }
    private val networkCallback by lazy { ConnectivityNetworkCallback() }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getConnectivityManager()?.registerDefaultNetworkCallback(networkCallback)
        } else {
            context.registerReceiver(receiver, intentFilter)
        }
    }

    private fun getConnectivityManager(): ConnectivityManager? =
        ContextCompat.getSystemService(context, ConnectivityManager::class.java)
}
