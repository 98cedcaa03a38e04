// Stand-in for Huawei Drive Kit (its client library and the Drive server, not served from Maven Central): the
// members the app calls. The drive is a local folder per signed-in account (see Drive).
package com.huawei.cloud.base.auth;

public final class DriveCredential {
    private String accessToken;

    /** Gives a new access token when the old one has expired. */
    public interface AccessMethod {
        String refreshToken() throws InterruptedException;
    }

    public static final class Builder {
        public Builder(String unionId, AccessMethod accessMethod) {}

        public DriveCredential build() {
            return new DriveCredential();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
