/*
 * Supplies the two listeners that refreshToken attaches to its silent sign-in task. Both release
 * the shared latch so the waiting thread resumes, and only success hands back an access token.
 */
package app.cloud

import app.cloud.HuaweiDriveStorage.HuaweiAccessMethod
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class SilentSignInListener(
    val tokenRef: Ref.ObjectRef<String?>,
    val accessMethod: HuaweiAccessMethod,
    val latch: CountDownLatch
) : OnSuccessListener<AuthHuaweiId> {
    override fun onSuccess(result: AuthHuaweiId) {
        // Written before countDown, so the thread returning from await sees the token.
        tokenRef.element = result.accessToken
        latch.countDown()
    }
}

/**
 * Failure listener for refreshToken's silent sign-in: no token, and refreshToken stops waiting.
 */
class SilentSignInFailureListener(val accessMethod: HuaweiAccessMethod, val latch: CountDownLatch) : OnFailureListener {
    override fun onFailure(e: Exception) {
        latch.countDown()
    }
}
