// Stand-in for Huawei Drive Kit (its client library and the Drive server, not served from Maven Central): the
// members the app calls. The drive is a local folder per signed-in account (see Drive).
package com.huawei.cloud.base.util;

import java.util.Date;

public final class DateTime {
    public final long value;

    public DateTime(Date date) {
        value = date.getTime();
    }
}
