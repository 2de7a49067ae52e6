// Stand-in for the Facebook SDK LoginBehavior: plain enum of the behaviours the app sets.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
