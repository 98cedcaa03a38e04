// Stand-in for Huawei Drive Kit (its client library and the Drive server, not served from Maven Central): the
// members the app calls. The drive is a local folder per signed-in account (see Drive).
package com.huawei.cloud.base.http;

import java.nio.charset.StandardCharsets;

public final class ByteArrayContent {
    final byte[] bytes;

    private ByteArrayContent(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteArrayContent fromString(String type, String content) {
        return new ByteArrayContent(content.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes() {
        return bytes;
    }
}
