package interceptors

import dsseventmodel.UnauthorizedEvent
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.greenrobot.eventbus.EventBus

/**
 * Called by OkHttp for a 401 answer. The app holds no token to renew, so the request is not repeated (null) and
 * the screens are told through [UnauthorizedEvent].
 */
class MainTokenAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        EventBus.getDefault().post(UnauthorizedEvent())
        return null
    }
}
