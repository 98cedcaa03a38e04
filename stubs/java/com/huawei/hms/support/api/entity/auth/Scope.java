// Stand-in for Huawei ID (HMS Account Kit, a sign-in service; not served from Maven Central): the members the app
// calls. HuaweiIdSignInActivity signs in the phone's Huawei ID and the account is kept in the app's preferences.
package com.huawei.hms.support.api.entity.auth;

public final class Scope {
    public Scope(String uri) {}
}
