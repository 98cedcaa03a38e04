/*
 * Resolves a Router and a session helper lazily from Koin. The helper is attached to session once
 * fragments resume and detached in onPause, and only when session is non-null. Between onStart and
 * onStop the activity is registered on the default EventBus and receives UnauthorizedEvent.
 */
package app.ui2

import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.getKoin
import app.navigation.Router
import app.navigation.Navigator as Session
import app.navigation.Navigable as SessionHelper
import dsseventmodel.UnauthorizedEvent

abstract class BaseActivity(private val layoutResId: Int) : AppCompatActivity(layoutResId) {


	open val session: Session? = null


	protected val navigator: Router by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		getKoin().get(Router::class, null, null)
	}

	protected val sessionHelper: SessionHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		getKoin().get(SessionHelper::class, null, null)
	}


	// UnauthorizedEvent Event manage
	private var eventHandled = false

	private val eventBusEnabled = true

	@Subscribe
	fun handleUnauthorizedEvent(event: UnauthorizedEvent) {
		// Only the first event while enabled sets eventHandled, which nothing here resets.
		if (!isEventBusEnabled() || eventHandled) return

		eventHandled = true
	}

	open fun isEventBusEnabled() = eventBusEnabled

	override fun onPause() {
		if (session != null) {
			sessionHelper.detach()
		}
		super.onPause()
	}

	override fun onResumeFragments() {
		super.onResumeFragments()
		val auth = session
		if (auth != null) {
			sessionHelper.attach(auth)
		}
	}

	override fun onStart() {
		super.onStart()
		// Registration here pairs with unregistering in onStop. EventBus needs the @Subscribe
		// method above.
		EventBus.getDefault().register(this)
	}

	override fun onStop() {
		EventBus.getDefault().unregister(this)
		super.onStop()
	}


}
