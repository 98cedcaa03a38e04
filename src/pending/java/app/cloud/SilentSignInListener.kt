package app.cloud

import app.cloud.HuaweiDriveStorage.HuaweiAccessMethod
import app.tasks.OnSuccessListener
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Success listener for refreshToken's silent sign-in; it shares refreshToken's token holder and
 * latch.
 */
class SilentSignInListener(
    val tokenRef: Ref.ObjectRef<String?>,
    val accessMethod: HuaweiAccessMethod,
    val latch: CountDownLatch
) : OnSuccessListener<AuthHuaweiId> {
}
