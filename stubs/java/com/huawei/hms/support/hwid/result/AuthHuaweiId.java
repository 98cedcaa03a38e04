// Stand-in for Huawei ID (HMS Account Kit, a sign-in service; not served from Maven Central): the members the app
// calls. HuaweiIdSignInActivity signs in the phone's Huawei ID and the account is kept in the app's preferences.
package com.huawei.hms.support.hwid.result;

public final class AuthHuaweiId {
    private final String displayName;

    public AuthHuaweiId(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The stand-in's token, which its Drive Kit reads as the account. */
    public String getAccessToken() {
        return "signed-in:" + displayName;
    }

    public String getUnionId() {
        return displayName;
    }
}
